/*
 * Holds one comment's fields as plain strings, filled field by field through setters, plus a list
 * of picture ids appended one at a time through addPicId. Being Serializable, a whole comment can
 * be put into an Intent extra or a Bundle and read back on another screen.
 */
package com.ixdemex.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop comment as the shop page and the comment list read it from the server: a user's comment
 * (nick name, head, time, address, pictures) or an editor's comment (editor, update time, audio).
 */
public class Comment implements Serializable {

    /**
     * Fixed so that a comment written out and read back by this same class keeps a matching stream
     * version; changing it makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String businessId;
    /**
     * A count kept as the text it was given; nothing here parses it or checks it against the size
     * of picIds.
     */
    private String picNum;
    private String audioUrl;
    private String audioRealPath;
    private String audioDuration;
    private String editTime;
    private String address;
    private String userHeadId;
    private String commentTime;
    private String nickName;
    private String content;
    private String commentType;
    private String editor;
    private String createTime;
    private String updateTime;
    private String status;
    /**
     * Built with the object, so getPicIds has a list to return and addPicId can append before any
     * setter runs; Java serialization carries its entries along with the other fields.
     */
    private ArrayList<String> picIds = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setPicNum(String picNum) {
        this.picNum = picNum;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAudioRealPath(String audioRealPath) {
        this.audioRealPath = audioRealPath;
    }

    public void setAudioDuration(String audioDuration) {
        this.audioDuration = audioDuration;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserHeadId() {
        return userHeadId;
    }

    public void setUserHeadId(String userHeadId) {
        this.userHeadId = userHeadId;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Appends in call order with no check, so a repeated or null id is kept as given and shows up
     * again in getPicIds.
     */
    public void addPicId(String picId) {
        picIds.add(picId);
    }

    /**
     * Never null: a comment without pictures gives an empty list.
     */
    public ArrayList<String> getPicIds() {
        // Returns the live list, not a copy: a caller that adds or clears entries changes this
        // comment.
        return picIds;
    }
}
