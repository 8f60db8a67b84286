/*
 * A bottom-anchored, full-width dialog with one row per adapter item and a divider between rows.
 * Rows are built once in the constructor, so later adapter changes are not shown. Row clicks go to
 * a built-in listener that forwards them to the one set by setOnListItemClickListener; the dialog
 * does not close itself on a click.
 */
package com.briveno.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveno.qiekenao.R;

/**
 * 显示列表选择的对话框
 */
public class ListDialog extends Dialog {

    /**
     * First row, cast to TextView, so the adapter's first view must be one; null when the adapter
     * is empty.
     */
    protected TextView tv_list0;
    public ListDialog(Context context, ListDialogAdapter<?> adapter) {
        super(context, R.style.WidgetDialog);
        mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setContentView(R.layout.widget_list_dialog);
        mList = (ViewGroup)findViewById(R.id.list);
        mTitleView = (TextView)findViewById(R.id.title);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final int count = adapter.getCount();
        for(int i = 0; i < count; i++) {
            final int position = i;

            // No convertView is passed, so each row is a new view.
            View itemView = adapter.getView(position, null, mList);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the default listener, so a click before a user listener is set
                    // does nothing.
                    mListItemClickListener.onListItemClick(ListDialog.this, position);
                }
            });

            mList.addView(itemView);
            // Dividers go only between rows: three items give two dividers.
            if(i != count - 1) {
            mList.addView(adapter.getDivider());
            }
        }
        if (count > 0) {
            tv_list0 = (TextView) mList.getChildAt(0);
        }
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTv_list0ColorRed() {
        // Needs at least one item, since tv_list0 is null otherwise.
        tv_list0.setTextColor(mContext.getResources().getColor(R.color.RED));
    }

    private ViewGroup mList;
    private TextView mTitleView;
    private IOnListItemClickListener mListItemClickListener = new DefaultListItemClickListener();
    private IOnListItemClickListener mUserListItemClickListener;
    private Context mContext;

    /**
     * 条目点击监听
     */
    public interface IOnListItemClickListener {

        /**
         * @param listDialog 对话框对象
         * @param position 条目索引
         */
        void onListItemClick(ListDialog listDialog, int position);
    }

    public void setOnListItemClickListener(IOnListItemClickListener listener) {
        mUserListItemClickListener = listener;
    }

    private class DefaultListItemClickListener implements IOnListItemClickListener {

        @Override
        public void onListItemClick(ListDialog listDialog, int position) {

            if(mUserListItemClickListener != null) {
                mUserListItemClickListener.onListItemClick(listDialog, position);
            }
        }
    }
}
