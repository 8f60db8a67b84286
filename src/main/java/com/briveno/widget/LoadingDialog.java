/*
 * Shows a centred, full-width dialog with a title text from the loading_dialog layout, styled by
 * LoadingDialogTheme.
 */
package com.briveno.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.briveno.qiekenao.R;

public class LoadingDialog extends Dialog {
    private Context context;
    private TextView tvTitle;
    private String title;

    /**
     * This constructor skips initView, so tvTitle stays null; setLoadingTitle requires the
     * three-argument constructor.
     */
    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, String title, boolean cancelable) {
        super(context, R.style.LoadingDialogTheme);
        this.context = context;
        this.title = title;
        // cancelable governs only touches outside the dialog, not the back key.
        this.setCanceledOnTouchOutside(cancelable);
        initView();
        // Window gravity and size are applied after setContentView, once the content exists.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setLoadingTitle(String title) {
        tvTitle.setText(title);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dialog, null);
        tvTitle = (TextView) view.findViewById(R.id.dialogText);
        tvTitle.setText(title);
        this.setContentView(view);
    }

}
