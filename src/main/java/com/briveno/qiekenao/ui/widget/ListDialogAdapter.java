/*
 * Adapter for ListDialog rows. It picks a top, center or bottom background by row position and
 * makes the one-pixel dividers placed between rows.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

import common.support.widget.ArrayAdapter;

public class ListDialogAdapter<T> extends ArrayAdapter<T> {
    public ListDialogAdapter(Context context) {
        super(context, R.layout.widget_list_dialog_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = super.getView(position, convertView, parent);
        int count = getCount();
        // With one item, position 0 takes the top background because the first check wins; with
        // two items, neither row gets the center background.
        if(position == 0) {
            item.setBackgroundResource(R.drawable.widget_list_dialog_item_top_bg_selector);
        } else if(position == count - 1) {
            item.setBackgroundResource(R.drawable.widget_list_dialog_item_bottom_bg_selector);
        } else {
            item.setBackgroundResource(R.drawable.widget_list_dialog_item_center_bg_selector);
        }

        return item;
    }

    public View getDivider() {
        // Returns a new view on every call, since each divider takes its own place in the list;
        // its height is 1 pixel.
        TextView divider = new TextView(getContext());
        divider.setBackgroundResource(R.drawable.widget_list_dialog_divider);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(lp);
        return divider;
    }

}
