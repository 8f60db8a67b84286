/*
 * A themed confirmation dialog that inflates one layout holding a title, an upper and a lower text
 * block, and OK/Cancel buttons. Both full constructors store their texts and listener and then
 * call initView. The text and label setters therefore work only after one of those constructors;
 * the single-argument one leaves every view null. Clicks go to a single IOnClickLinstener with
 * position 0 for OK and 1 for Cancel. Without a supplied listener, the default one simply
 * dismisses the dialog.
 */
package com.briveno.qiekenao.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

public class CustomDialog extends Dialog {
    private TextView mTvTitle,mBtnOk,mBtnCancel, mTvContentDown;
    LinearLayout ll_line;
    private TextView mTvContent;
    private String mTitle,mContent,mContentDown;

    public interface IOnClickLinstener{
        public void onClick(Dialog dialog, int position);
    }
        
    /**
     * The default listener dismisses on either button. It is replaced in init only by a non-null
     * listener, or later through setOnClickLinstener.
     */
    private IOnClickLinstener mClickLinstener = new InnerClickLinster();
    
    private Context mContext;

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * context context
     * title 标题
     * content 内容
     * content_down 内容底部
     * outsideCancel 外部取消
     * clickLinstener 添加监听器
     */
    public CustomDialog(Context context, String title, String content, String content_down, boolean outsideCancel,
                        IOnClickLinstener clickLinstener) {
        super(context, R.style.CustomDialogTheme);
        init(context,title,content,content_down, outsideCancel,clickLinstener);
    }

    public CustomDialog(Context context, String title, String content,
                        boolean outsideCancel, IOnClickLinstener clickLinstener) {
        super(context, R.style.CustomDialogTheme);
        // The short form passes an empty lower text, so tv_content_down shows nothing.
        init(context,title,content,"",outsideCancel, clickLinstener);
    }
    
    private void init(Context context,String title , String content, String content_down, boolean outsideCancel,
                      IOnClickLinstener clickLinstener){

        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mContentDown = content_down;
        if (clickLinstener != null) {
            mClickLinstener = clickLinstener;
        }
        this.setCanceledOnTouchOutside(outsideCancel);
        // initView runs last because it reads mContext, mTitle, mContent and mContentDown set just
        // above.
        initView();
    }
    
    public void setCustomTitle(String title){
    	mTvTitle.setText(title);
    }
    
    public void setCustomContent(String content){
    	mTvContent.setText(content);
    }
    
    public void setPositiveButton(String positiveBtn){
        mBtnOk.setText(positiveBtn);
    }
    
    public void setNegativeButton(String negativeBtn){
    	mBtnCancel.setText(negativeBtn);
    }

    /**
    *隐藏取消按钮及分隔线
    */
    public void setNegativeBtnGONE(){
       mBtnCancel.setVisibility(View.GONE);
       ll_line.setVisibility(View.GONE);
    }
    

    
    /**
     * 自定义Dialog相关界面
     */
    private void initView(){
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.custom_dialog, null);
        
        mTvTitle = (TextView) alertDialogView.findViewById(R.id.tv_title);
        mTvContent = (TextView) alertDialogView.findViewById(R.id.tv_content_up);
        mTvContentDown = (TextView) alertDialogView.findViewById(R.id.tv_content_down);
        ll_line = (LinearLayout)alertDialogView.findViewById(R.id.iv_line);
        mBtnOk = (TextView) alertDialogView.findViewById(R.id.ok);
        mBtnCancel = (TextView) alertDialogView.findViewById(R.id.cancel);

        mTvTitle.setText(mTitle);
        mTvContent.setText(mContent);
        mTvContentDown.setText(mContentDown);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The click handlers read mClickLinstener at click time. A caller-supplied
            	// listener must dismiss the dialog itself, because nothing else closes it.
            	mClickLinstener.onClick(CustomDialog.this,0);
            }
        });
        
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mClickLinstener.onClick(CustomDialog.this,1);
            }
        });
        
        this.setContentView(alertDialogView);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.widget_list_dialog_loading_bg);
        // mTitle must be non-null here. When the title differs from the check_update string,
        // mContext must be an Activity for the cast on the next line. The window is then sized to
        // screen width minus 80 pixels, e.g. 1080 wide gives 1000, with the height wrapping the
        // content. Otherwise the theme's default size stays.
        if(!mTitle.equals(mContext.getString(R.string.check_update))) {

            int screenW = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
            window.setLayout(screenW - 80, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    
    private class InnerClickLinster implements IOnClickLinstener{
        @Override
        public void onClick(Dialog dialog, int position) {
            dialog.dismiss();
        }
    }
    
    /**
     * Takes effect on the next click, since the handlers look the field up each time.
     */
    public void setOnClickLinstener(IOnClickLinstener clickLinstener){
    	mClickLinstener = clickLinstener;
    }

}
