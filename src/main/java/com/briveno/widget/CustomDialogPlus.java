/*
 * Bottom-sheet style dialog showing a grid of icon-and-name choices under a title, with a cancel
 * button. The constructor stores the arrays and listener, initView builds the grid through
 * CustomAdapter, and then the window is pinned to the bottom at full width with its own animation.
 * Each choice closes the dialog and reports its grid position; cancel closes it and reports -1.
 */
package com.briveno.widget;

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

    private Context context;
    GridView mGridView;

    /**
     * The default listener only dismisses; a non-null listener from the constructor replaces it.
     */
    private OnClickLinstener mClickLinstener = new InnerClickLinster();

    private TextView tvTitle;
    private TextView btnCancel;
    private String title;
    private int[] iconList;
    private int[] nameList;

    public CustomDialogPlus(Context context) {
        super(context);
    }

    public CustomDialogPlus(Context context, String title, int[] iconList, int[] nameList, OnClickLinstener clickLinstener) {
        super(context, R.style.CustomDialogTheme);

        this.context = context;
        this.iconList = iconList;
        this.nameList = nameList;
        this.title = title;

        if (clickLinstener != null) {
            mClickLinstener = clickLinstener;
        }

        // The content is set before the window is adjusted.
        initView();
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.customPlusStyle);
        // MATCH_PARENT width and WRAP_CONTENT height make the sheet span the screen and grow with
        // the grid.
        mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        // 将自定义的布局生成View
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.custom_dialog_plus, null);
        mGridView = (GridView) view.findViewById(R.id.gv_content);
        CustomAdapter adapter = new CustomAdapter(context, iconList, nameList);
        mGridView.setAdapter(adapter);
        // Dismissing comes before the callback, so the listener runs while the dialog is already
        // closing. The position is the grid index, for example 0 for the first icon.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomDialogPlus.this.dismiss();
                mClickLinstener.onClick(position);
            }
        });

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        btnCancel = (TextView) view.findViewById(R.id.cancle);
        tvTitle.setText(title);
        // -1 lets the listener tell cancel apart from any grid position, since those start at 0.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogPlus.this.dismiss();
                mClickLinstener.onClick(-1);
            }
        });

        this.setContentView(view);
    }

    public void setOnClickLinstener(OnClickLinstener clickLinstener) {
        mClickLinstener = clickLinstener;
    }

    /**
     * Runs after the click handlers have already dismissed, so it only dismisses again.
     */
    private class InnerClickLinster implements OnClickLinstener {
        @Override
        public void onClick(int position) {
            CustomDialogPlus.this.dismiss();
        }
    }

    public interface OnClickLinstener {
        void onClick(int position);
    }

}
