/*
 * A bottom-anchored sheet dialog that shows a title, a grid of icon/name entries built by
 * CustomAdapter, and a cancel button. The full constructor stores the arrays, title and listener,
 * inflates the views, then pins the window to the bottom at full width with the customPlusStyle
 * animation. Every tap dismisses the dialog first and then reports to the listener: the grid
 * position for an item, or -1 for cancel. The single-argument constructor builds no views.
 */
package com.briveno.qiekenao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.briveno.qiekenao.R;

public class CustomDialogPlus extends Dialog {
    private TextView tvTitle;
    private TextView btnCancel;
    private Context context;
    private String title;
    private int[] iconList;
    private int[] nameList;
    /**
     * Used when the constructor gets a null listener. Its dismiss repeats the dismiss each click
     * handler already made.
     */
    private OnClickLinstener mClickLinstener = new InnerClickLinster();
    GridView mGridView;
    
    public interface OnClickLinstener{
        public void onClick(int position);
    }
    
    private class InnerClickLinster implements OnClickLinstener{
        @Override
        public void onClick(int position) {
            dismiss();
        }
    }
    
    public void setOnClickLinstener(OnClickLinstener clickLinstener){
        this.mClickLinstener = clickLinstener;
    }

    public CustomDialogPlus(Context context) {
        super(context);
    }

    public CustomDialogPlus(Context context, String title, int[] iconList, int[] nameList, OnClickLinstener clickLinstener) {
        super(context, R.style.CustomDialogTheme);
        // The fields must be set before initView, which reads context, the two arrays and title.
        this.context = context;
        this.iconList = iconList;
        this.nameList = nameList;
        this.title = title;
        if (clickLinstener != null) {
            this.mClickLinstener = clickLinstener;
        }

        initView();

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.customPlusStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView(){
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertDialogView = inflater.inflate(R.layout.custom_dialog_plus, null);

        mGridView = (GridView) alertDialogView.findViewById(R.id.gv_content);
        CustomAdapter adapter = new CustomAdapter(context, iconList, nameList);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Positions count from 0. Cancel reports -1, so listeners can tell it apart from
                // any grid item.
                mClickLinstener.onClick(position);
            }
        });
        tvTitle = (TextView) alertDialogView.findViewById(R.id.tv_title);
        btnCancel = (TextView) alertDialogView.findViewById(R.id.cancle);

        tvTitle.setText(title);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mClickLinstener.onClick(-1);
            }
        });

        this.setContentView(alertDialogView);
    }
}
