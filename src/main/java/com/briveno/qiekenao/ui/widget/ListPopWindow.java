/*
 * Wraps a focusable PopupWindow whose content is a vertical LinearLayout of button rows built from
 * an adapter. setAdapter is the only reader of the styling flags set by setGravity and
 * setItemBackground, so they must be set before it. setAdapter clears earlier rows, so calling it
 * again rebuilds the list. Clicks pass through an internal listener that forwards the row view and
 * its adapter position to the user listener present at click time.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.briveno.qiekenao.R;

public class ListPopWindow {

    private IOnListItemClickListener mListItemClickListener = new DefaultListItemClickListener();
    private PopupWindow mPopWindow;
    private ViewGroup mContentView;
    private Context mContext;
    private IOnListItemClickListener mUserListItemClickListener;
    /**
     * Set by setGravity; centers each row's text in later setAdapter calls.
     */
    private boolean CENTER;
    /**
     * Set by setItemBackground; item styling is applied in setAdapter only when this is set and
     * backGround is non-zero.
     */
    private boolean BACKGROUND;
    private int backGround;
    /**
     * A color resource id, resolved through getResources().getColor when applied.
     */
    private int textColor;
    private LinearLayout view;

    public ListPopWindow(Context context) {

        mContext = context;
        initView();
    }

    public void showAtLocation(View parent) {
        mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopWindow.showAtLocation(parent, gravity, x, y);
    }

    public void showAsDropDown(View anchor) {
        mPopWindow.showAsDropDown(anchor);
    }

    public void showAsDropTop(View anchor, int xoff, int yoff) {
        // The anchor supplies only its window; the offsets count from that window's bottom-left
        // corner.
        mPopWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, xoff, yoff);//设置layout在PopupWindow中显示的位置
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mPopWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void setGravity() {
        CENTER = true;
    }

    public void setItemBackground(int backGround, int textColor) {
        BACKGROUND = true;
        this.backGround = backGround;
        this.textColor = textColor;
    }

    /**
     * Replaces the default pop_down_bg background of the content layout.
     */
    public void setPopBackground(int drawable) {
        view.setBackgroundResource(drawable);
    }

    public void setPopPadding(int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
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
        // Default padding in pixels; setPopPadding replaces it.
        view.setPadding(20, 25, 20, 15);
        mContentView = view;
        mPopWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.isFocusable();
        // Focusable, so the popup takes key input, such as the back key, while shown.
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setContentView(mContentView);
    }

    public void setAdapter(ListPopWindowAdapter<?> listPopWindowAdapter) {
        mContentView.removeAllViews();
        int count = listPopWindowAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // 这里采用getview方式取得默认的样式
            final View child = listPopWindowAdapter.getView(position, null, mContentView);
            // Each row view is cast to Button, so the adapter must produce Buttons.
            Button btn_item = (Button) child;
            if (CENTER) {
                btn_item.setGravity(Gravity.CENTER);
            }
            // A backGround of 0 skips item styling even after setItemBackground.
            if (BACKGROUND && backGround != 0) {
                btn_item.setBackgroundResource(backGround);
                btn_item.setTextColor(mContext.getResources().getColor(textColor));
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row view and its adapter position, which here equals its child
                    // index because no dividers are added.
                    mListItemClickListener.onListItemClick(ListPopWindow.this, child, position);
                }
            });
            mContentView.addView(child);

        }
    }

    public void setOnListItemClickListener(IOnListItemClickListener listener) {
        mUserListItemClickListener = listener;
    }

    public static interface IOnListItemClickListener {
        void onListItemClick(ListPopWindow listPopWindow, View child, int position);
    }

    private class DefaultListItemClickListener implements IOnListItemClickListener {
        @Override
        public void onListItemClick(ListPopWindow listPopWindow, View child, int position) {
            if (mUserListItemClickListener != null) {
                mUserListItemClickListener.onListItemClick(listPopWindow, child, position);
            }
        }
    }
}
