/*
 * Text-entry panel mounted into a RelativeLayout. open adds it and, when it is editable, raises
 * the soft keyboard; close hides the keyboard and removes it. The confirm button and the
 * keyboard's Done action both close it and pass the current text to onOk; back closes it without
 * calling onOk.
 */
package com.ixdemex.common.ui.popup;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.utils.SystemUtil;

/**
 * Memo input view.
 */
public class MemoView {

    private View rootView;
    private Button bkButton;
    private TextView titleView;
    private Button okButton;
    private EditText editText;

    private boolean isReadonly = false;

    private RelativeLayout container;

    public MemoView(LayoutInflater inflater, RelativeLayout container) {
        rootView = inflater.inflate(R.layout.view_memo, null);
        bkButton = (Button) rootView.findViewById(R.id.back);
        titleView = (TextView) rootView.findViewById(R.id.title);
        okButton = (Button) rootView.findViewById(R.id.ok);
        editText = (EditText) rootView.findViewById(R.id.memo_edittext);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs after onOk.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    close();
                    // The text is read after close; removing the view leaves the EditText content
                    // in place, so onOk gets what was typed.
                    onOk(editText.getText().toString());
                }
                return false;
            }
        });

        bkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                onOk(editText.getText().toString());
            }
        });

        this.container = container;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOKTitle(String title) {
        okButton.setText(title);
    }

    public void setHintText(String hintText) {
        editText.setHint(hintText);
    }

    public void setCurText(String text) {
        editText.setText(text);
    }

    /**
     * Read-only mode disables editing and hides the confirm button; open then skips the keyboard.
     */
    public void setIsReadonly(boolean isReadonly) {
        this.isReadonly = isReadonly;
        okButton.setVisibility(isReadonly ? View.INVISIBLE : View.VISIBLE);
        editText.setEnabled(!isReadonly);
    }

    /**
     * Hook with no body for subclasses; it receives the full text, which may be empty.
     */
    protected void onOk(String text) {
    }

    public void open() {
        container.addView(rootView);
        if (!isReadonly) {
            // Uses the application's current activity, which must be set whenever open or close is
            // called.
            SystemUtil.showSoftInput(XetApplication.getInstance().curActivity, editText);
        }
    }

    public void close() {
        SystemUtil.hiddenSoftInput(XetApplication.getInstance().curActivity, editText);
        container.removeView(rootView);
    }
}
