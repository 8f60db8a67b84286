/*
 * Holds the widgets of the personal profile header. The constructor inflates the header layout and
 * has ButterKnife fill the annotated fields from it through the generated injector, so each
 * annotation's id must exist in that layout with a matching widget type.
 */
package com.briveno.qiekenao.ui.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;

public class PersonalHeadViewHolder extends RelativeLayout {

    @InjectView(R.id.tv_head_option)
    TextView tvHeadOption;
    @InjectView(R.id.tv_info_username)
    TextView tvUserName;
    @InjectView(R.id.iv_info_avatar)
    ImageView ivAvatar;
    @InjectView(R.id.btn_back)
    Button btnBack;
    @InjectView(R.id.tv_tab_follow)
    TextView tvTabFollow;
    @InjectView(R.id.tv_tab_friends)
    TextView tvTabFriends;
    @InjectView(R.id.tv_tab_info)
    TextView tvTabInfo;
    @InjectView(R.id.tv_tab_tribe)
    TextView tvTabTribe;
    @InjectView(R.id.rl_info_view_bg)
    RelativeLayout rlTitleBg;
    @InjectView(R.id.tv_info_introduction)
    TextView introduction;
    @InjectView(R.id.btn_option)
    Button btnOption;
    /**
     * Root of the inflated header tree. It is inflated with no parent, so it is not added as a
     * child of this layout and its root layout parameters are not applied.
     */
    View view;

    public PersonalHeadViewHolder(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.layout_personal_headview, null);
        // Binds from the inflated view, not from this layout, because the widgets live only in
        // that separate tree.
        ButterKnife.inject(this, view);
    }
}
