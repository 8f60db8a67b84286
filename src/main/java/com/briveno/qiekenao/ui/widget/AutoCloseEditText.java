/*
 * An EditText that reports a Back key release to a registered listener while the input method
 * manager is active, before the keyboard itself handles the key. setOnBackEventListener stores
 * both the Context used to look up the InputMethodManager and the listener. Until it is called,
 * Back presses are never reported. The event is always passed on to the superclass afterwards, so
 * the usual keyboard dismissal still happens.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import common.util.Logger;

public class AutoCloseEditText extends EditText {
    public static final String TAG = "AutoCloseEditText";
    private Context mContext = null;
    private OnBackEventListener mOnBackEventListener;

    public AutoCloseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoCloseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCloseEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return super.onCreateInputConnection(outAttrs);
    }

    /**
     * The context must be non-null. With a null context, dispatchKeyEventPreIme skips the Back
     * check entirely and the listener is never called.
     */
    public void setOnBackEventListener(Context context, OnBackEventListener listener) {
        this.mContext = context;
        this.mOnBackEventListener = listener;
    }

    protected void onBackEvent() {
        if (mOnBackEventListener != null) {
            mOnBackEventListener.onBackEvent(this);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (mContext != null) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    Logger.i(TAG, "imm-----"+imm);
                    if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        onBackEvent();
                    }
                }
                break;
            default:
                break;
        }
        // The superclass result is returned whether or not the listener ran, so the listener
        // cannot consume the key.
        return super.dispatchKeyEventPreIme(event);
    }

    public static interface OnBackEventListener {
        void onBackEvent(AutoCloseEditText editor);
    }
}
