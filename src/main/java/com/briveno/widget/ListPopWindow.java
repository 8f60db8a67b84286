/*
 * Shows a vertical column of Buttons, built from a ListPopWindowAdapter, inside a focusable
 * PopupWindow. Each button's click goes to an internal default listener, which forwards to
 * whatever listener setOnListItemClickListener last stored. That listener may therefore be set
 * before or after setAdapter. setGravity and setItemBackground only affect buttons created by a
 * later setAdapter call.
 */
package com.briveno.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.briveno.qiekenao.R;

/**
 * @Description: PopupWindow中显示Button列表
 */
public class ListPopWindow {

    /**
     * Set by setGravity; when true, setAdapter centres each button's text.
     */
    private boolean CENTER;
    /**
     * Set by setItemBackground; applied only when backGround is also non-zero.
     */
    private boolean BACKGROUND;

    private IOnListItemClickListener mListItemClickListener = new DefaultListItemClickListener();
    private IOnListItemClickListener mUserListItemClickListener;
    private ViewGroup mContentView;
    private PopupWindow mPopWindow;
    private Context mContext;
    private int backGround , textColor;
    private LinearLayout view;

    public ListPopWindow(Context context) {
        mContext = context;
        initView();
    }

    public void showAtLocation(View parent) {
        mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void showAsDropDown(View anchor) {
        mPopWindow.showAsDropDown(anchor);
    }

    /**
     * The anchor only supplies the window token; x and y are offsets from the bottom-left of the
     * window.
     */
    public void showAsDropTop(View anchor , int x , int y){
        mPopWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM , x, y);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mPopWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void setGravity(){
        CENTER = true;
    }

    /**
     * background is a drawable resource id, and text_color a color resource id resolved through
     * getColor. A background of 0 leaves items unstyled.
     */
    public void setItemBackground(int background , int text_color){
        BACKGROUND = true;
        backGround = background;
        textColor = text_color;
    }

    public void setPopBackground(int res){
        view.setBackgroundResource(res);
    }

    public void setPopPadding(int left , int top , int right , int bottom){
        view.setPadding(left,top,right,bottom);
    }

    public void dismiss() {
        mPopWindow.dismiss();
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    public PopupWindow getPopWindow() {
        return mPopWindow;
    }

    private void initView() {

        view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundResource(R.drawable.pop_down_bg);
        // Padding values are raw pixels, not dp.
        view.setPadding(15,25,15,15);
        mContentView = view;
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.isFocusable();
        mPopWindow.setFocusable(true);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setContentView(mContentView);
    }

    public void setAdapter(ListPopWindowAdapter<?> adapter) {
        // Clearing first makes repeated calls replace the items instead of appending.
        mContentView.removeAllViews();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, mContentView);
            // Every adapter view must be a Button, or this cast throws.
            final Button item = (Button) view;
            if(CENTER){
                item.setGravity(Gravity.CENTER);
            }
            if(BACKGROUND && backGround != 0){
                item.setBackgroundResource(backGround);
                item.setTextColor(mContext.getResources().getColor(textColor));
            }
            // position is captured per item, so the callback reports the adapter index of the
            // clicked button.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListItemClickListener.onListItemClick(ListPopWindow.this, view, position);
                }
            });
            mContentView.addView(view);
        }
    }

    public void setOnListItemClickListener(IOnListItemClickListener listener) {
        mUserListItemClickListener = listener;
    }

    public interface IOnListItemClickListener {
        void onListItemClick(ListPopWindow popWindow, View view, int position);
    }

    private class DefaultListItemClickListener implements IOnListItemClickListener {

        @Override
        public void onListItemClick(ListPopWindow popWindow, View view, int position) {
            if (mUserListItemClickListener != null) {
                mUserListItemClickListener.onListItemClick(popWindow, view, position);
            }
        }
    }

}
