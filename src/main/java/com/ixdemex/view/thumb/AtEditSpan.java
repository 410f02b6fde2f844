package com.ixdemex.view.thumb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixdemex.view.found.tag.TagHome;

/**
 * A #tag# in a post's text: shown in green without an underline, a tap opens the tag's page.
 */
public class AtEditSpan extends ClickableSpan {

	String mContent;

	public AtEditSpan(String content) {
		mContent = content;
	}

	@Override
	public void onClick(View widget) {
		// Opens the tag page for the text found between the '#' marks, which may be empty.
		Context context = widget.getContext();
		Intent intent = new Intent(context, TagHome.class);
		intent.putExtra("tagName", mContent);
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.setColor(Color.parseColor("#46bc62"));
	}
}
