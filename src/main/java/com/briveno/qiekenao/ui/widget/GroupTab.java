/*
 * Builds a row of equal-width radio buttons from an array of titles, with no pager attached. Each
 * button reports its index to the listener when clicked. The same listener receives each button as
 * it is created, so the caller can style it. setTab clears the row first, so each call replaces
 * the previous tabs, and a null array leaves the row empty.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briveno.qiekenao.R;

public class GroupTab extends RadioGroup {

    public static final String TAG = GroupTab.class.getSimpleName();

    private IOnGroupTabItemCreateListener mOnTabItemCreateListener;
    private Context context;


    public GroupTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public GroupTab(Context context) {
        this(context, null);
        this.context = context;
    }

    public void setTab(String[] titles) {
        removeAllViews();
        if(titles != null) {
            int groupCount = titles.length;
            for(int i = 0; i < titles.length; i++) {
                String title = titles[i];
                addView(createTabTitle(title, i, groupCount));
            }
        }
    }

    /**
     * Set before setTab, because onGroupTabItemCreate runs only while buttons are built; click
     * reports read the listener at the moment of the click.
     */
    public void setOnTabItemCreateListener(IOnGroupTabItemCreateListener listener) {
        mOnTabItemCreateListener = listener;
    }

    public interface IOnGroupTabItemCreateListener {
        void onGroupTabItemCreate(RadioButton tabItem, String title, int titleIndex, int groupCount);
        void onGroupTabChanager(int position);
    }


    protected CompoundButton createTabTitle(String title, final int groupIndex, int groupCount) {
        RadioButton rb = createRadioButton(title, groupIndex, groupCount);
        // Zero width with weight 1 gives every button the same share of the row.
        LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        rb.setLayoutParams(lp);
        rb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTabItemCreateListener != null) {
                    mOnTabItemCreateListener.onGroupTabChanager(groupIndex);
                }
            }
        });
        if (mOnTabItemCreateListener != null) {
            mOnTabItemCreateListener.onGroupTabItemCreate(rb, title, groupIndex, groupCount);
        }
        return rb;
    }

    protected RadioButton createRadioButton(String title, int groupIndex, int groupCount) {
        // Style attribute 0 skips the theme's default radio button style.
        RadioButton rb = new RadioButton(getContext(), null, 0);
        rb.setText(title);
        // setTextAppearance runs after this line, so a text color defined in that style replaces
        // this one.
        rb.setTextColor(getResources().getColor(R.color.black));
        rb.setTextAppearance(context, R.style.Text_Black_Slight);
        rb.setGravity(Gravity.CENTER_HORIZONTAL);
        rb.setSingleLine();
        return rb;
    }

}
