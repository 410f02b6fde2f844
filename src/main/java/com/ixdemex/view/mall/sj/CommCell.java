/*
 * Holds the views of one comment list row, so CommentActivity's adapter looks them up once and
 * reuses them through the row's tag.
 */
package com.ixdemex.view.mall.sj;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.utils.RoundImageView;

public class CommCell {
	public RoundImageView headImg;
	public TextView userName;
	public TextView time;
	public LinearLayout picLayout;
	public TextView content;
	public ImageView split;
	
	public ImageView addressIcon;
	public TextView addressName;
}
