/*
 * Supplies the grid's cells from two parallel resource-id arrays. getView reuses recycled cells
 * through a ViewHolder stored in the view's tag. The cell count follows nameList alone.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;

/**
 * Grid cells of CustomDialogPlus: cell i shows icon iconList[i] above the string nameList[i].
 * Both arrays hold resource ids and must be the same length.
 */
public class CustomAdapter extends BaseAdapter {

    private Context mContext;
    private int[] iconList;
    private int[] nameList;

    public CustomAdapter(Context context, int[] iconList, int[] nameList) {
        this.mContext = context;
        this.iconList = iconList;
        this.nameList = nameList;
    }

    @Override
    public int getCount() {
        // A null nameList gives an empty grid, but an iconList shorter than nameList throws in
        // getView.
        return nameList == null ? 0 : nameList.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string resource id, boxed as an Integer, not the text.
        return nameList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when no recycled view is offered; otherwise its holder is read
        // back from the tag without any findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog_plus_item, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ivIcon.setImageResource(iconList[position]);
        holder.tvName.setText(nameList[position]);
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
