/*
 * Turns the shared keyword search into a user search by overriding SfSearch's hooks. It queries by
 * nickname, reads rows from the "users" list and keeps each image id in headId, and opens the
 * user's home instead of a shop.
 */
package com.ixdemex.view.search;

import android.content.Intent;

import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.person.other.PersonOtherHome;

import org.json.JSONObject;

/**
 * 用户搜索: nicknames matching the typed keyword; a row opens that user's home.
 */
public class YfSearch extends SfSearch {

	@Override
	void open(RowData user) {
		Intent intent = new Intent(getActivity(), PersonOtherHome.class);
		intent.putExtra("userId", user.id);
		intent.putExtra("headId", user.headId);
		startActivity(intent);
	}

	@Override
	AsyHttpReqPackage request(AsyHttpReqPackage req, String key) {
		// Asks for pages of 20 users and sends the signed-in user's id along with the query.
		return req.setUrl("/socialContactController.do?getUserBasicInfoByNickName")
		 .addParam("nickName", key)
		 .addParam("page", String.valueOf(pageNo))
		 .addParam("row", String.valueOf(20))
		 .addParam("userId", AccountService.getUserId());
	}

	@Override
	String listName() {
		return "users";
	}

	@Override
	RowData readRow(JSONObject json) {
		RowData user = new RowData();
		user.id = json.optString("id");
		user.name = json.optString("cnickname");
		user.headId = json.optString("cimageUrl");
		return user;
	}
}
