package com.ixdemex.controll;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdemex.utils.RoundImageView;

/**
 * The round ImageView under the name some layouts use; see utils.RoundImageView.
 */
public class RoundedImageView extends RoundImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
