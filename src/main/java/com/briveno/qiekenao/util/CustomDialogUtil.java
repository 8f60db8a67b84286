/*
 * Wraps a CustomPopNavigation view in a cancellable MyDialog so callers can set its title, item
 * data and click listener, then show or hide it. Both constructors run init first, which creates
 * the view and the dialog and installs a key listener; only then can the title, data or listener
 * be applied to the view. setVisible shows or dismisses the dialog, while getVisible asks the view
 * rather than the dialog, so the two can disagree.
 */
package com.briveno.qiekenao.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.view.CustomPopNavigation;
import com.briveno.qiekenao.ui.widget.MyDialog;

/**
 * 弹出组件
 *
 */
public class CustomDialogUtil {
    private Context mContext;
    private CustomPopNavigation mCustomPopNavigation;
    private MyDialog mMenuDialog;
    private CustomPopNavigation.OnCustomPopClickListener mOnCustomPopClickListener;

    /**
     * A null title leaves the view's title unchanged.
     */
    public CustomDialogUtil(Context ctx, String title) {
        this.mContext = ctx;
        init();
        if (title != null) {
            mCustomPopNavigation.setTitle(title);
        }
    }

    /**
     * A title resource id of 0 means no title; the data is set on the view before the title and
     * listener.
     */
    public CustomDialogUtil(Context ctx, int title, int[] data,
                            CustomPopNavigation.OnCustomPopClickListener onCustomPopClickListener) {
        this.mContext = ctx;
        init();
        mCustomPopNavigation.setData(data);
        if (title != 0) {
            mCustomPopNavigation.setTitle(mContext.getString(title));
        }
        mOnCustomPopClickListener = onCustomPopClickListener;
        mCustomPopNavigation.setCustomPopListener(mOnCustomPopClickListener);
    }

    public void setListener(
            CustomPopNavigation.OnCustomPopClickListener onCustomPopClickListener) {
        this.mOnCustomPopClickListener = onCustomPopClickListener;
        mCustomPopNavigation.setCustomPopListener(mOnCustomPopClickListener);
    }

    /**
     * Must run before anything touches mCustomPopNavigation or mMenuDialog, because every other
     * method uses them without a null check on the view.
     */
    private void init() {
        mCustomPopNavigation = new CustomPopNavigation(mContext);
        mMenuDialog = new MyDialog.Builder(R.style.MyDialog,
                mCustomPopNavigation, mContext).create();
        mMenuDialog.setCancelable(true);
        mMenuDialog.setCanceledOnTouchOutside(true);
        mMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the key. Back while the pop reports visible hides it and
                // returns false, so the dialog's own back handling also runs; back while not
                // visible is consumed. Every other key is consumed as well, so the dialog ignores
                // it.
                boolean result = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (getVisible()) {
                            setVisible(false);
                        } else {
                            result = true;
                        }
                        break;

                    default:
                        result = true;
                        break;
                }
                return result;
            }
        });
    }

    public void setData(int[] data) {
        mCustomPopNavigation.setData(data);
    }

    public void setTitle(String title) {
        mCustomPopNavigation.setTitle(title);
    }

    /**
     * mContext is cast to Activity; a non-Activity context or any dialog error ends in the empty
     * catch, so a failed show or hide gives no sign.
     */
    public void setVisible(boolean isVisible) {
        try {
            if (isVisible) {

                // The dialog is only shown for an activity that is not finishing and when it is
                // not already showing.
                if (!((Activity) mContext).isFinishing() && mMenuDialog != null
                        && !mMenuDialog.isShowing()) {
                    mMenuDialog.show();
                }

                // setPopShow runs even when the show above was skipped, such as for a finishing
                // activity.
                mCustomPopNavigation.setPopShow();
            } else {
                if (!((Activity) mContext).isFinishing() && mMenuDialog != null
                        && mMenuDialog.isShowing()) {
                    mMenuDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports the view's state, not mMenuDialog.isShowing().
     */
    public boolean getVisible() {
        return mCustomPopNavigation.getPopVisible();
    }

    /**
     * 关闭
     */
    public void dismissDialog() {
        // Unlike setVisible(false), this dismisses without checking the activity or whether the
        // dialog is showing.
        if (mMenuDialog != null) {
            mMenuDialog.dismiss();
        }
    }
}
