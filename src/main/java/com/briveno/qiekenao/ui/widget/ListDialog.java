/*
 * Shows a full-width dialog at the bottom of the screen. It lists the adapter's items once, at
 * construction, with a divider between neighboring rows. Clicks pass through an internal listener
 * that forwards to whatever user listener is set at click time, so setOnListItemClickListener may
 * be called after construction. Back and outside touches close the dialog.
 */
package com.briveno.qiekenao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveno.qiekenao.R;

public class ListDialog extends Dialog {

    private IOnListItemClickListener mListItemClickListener = new DefaultListItemClickListener();
    private ViewGroup mList;
    private Context mContext;
    private TextView mTitleView;
    private IOnListItemClickListener mUserListItemClickListener;
    protected TextView tv_list0;

    public ListDialog(Context context, ListDialogAdapter<?> listDialogAdapter) {
        super(context, R.style.WidgetDialog);

        mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.widget_list_dialog);

        mList = (ViewGroup) findViewById(R.id.list);
        mTitleView = (TextView) findViewById(R.id.title);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int count = listDialogAdapter.getCount();
        for(int i = 0; i < count; i++) {
            final int position = i;
            // 这里采用getview方式取得默认的样式
            View child = listDialogAdapter.getView(position, null, mList);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the adapter position, not the child index, since the child list also
                    // holds dividers.
                    mListItemClickListener.onListItemClick(ListDialog.this, position);
                }
            });
            mList.addView(child);

            // No divider follows the last row.
            if(i != count - 1) {
                View divider = listDialogAdapter.getDivider();
                mList.addView(divider);
            }
        }
        if (count > 0) {
            // The first child is the first row and is cast to TextView, so the adapter's rows must
            // be TextViews.
            tv_list0 = (TextView) mList.getChildAt(0);
        }
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * tv_list0 stays null when the adapter was empty at construction, so call this only when there
     * is at least one row.
     */
    public void setTv_list0ColorRed(){
        tv_list0.setTextColor(mContext.getResources().getColor(R.color.RED));
    }

    public void setOnListItemClickListener(IOnListItemClickListener listener) {
        mUserListItemClickListener = listener;
    }

    public static interface IOnListItemClickListener {
        void onListItemClick(ListDialog dialog, int position);
    }

    private class DefaultListItemClickListener implements IOnListItemClickListener {

        @Override
        public void onListItemClick(ListDialog dialog, int position) {
            if(mUserListItemClickListener != null) {
                mUserListItemClickListener.onListItemClick(dialog, position);
            }
        }
    }

}
