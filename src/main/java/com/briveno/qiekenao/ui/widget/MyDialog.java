/*
 * Dialog whose content is either a caller-supplied view or one inflated from a layout, assembled
 * through a fluent Builder. The Builder looks up title, message and button views by id inside that
 * single view, then fills in text and click listeners. create() wraps the view in a dialog using
 * the chosen theme. Setters must run before create(), but updateMessage can still change the text
 * afterwards through the kept TextView reference.
 */
package com.briveno.qiekenao.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyDialog extends Dialog {

    /**
     * Private, so instances are made only through Builder.create().
     */
    private MyDialog(View view, Context context, int theme) {
        super(context, theme);
        this.setContentView(view);
    }

    public static class Builder {

        private View mView;
        private Context mContext;
        private int Mstyle;

        private TextView mTitle_tv;
        private TextView mMessage_tv;
        private Button mCancel_btn;
        private Button mOk_btn;

        public Builder(int style, View view, Context context) {
            mView = view;
            mContext = context;
            Mstyle = style;
        }
        @SuppressLint("InflateParams")
        public Builder(int style, int id, Context context) {
            mContext = context;
            Mstyle = style;
            mView = LayoutInflater.from(mContext).inflate(id, null);
        }

        /**
         * Each setter looks the id up in mView. An id that is not in the view yields null, and
         * setText then throws NullPointerException.
         */
        public Builder setTitle(int textViewId, CharSequence title) {
            mTitle_tv = (TextView) mView.findViewById(textViewId);
            mTitle_tv.setText(title);
            return this;
        }
        public Builder setTitle(int textViewId, int title) {
            mTitle_tv = (TextView) mView.findViewById(textViewId);
            // Resolves the string resource through the context with getText, so any styling in the
            // resource is kept.
            mTitle_tv.setText(mContext.getText(title));
            return this;
        }
        public Builder setMessage(int textViewId, CharSequence title) {
            mMessage_tv = (TextView) mView.findViewById(textViewId);
            mMessage_tv.setText(title);
            return this;
        }
        public Builder setMessage(int textViewId, int title) {
            mMessage_tv = (TextView) mView.findViewById(textViewId);
            mMessage_tv.setText(mContext.getText(title));
            return this;
        }

        /**
         * Delegates to the three-argument form with pId set to 0.
         */
        public Builder setOkButton(int id,
                android.view.View.OnClickListener listener) {
            setOkButton(id, listener, 0);
            return this;
        }

        public Builder setCancelButton(int id,
                android.view.View.OnClickListener listener) {
            setCancelButton(id, listener, 0);
            return this;
        }

        public Builder setOkButton(int id,
                android.view.View.OnClickListener listener, int pId) {
            mOk_btn = (Button) mView.findViewById(id);
            // The listener alone decides what a click does; nothing here dismisses the dialog.
            mOk_btn.setOnClickListener(listener);
            return this;
        }

        public Builder setCancelButton(int id,
                android.view.View.OnClickListener listener, int pId) {
            mCancel_btn = (Button) mView.findViewById(id);
            mCancel_btn.setOnClickListener(listener);
            return this;
        }

        /**
         * Does nothing until a setMessage call has stored mMessage_tv.
         */
        public Builder updateMessage(String msg) {
            if (mMessage_tv != null) {
                mMessage_tv.setText(msg);
            }
            return this;
        }
        /**
         * Each call creates a new dialog around the same mView.
         */
        public MyDialog create() {

            return new MyDialog(mView, mContext, Mstyle);
        }
    }
}
