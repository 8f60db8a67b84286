/*
 * Builds a ListDialog whose rows are plain strings, given either directly or as string resource
 * ids. It optionally sets a title through getTitleView. In every constructor the listener is
 * attached after the adapter is passed to the superclass.
 */
package com.briveno.widget;

import android.content.Context;
import android.content.res.Resources;

/**
 * @Description: 显示字符串列表的Dialog
 */
public class SimpleListDialog extends ListDialog {
    /**
     * Without a title argument, the title view is left as ListDialog set it.
     */
    public SimpleListDialog(Context context, String[] items, IOnListItemClickListener listener) {
        super(context, new SimpleListDialogAdapter(context, items));
        setOnListItemClickListener(listener);
    }

    public SimpleListDialog(Context context, String title, String[] items,
                            IOnListItemClickListener listener) {
        super(context, new SimpleListDialogAdapter(context, items));
        getTitleView().setText(title);
        setOnListItemClickListener(listener);
    }

    public SimpleListDialog(Context context, int titleResId, String[] items,
                            IOnListItemClickListener listener) {
        super(context, new SimpleListDialogAdapter(context, items));
        getTitleView().setText(titleResId);
        setOnListItemClickListener(listener);
    }

    public SimpleListDialog(Context context, int titleResId, int[] itemsResId,
                            IOnListItemClickListener listener) {
        super(context, new SimpleListDialogAdapter(context, itemsResId));
        getTitleView().setText(titleResId);
        setOnListItemClickListener(listener);
    }

    public SimpleListDialog(Context context, int[] itemsResId, IOnListItemClickListener listener) {
        super(context, new SimpleListDialogAdapter(context, itemsResId));
        setOnListItemClickListener(listener);
    }

    private static class SimpleListDialogAdapter extends ListDialogAdapter<String> {

        public SimpleListDialogAdapter(Context context, String[] items) {
            super(context);
            addAll(items);
        }

        /**
         * Ids are resolved in array order, so a clicked position equals the index in itemsResId.
         */
        public SimpleListDialogAdapter(Context context, int[] itemsResId) {
            super(context);
            Resources resources = context.getResources();
            int len = itemsResId.length;
            String[] items = new String[len];
            for (int i = 0; i < len; i++) {
                items[i] = resources.getString(itemsResId[i]);
            }
            addAll(items);
        }

    }

}
