/*
 * Shows the signed-in user's profile and lets them edit it. The screen takes a User from the
 * launching intent, or from the app-wide "data.user" cache, and fills each row. A row tap goes to
 * ModifyUserInfoActivity for a result, to a web page, to a dialog or to the OAuth bind flow.
 * onActivityResult writes each returned value into the local user and its view, and sends photo
 * results through resize or crop before taskEditUserInfo uploads them. mIntSetType and mBindType
 * record which image or account a later callback applies to, so they are set before the dialog or
 * request that reads them.
 */
package com.briveno.qiekenao.ui.info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.common.account.OauchActivity;
import com.briveno.qiekenao.ui.common.set.ModifyUserBirthdayView;
import com.briveno.qiekenao.ui.common.set.ModifyUserInfoActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MyDialog;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.IApiProCallback;
import common.http.entry.Result;
import common.util.Logger;

import java.io.File;

/**
 * 编辑个人信息
 */
public class EditUserInfoActivity extends BaseFlingBackActivity implements View.OnClickListener {

    /**
     * Starts at -1. taskEditUserInfo and its success callback read it to choose avatar or cover.
     * In this class it is set only to AVATAR, by the avatar row tap, and it stays set for later
     * uploads.
     */
    private int mIntSetType = -1; // 图片设置类型 AVATAR-头像 COVER-封面

    private RelativeLayout mLayoutAvatar; // 头像
    private ImageView mImgAvatar; // 头像

    private RelativeLayout mLayoutNickname; // 昵称
    private TextView mTxtNickname; // 昵称

    private RelativeLayout mLayoutSex;
    private TextView mTxtSex; // 性别
    private RelativeLayout mLayoutBirthday; // 生日
    private TextView mTxtBirthday; // 生日
    private RelativeLayout mLayoutLocation; // 所在地
    private TextView mTxtLocation; // 所在地
    private RelativeLayout mLayoutIntro; // 介绍
    private TextView mTxtIntro; // 介绍

    private RelativeLayout mLayoutUserId; // userId
    private TextView mTxtUserId; // userId

    private RelativeLayout mLayoutCardCode; // 名片二维码
    private RelativeLayout mLayoutModifyPwd;

    private RelativeLayout mLayoutEmail; // 邮箱
    private TextView mTxtEmail; // 邮箱
    private RelativeLayout mLayoutPhone; // 手机号
    private TextView mTxtTel; // 手机号

    private Button mBtnSina;
    private Button mBtnQq;

    private Button mBtnBack;
    private Button mBtnOption;
    private TextView tvTitle;

    /**
     * Set from the intent extra in onNewIntent, then replaced in initData by the cached
     * "data.user" whenever that is non-null. Edits returned by child screens are written into this
     * object.
     */
    private User user; // 编辑的用户
    private SimpleListDialog photoDialog;
    /**
     * Holds the current step of the photo flow: the camera path, the resized copy or the crop
     * path. It is overwritten at each step before the upload.
     */
    private String imagePath = null;

    /**
     * Request codes for startActivityForResult and the binding pages, also sent as the "type"
     * extra to ModifyUserInfoActivity. onActivityResult tests the same requestCode against these
     * and against FeedUtil's photo codes, so an equal value would run both branches. AVATAR and
     * COVER serve as mIntSetType values.
     */
    public static final int NICKNAME = 5;
    public static final int SEX = 6;
    public static final int BIRTHDAY = 7;
    public static final int LOCATION = 8;
    public static final int INTRO = 9;
    public static final int AVATAR = 10;
    public static final int COVER = 11;
    public static final int MOBILE = 12;
    public static final int EMAIL = 13;

    public static final String MODIFYTYPE = "type";
    /**
     * Either "email" or "mobile". It is set just before launchActivity, which passes it to the
     * password page.
     */
    private String modifyType;

    private RelativeLayout mLayoutBindSina;
    private RelativeLayout mLayoutBindTencent;

    /**
     * "sina_weibo" or "qq_weibo", set by the bind button taps. The shared unbind dialog and
     * unBindListener read it later to know which account's stored values to clear. It stays empty
     * until one of those buttons is tapped.
     */
    private String mBindType = "";
    private SimpleListDialog bindDialog;

    private TextView mTxtTipTel; // 手机号
    private TextView mTxtTipEmail; // 邮箱

    /**
     * Read from the intent. onBack closes the screen for 1, opens the main screen for 2, and does
     * nothing for any other value, including 0 when the extra is absent.
     */
    private int fromFlag; // 来源标记

    /**
     * Puts the user, as a Serializable, and fromFlag under the keys that onNewIntent reads back.
     */
    public static void actionLaunch(Context c, User user, int fromFlag) {
        Intent i = new Intent(c, EditUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        bundle.putInt("fromFlag", fromFlag);
        i.putExtras(bundle);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.edit_user_info_view);
        // Has to follow setContentView, because every findViewById call looks up views in that
        // layout.
        initViewFindId();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The cached user takes priority over the intent copy. If both are null, initView leaves every
     * row as the layout defines it.
     */
    private void initData() {
        User user_ = (User) QKNApp.INSTANCE.getData("data.user");
        if (user_ != null)
            user = user_;

    }

    private void initViewFindId() {
        // onNewIntent is called by hand with the launch intent so that user and fromFlag are set
        // before initView fills the rows.
        onNewIntent(getIntent());
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.user_info));

        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnOption = (Button) findViewById(R.id.btn_option);
        // The title bar's option button is hidden but still takes up its space.
        mBtnOption.setVisibility(View.INVISIBLE);
        mBtnSina = (Button) findViewById(R.id.sina_btn);
        mBtnQq = (Button) findViewById(R.id.qq_btn);

        mImgAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTxtEmail = (TextView) findViewById(R.id.tv_email);
        mTxtTel = (TextView) findViewById(R.id.tv_tel);
        mTxtTipEmail = (TextView) findViewById(R.id.tv_tip_email);
        mTxtTipTel = (TextView) findViewById(R.id.tv_tip_tel);
        mTxtUserId = (TextView) findViewById(R.id.tv_userId);

        mTxtNickname = (TextView) findViewById(R.id.tv_nickname);
        mTxtSex = (TextView) findViewById(R.id.tv_sex);
        mTxtLocation = (TextView) findViewById(R.id.tv_location);
        mTxtIntro = (TextView) findViewById(R.id.tv_intro);
        mTxtBirthday = (TextView) findViewById(R.id.tv_birthday);

        mLayoutBindSina = (RelativeLayout) findViewById(R.id.rl_bind_sina);
        mLayoutBindTencent = (RelativeLayout) findViewById(R.id.rl_bind_tencent);

        mLayoutUserId = (RelativeLayout) findViewById(R.id.layout_userId);
        mLayoutNickname = (RelativeLayout) findViewById(R.id.layout_nickname);
        mLayoutCardCode = (RelativeLayout) findViewById(R.id.layout_card_code);
        mLayoutModifyPwd = (RelativeLayout) findViewById(R.id.layout_modify_pwd);
        mLayoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
        mLayoutBirthday = (RelativeLayout) findViewById(R.id.layout_birthday);
        mLayoutLocation = (RelativeLayout) findViewById(R.id.layout_location);
        mLayoutIntro = (RelativeLayout) findViewById(R.id.layout_intro);

        mLayoutAvatar = (RelativeLayout) findViewById(R.id.layout_avatar);

        mLayoutEmail = (RelativeLayout) findViewById(R.id.layout_email);
        mLayoutPhone = (RelativeLayout) findViewById(R.id.layout_tel);

        mLayoutAvatar.setOnClickListener(this);
        mLayoutPhone.setOnClickListener(this);
        mLayoutEmail.setOnClickListener(this);
        mLayoutUserId.setOnClickListener(this);
        mLayoutBindSina.setOnClickListener(this);
        mLayoutBindTencent.setOnClickListener(this);
        mLayoutBirthday.setOnClickListener(this);
        mLayoutIntro.setOnClickListener(this);
        mLayoutLocation.setOnClickListener(this);
        mLayoutNickname.setOnClickListener(this);
        mLayoutCardCode.setOnClickListener(this);
        mLayoutModifyPwd.setOnClickListener(this);
        mLayoutSex.setOnClickListener(this);
        mBtnSina.setOnClickListener(this);
        mBtnQq.setOnClickListener(this);

        mBtnBack.setOnClickListener(this);

        // Runs last, after every view field has been assigned.
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Expects the extras that actionLaunch writes. getInt gives 0 when "fromFlag" is missing.
        // On a later delivery only the fields change; the rows are not redrawn.
        Bundle bundle = intent.getExtras();
        user = (User) bundle.getSerializable("user");
        fromFlag = bundle.getInt("fromFlag");
    }

    @Override
    public void onClick(View v) {
        // Built on every tap, though only the nickname, sex, location and intro rows use it.
        Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
        switch (v.getId()) {
            case R.id.btn_back: // 返回
                onBack();
                break;

            case R.id.layout_avatar: // 更改头像
                // Set before the picker opens so the eventual upload goes out as an avatar. The
                // picker is created once and reused.
                mIntSetType = AVATAR;
                if (photoDialog == null) {
                    showPhotoDialog();
                } else {
                    photoDialog.show();
                }
                break;
            case R.id.layout_nickname: { // 更改昵称
                intent.putExtra("type", NICKNAME);
                // "content" prefills the editor with the current value. It is left out when the
                // field is null.
                if (user.nickname != null)
                    intent.putExtra("content", user.nickname);
                ((EditUserInfoActivity) mContext).startActivityForResult(intent,
                        NICKNAME);
            }
            break;
            case R.id.layout_sex: { // 更改性别
                intent.putExtra("type", SEX);
                if (user.sex != null)
                    intent.putExtra("content", user.sex);
                ((EditUserInfoActivity) mContext).startActivityForResult(intent, SEX);
            }
            break;
            case R.id.layout_birthday: { // 更改生日
                ModifyUserBirthdayView birthdayView = new ModifyUserBirthdayView(mContext);
                // A new birthday dialog is built on each tap. The view gets the dialog, the
                // birthday TextView and the user so it can write the chosen date itself. Nothing
                // comes back through onActivityResult.
                MyDialog.Builder builder = new MyDialog.Builder(R.style.MyDialog, birthdayView.getView(), mContext);
                MyDialog myDialog = builder.create();
                birthdayView.setmDialog(myDialog);
                birthdayView.setmTvBirthday(mTxtBirthday, user);
                Window mwindow = myDialog.getWindow();
                WindowManager.LayoutParams lp = mwindow.getAttributes();
                // x and y are offsets from the window's gravity position, so this moves the dialog
                // down by lp.y.
                lp.x = 0;
                lp.y = 500;
                mwindow.setAttributes(lp);
                myDialog.show();
            }
            break;
            case R.id.layout_location: { // 更改地址
                // Unlike the other editors, the location editor gets no current value as
                // "content".
                intent.putExtra("type", LOCATION);
                ((EditUserInfoActivity) mContext).startActivityForResult(intent,
                        LOCATION);
            }
            break;
            case R.id.layout_intro: { // 更改介绍
                intent.putExtra("type", INTRO);
                if (user.intro != null)
                    intent.putExtra("content", user.intro);
                ((EditUserInfoActivity) mContext).startActivityForResult(intent,
                        INTRO);
            }
            break;
            case R.id.layout_card_code: // 名片二维码
                BusinessCardActivity.actionLaunch(mContext);
                break;
            case R.id.layout_modify_pwd: {
                // The path depends on UserHelper.mUser, not on the edited user. With both contacts
                // the user picks one. With only one, its page opens directly. With neither, a
                // prompt explains why.
                String mobile_ = UserHelper.mUser.mobile;
                String email_ = UserHelper.mUser.email;
                if (!TextUtils.isEmpty(mobile_) && !TextUtils.isEmpty(email_)) {
                    selectDialog();
                } else if (!TextUtils.isEmpty(email_)) {
                    modifyType = "email";
                    launchActivity();
                } else if (!TextUtils.isEmpty(mobile_)) {
                    modifyType = "mobile";
                    launchActivity();
                } else {
                    noBindDialog();
                }
            }
            break;
            case R.id.layout_email: { // 绑定邮箱
                // The binding page opens only when no email is stored, so a tap on a bound email
                // does nothing. The result comes back under request code EMAIL.
                if (user != null) {
                    String email = user.email;
                    if (TextUtils.isEmpty(email)) {
                        PageWebViewActivity.actionLaunch(mContext, getString(R.string.bind_email), 7, "email", EMAIL);
                    }
                }
            }
            break;
            case R.id.layout_tel: { // 绑定手机号
                if (user != null) {
                    String mobile = user.mobile;
                    // Same as the email row: the page opens only when mobile is empty, and the
                    // result comes back under MOBILE.
                    if (TextUtils.isEmpty(mobile)) {
                        PageWebViewActivity.actionLaunch(mContext, getString(R.string.bind_phone), 7, "mobile", MOBILE);
                    }
                }
            }
            break;
            case R.id.sina_btn: // 解绑或者绑定新浪微博
                // Set first so the shared confirmation dialog and unBindListener act on the Sina
                // account.
                mBindType = "sina_weibo";
                // Bound state here comes from SinaType equalling "sina_weibo", while
                // updateBindStatus labels the button from SinaToken. When bound, the tap offers
                // unbinding. Otherwise the listener is registered before OAuth starts so the
                // buttons redraw once it reports back.
                if (UserHelper.mUser.SinaType.equals("sina_weibo")) {
                    // showBindDialog only builds the dialog, so the show() below runs on both the
                    // first and later taps. One dialog serves both accounts because it reads
                    // mBindType at click time.
                    if (bindDialog == null) {
                        showBindDialog();
                    }
                    bindDialog.show();
                } else {
                    OauchActivity.setBindListener(mBindListener);
                    OauchActivity.actionLaunch(this, 2, true);
                }
                break;
            case R.id.qq_btn: // 解绑或者绑定QQ
                mBindType = "qq_weibo";
                // Same flow as Sina, using QQType and OauchActivity mode 1 instead of 2.
                if (UserHelper.mUser.QQType.equals("qq_weibo")) {
                    if (bindDialog == null) {
                        showBindDialog();
                    }
                    bindDialog.show();
                } else {
                    OauchActivity.setBindListener(mBindListener);
                    OauchActivity.actionLaunch(this, 1, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the title back button and the back key. For fromFlag 2 the main screen is opened
     * first and this one closes after. A user whose isNew is "1" gets guide version 1 stored
     * before that.
     */
    private void onBack() {
        if (fromFlag == 1) {
            finish();
        } else if (fromFlag == 2) {
            // 跳转到主页面
            if (UserHelper.mUser.isNew.equals("1")) { // 新用户则先设置指导版本
                int version = 1;
                UserHelper.getInstance(mContext).setGuideVersion(version);
                MainActivity.actionLaunch(this, 0);
            } else {
                MainActivity.actionLaunch(mContext, 0);
            }
            finish();
        }
    }

    /**
     * 跳转
     */
    private void launchActivity() {
        // Opens the password page with mode 6 and the contact type picked in modifyType.
        PageWebViewActivity.actionLaunch(mContext, getString(R.string.modify_password),
                6, modifyType);
    }

    /**
     * 选择将要修改的类型
     */
    private void selectDialog() {
        // Index 0 is email, 1 is phone and 2 is cancel. Cancel matches no case, so it only
        // dismisses.
        final String[] items = new String[]{getString(R.string.email),
                getString(R.string.phone), getString(R.string.cancel)};
        SimpleListDialog dialog = new SimpleListDialog(mContext,
                getString(R.string.select_modify_title), items,
                new ListDialog.IOnListItemClickListener() {
                    @Override
                    public void onListItemClick(ListDialog dialog, int position) {
                        dialog.dismiss();
                        switch (position) {
                            case 0:
                                modifyType = "email";
                                launchActivity();
                                break;
                            case 1:
                                modifyType = "mobile";
                                launchActivity();
                                break;
                        }
                    }
                });
        dialog.show();
    }

    private void noBindDialog() {
        // A one-button notice. Its only action is to dismiss itself.
        CustomDialog dialog = new CustomDialog(mContext,
                getString(R.string.prompt_dialog_title),
                getString(R.string.no_bind_tel_or_email), false,
                new CustomDialog.IOnClickLinstener() {

                    @Override
                    public void onClick(Dialog dialog, int position) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(getString(R.string.know));
        dialog.setNegativeBtnGONE();
        dialog.show();
    }

    private void initView() {
        // Settles which user to show before any row is filled. When the result is null, the whole
        // block is skipped.
        initData();
        if (user != null) {
            // The "not bound" tip shows only while the matching contact is empty.
            if (TextUtils.isEmpty(user.email)) {
                mTxtTipEmail.setVisibility(View.VISIBLE);
            } else {
                mTxtTipEmail.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(user.mobile)) {
                mTxtTipTel.setVisibility(View.VISIBLE);
            } else {
                mTxtTipTel.setVisibility(View.GONE);
            }

            updateBindStatus();

            if (!TextUtils.isEmpty(user.sex)) {
                // Only "1", "2" and "0" get a label. Any other non-empty value clears the text,
                // and an empty value leaves the layout's text untouched.
                if (user.sex.equals("1"))
                    mTxtSex.setText(getResources().getString(R.string.boy));
                else if (user.sex.equals("2"))
                    mTxtSex.setText(getResources().getString(R.string.girl));
                else if (user.sex.equals("0"))
                    mTxtSex.setText(getResources().getString(R.string.secrecy));
                else
                    mTxtSex.setText("");
            }

            mTxtEmail.setText(user.email);
            mTxtTel.setText(user.mobile);
            // String.valueOf turns the id into text. An int passed straight to setText would be
            // read as a resource id.
            mTxtUserId.setText(String.valueOf(user.userid));
            mTxtNickname.setText(user.nickname);
            mTxtBirthday.setText(user.birthday);
            mTxtLocation.setText(user.location);
            mTxtIntro.setText(user.intro);

            // Swaps the first "small" in the avatar URL for "big" to load the larger image, so
            // ".../small/a.jpg" becomes ".../big/a.jpg". This changes user.avatar itself.
            if (!TextUtils.isEmpty(user.avatar) && user.avatar.contains("small"))
                user.avatar = user.avatar.replaceFirst("small", "big");
            // The default icon is shown while loading and when loading fails. The trailing 5 is
            // passed through unchanged.
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
                    R.drawable.default_user_icon, 5).loadImageView(mImgAvatar, user.avatar);
        }
    }

    /**
     * Reads both tokens at call time. A non-empty token shows the "bind" label with the on
     * background and white text. An empty one shows "unbind" with the off background and grey
     * text.
     */
    private void updateBindStatus() {
        String sinaToken = UserHelper.mUser.SinaToken;
        String qqToken = UserHelper.mUser.QQToken;
        if (!TextUtils.isEmpty(sinaToken)) {
            mBtnSina.setText(getResources().getString(R.string.bind));
            mBtnSina.setBackgroundResource(R.drawable.bind_icon_on);
            mBtnSina.setTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mBtnSina.setText(getResources().getString(R.string.unbind));
            mBtnSina.setBackgroundResource(R.drawable.bind_icon_off);
            mBtnSina.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
        }

        if (!TextUtils.isEmpty(qqToken)) {
            mBtnQq.setText(getResources().getString(R.string.bind));
            mBtnQq.setBackgroundResource(R.drawable.bind_icon_on);
            mBtnQq.setTextColor(getResources().getColor(R.color.WHITE));
        } else {
            mBtnQq.setText(getResources().getString(R.string.unbind));
            mBtnQq.setBackgroundResource(R.drawable.bind_icon_off);
            mBtnQq.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
        }
    }

    /**
     * Registered with OauchActivity before each bind launch. Its callback redraws the two buttons.
     */
    private OauchActivity.BindListener mBindListener = new OauchActivity.BindListener() {
        @Override
        public void bindSinaQQ() {
            updateBindStatus();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e("back", "requestCode:" + requestCode + ",resultCode:" + resultCode);
        // The profile fields need returned data and do not check resultCode, so any returned data
        // is applied. Photo results are handled further down by resultCode, whether or not data is
        // present.
        if (data != null) {
            switch (requestCode) {
                case NICKNAME: {
                    // Broadcasts "dynamic_refresh_head" so other screens showing the header can
                    // refresh.
                    sendBroadcast(new Intent("dynamic_refresh_head"));    //刷新头像
                    String name = data.getStringExtra("nickname");
                    user.nickname = name;
                    mTxtNickname.setText(name);
                }
                break;
                case SEX: {
                    String sex = data.getStringExtra("sex");
                    user.sex = sex;
                    // Integer.parseInt throws on a null or non-numeric extra. A returned "2", for
                    // example, shows the girl label.
                    mTxtSex.setText(updateSex(Integer.parseInt(sex)));
                }
                break;
                case LOCATION: {
                    String location = data.getStringExtra("location");
                    user.location = location;
                    mTxtLocation.setText(user.location);
                }
                break;
                case INTRO: {
                    String intro = data.getStringExtra("intro");
                    user.intro = intro;
                    mTxtIntro.setText(intro);
                }
                break;
                case MOBILE: {
                    // Binding pages return the value under "phonemail". An empty value keeps the
                    // tip visible and leaves user.mobile unchanged.
                    String phone = data.getStringExtra("phonemail");
                    if (TextUtils.isEmpty(phone)) {
                        mTxtTipTel.setVisibility(View.VISIBLE);
                    } else {
                        mTxtTipTel.setVisibility(View.GONE);

                        user.mobile = phone;
                        mTxtTel.setText(user.mobile);
                    }
                }
                break;
                case EMAIL: {
                    // Same handling as the mobile result, for the email row and its tip.
                    String email = data.getStringExtra("phonemail");
                    if (TextUtils.isEmpty(email)) {
                        mTxtTipEmail.setVisibility(View.VISIBLE);
                    } else {
                        mTxtTipEmail.setVisibility(View.GONE);

                        user.email = email;
                        mTxtEmail.setText(user.email);
                    }
                }
                break;
                default:
                    break;
            }
        }
        if (resultCode == RESULT_OK) {
            // Fetched for every OK result but used only by the camera branch.
            CameraEntity cameraEntity = FeedUtil.getCameraEntity();
            // Camera shots are resized. Only when the resize yields a path is the original file
            // deleted, the copy kept and then uploaded; otherwise nothing is sent. Any exception
            // is printed and the upload skipped.
            if (requestCode == FeedUtil.PHOTOHRAPH) {
                try {
                    imagePath = cameraEntity.getCameraPath();
                    String imagePathTemp = FeedUtil.getResizeImage(this, imagePath);
                    if (!TextUtils.isEmpty(imagePathTemp)) {
                        FileUtils.delFile(imagePath);
                        imagePath = imagePathTemp;
                        taskEditUserInfo(imagePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A picked image is resolved to a file path, resized and uploaded. An exception at any
            // step stops the upload.
            if (requestCode == FeedUtil.PHOTOZOOM) {
                try {
                    imagePath = FeedUtil.getCropImageTruePath(this, data);
                    imagePath = FeedUtil.getResizeImage(this, imagePath);
                    taskEditUserInfo(imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A cropped image is uploaded as it is, without resizing.
            if (requestCode == FeedUtil.CROPRESOULT) {
                if (data != null) {
                    imagePath = FeedUtil.getCropImageTruePath(this, data);
                    Logger.i("ZQ", "imagePath==>" + imagePath);
                    taskEditUserInfo(imagePath);
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled crop still resolves the image from data, which may be null here, resizes
            // it and uploads it.
            if (requestCode == FeedUtil.CROPRESOULT) {
                imagePath = FeedUtil.getCropImageTruePath(this, data);
                imagePath = FeedUtil.getResizeImage(this, imagePath);
                taskEditUserInfo(imagePath);
            }
        }
        // The superclass is called last, after this screen has handled every case.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads a local path or a URL into the avatar view, with the default icon as placeholder.
     */
    private void updateCameraView(String imagePath) {
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                .loadImageView(mImgAvatar, imagePath);
    }

    /**
     * Maps 0 to the secrecy label, 1 to boy and 2 to girl. Any other number gives "". This matches
     * the string mapping in initView.
     */
    private String updateSex(int Sex) {
        String sexStr = "";
        switch (Sex) {
            case 0:
                sexStr = getResources().getString(R.string.secrecy);
                break;
            case 1:
                sexStr = getResources().getString(R.string.boy);
                break;
            case 2:
                sexStr = getResources().getString(R.string.girl);
                break;

            default:
                break;
        }
        return sexStr;
    }

    /**
     * 修改个人信息
     */
    private void taskEditUserInfo(String path) {
        // Attaches the file as avatar or cover_client depending on mIntSetType, and then uploads
        // it. With any other mIntSetType the request carries neither file.
        UserApi.ParamEdit param = new UserApi.ParamEdit();
        if (mIntSetType == AVATAR) {
            param.avatar = new File(path);
            param.type = 0; // 头像
        } else if (mIntSetType == COVER) {
            param.cover_client = new File(path);
            param.type = 1; // 背景
        }
        // The progress dialog opens before the call. Both onError and onSuccess close it, and
        // upload progress is ignored.
        isShowDialog(true);
        UserApi.getInstance(mContext).edit(param, new IApiProCallback<User>() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
            }

            @Override
            public void onError(Result<User> err) {
                isShowDialog(false);
                // The "" + turns a null error_msg into the text "null" instead of passing null to
                // the toast.
                Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Result<User> obj) {
                isShowDialog(false);
                User mUser = (User) QKNApp.INSTANCE.getData("data.user");
                // mIntSetType is read when the reply arrives, not when the request was sent. The
                // cached user, when present, is updated along with the local copy and then stored
                // back under "data.user".
                if (mIntSetType == AVATAR) {
                    user.avatar = obj.data.avatar;
                    if (mUser != null)
                        mUser.avatar = obj.data.avatar;
                    // The new avatar URL is saved in UserHelper as both the current and the last
                    // avatar.
                    UserHelper.getInstance(mContext).setAvatar(obj.data.avatar);
                    UserHelper.getInstance(mContext).setLastAvatar(obj.data.avatar);
                    sendBroadcast(new Intent("dynamic_refresh_head"));
                } else if (mIntSetType == COVER) {
                    user.cover_client = obj.data.cover_client;
                    UserHelper.getInstance(mContext).setCover_client(obj.data.cover_client);
                    if (mUser != null)
                        mUser.cover_client = obj.data.cover_client;
                    sendBroadcast(new Intent("dynamic_refresh_head")); //刷新头像
                }
                if (mUser != null)
                    QKNApp.INSTANCE.putData("data.user", mUser);
                // Redraws the avatar from user.avatar after either branch, so a cover upload also
                // reloads the avatar view.
                updateCameraView(user.avatar);
            }
        });
    }

    /**
     * Shows progress and asks OtherApi to unbind the given account. unBindListener handles every
     * outcome.
     */
    private void taskUnBind(String type) {
        String other_type = type;
        isShowDialog(true);
        OtherApi.getInstance(mContext).unbind(other_type, unBindListener);
    }

    /**
     * Each outcome closes the progress dialog. A network failure shows a fixed message, and a
     * server error shows its own text. On success the stored open id, type and token of the
     * account in mBindType are cleared before the buttons redraw.
     */
    private ResultCallback<Void> unBindListener = new ResultCallback<Void>() {

        @Override
        public void onException(Result<Void> e) {
            isShowDialog(false);
            Toast.makeText(mContext, EditUserInfoActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEntityError(Result<Void> entity) {
            isShowDialog(false);
            Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onEntitySuccess(Result<Void> entity) {
            isShowDialog(false);
            if (mBindType.equals("sina_weibo")) {
                UserHelper.getInstance(mContext).setSinaOpenId("");
                UserHelper.getInstance(mContext).setSinaType("");
                UserHelper.getInstance(mContext).setSinaToken("");
            } else if (mBindType.equals("qq_weibo")) {
                UserHelper.getInstance(mContext).setQQOpenId("");
                UserHelper.getInstance(mContext).setQQType("");
                UserHelper.getInstance(mContext).setQQToken("");
            }
            updateBindStatus();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Builds the picker, keeps it in photoDialog for reuse and shows it. Position 0 opens the
     * camera and 1 the gallery. Position 2, cancel, only dismisses.
     */
    public void showPhotoDialog() {
        String[] items = new String[]{getString(R.string.choose_photo_pic_tip), getString(R.string.choose_photo_location_tip), getString(R.string.cancel)};
        photoDialog = new SimpleListDialog(mContext, getString(R.string.choose_operator), items, new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    FeedUtil.sendCamera(mContext);
                } else if (position == 1) {
                    FeedUtil.sendPick(mContext);
                }
            }
        });
        photoDialog.show();
    }

    /**
     * Builds the unbind confirmation without showing it; callers call show(). Only position 0, OK,
     * starts taskUnBind for the account in mBindType.
     */
    public void showBindDialog() {
        String[] items = new String[]{getString(R.string.ok), getString(R.string.cancel)};
        bindDialog = new SimpleListDialog(mContext, getString(R.string.unbind_tip), items, new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    taskUnBind(mBindType);
                }
            }
        });
    }
}
