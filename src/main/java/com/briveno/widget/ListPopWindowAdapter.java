/*
 * Adapts items for ListPopWindow using the widget_list_pop_item layout. getView forces full-width
 * LinearLayout parameters so each item spans the popup. getDivider supplies a separate
 * 1-pixel-high divider view.
 */
package com.briveno.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

import common.support.widget.ArrayAdapter;

/**
 * @Description: PopupWindow 列表Adapter
 */
public class ListPopWindowAdapter<T> extends ArrayAdapter<T> {

    public ListPopWindowAdapter(Context context) {
        super(context, R.layout.widget_list_pop_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The parameters are LinearLayout ones because ListPopWindow adds these views directly to
        // its vertical LinearLayout.
        view.setLayoutParams(param);
        return view;
    }

    public View getDivider() {
        TextView view = new TextView(getContext());
        view.setBackgroundResource(R.drawable.widget_list_dialog_divider);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        return view;
    }
}
