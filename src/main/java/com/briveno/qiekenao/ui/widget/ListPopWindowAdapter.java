/*
 * Adapter for a popup list that inflates one of two row layouts and stretches every row to the
 * full width of its parent. It also builds a one-pixel-high divider view to place between rows.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

import common.support.widget.ArrayAdapter;

public class ListPopWindowAdapter<T> extends ArrayAdapter<T> {

    public ListPopWindowAdapter(Context context) {
        super(context, R.layout.widget_list_pop_item);
    }
    /**
     * Selects the alternate row layout instead of the default one.
     */
    public ListPopWindowAdapter(Context context, boolean isHasImage) {
        super(context, R.layout.widget_list_pop_item_plus);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = super.getView(position, convertView, parent);
        
        // Replaces the row's layout params so each row fills the width. FILL_PARENT is the
        // deprecated name for MATCH_PARENT, which is why the deprecation warning is suppressed.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ret.setLayoutParams(lParams);

        return ret;
    }

    @SuppressWarnings("deprecation")
    public View getDivider() {
        TextView v = new TextView(getContext());
        v.setBackgroundResource(R.drawable.widget_list_dialog_divider);
        // The height of 1 is in raw pixels, so the divider is one physical pixel tall on any
        // screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
        v.setLayoutParams(lp);
        return v;
    }
}
