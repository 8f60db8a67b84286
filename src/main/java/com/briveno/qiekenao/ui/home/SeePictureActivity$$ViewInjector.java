/*
 * Binds the views of SeePictureActivity to its fields and routes its clicks, and is reached
 * through ButterKnife.inject. inject looks up five views in source by ID and casts each into the
 * matching target field. It attaches a listener to the back button and to the delete button, and
 * both listeners forward to the target's setOnClickListener. reset sets the same five fields to
 * null.
 */
package com.briveno.qiekenao.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class SeePictureActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final SeePictureActivity target, Object source) {
        View view;
        // findRequiredView fails when the ID is not in the inflated layout, and the description
        // string names the field in that error.
        view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option'");
        target.btn_option = (Button) view;
        view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'setOnClickListener'");
        target.btn_back = (Button) view;
        // Both buttons call the same target method with the clicked view, so the target tells them
        // apart by view ID.
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.setOnClickListener(p0);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = (TextView) view;
        view = finder.findRequiredView(source, R.id.iv_pictrue, "field 'iv_pictrue'");
        target.iv_pictrue = (ImageView) view;
        view = finder.findRequiredView(source, R.id.ib_delete_pictrue, "field 'ib_delete_pictrue' and method 'setOnClickListener'");
        target.ib_delete_pictrue = (ImageButton) view;
        view.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(
                            android.view.View p0
                    ) {
                        target.setOnClickListener(p0);
                    }
                }
        );
    }

    /**
     * Only the field references are cleared; the click listeners set by inject stay attached to
     * the views.
     */
    public static void reset(SeePictureActivity target) {
        target.btn_option = null;
        target.btn_back = null;
        target.tv_title = null;
        target.iv_pictrue = null;
        target.ib_delete_pictrue = null;
    }
}
