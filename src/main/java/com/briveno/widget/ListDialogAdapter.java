/*
 * Adapter for ListDialog rows that gives the first row a top background, the last a bottom one and
 * the rest a center one, and makes the divider views ListDialog puts between rows.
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
 * <p>ListDialog 的适配器</p>
 *  该适配器默认是对第一个和最后一个条目动态设置背景图片
 * <p> 如果变动了条目的个数，就要重载该适配器
 * </p>
 *
 */
public class ListDialogAdapter<T> extends ArrayAdapter<T> {

    public ListDialogAdapter(Context context) {
        super(context, R.layout.widget_list_dialog_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        final int count = this.getCount();       
        // With three items, positions 0, 1 and 2 get top, center and bottom; a single item gets
        // the top background because position 0 is tested first.
        if(position == 0) {        
            view.setBackgroundResource(R.drawable.widget_list_dialog_item_top_bg_selector);        
        } else if(position == count -1) {
            view.setBackgroundResource(R.drawable.widget_list_dialog_item_bottom_bg_selector);  
        } else {
            view.setBackgroundResource(R.drawable.widget_list_dialog_item_center_bg_selector);        
        }
        
        return view;
    }
    
    /**
     * 获取分割线
     */
    public View getDivider() {
        // A new view for each call, since one view cannot be added to a parent twice; it is 1
        // pixel high and full width, with params for a LinearLayout parent.
        TextView divider = new TextView(getContext());
        divider.setBackgroundResource(R.drawable.widget_list_dialog_divider);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(lp);
        return divider;
    }

}
