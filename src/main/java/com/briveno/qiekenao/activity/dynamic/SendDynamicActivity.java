/*
 * Runs the screen for composing a feed post of text, emoji, up to six photos, an app label, a link
 * and a public/private flag, and hands the result to SendDynamicUtil to send or to keep as a
 * draft. On creation the launch intent decides whether a draft is restored from IndexApplication's
 * shared data, and initView fills the fields and thumbnails from it. Photo results from the camera
 * or gallery come back through onActivityResult and are added both to upLoadFiles and to the
 * mViewContent thumbnail row. Those two stay parallel by index, so a long-press deletion can drop
 * the matching file. Leaving with unsaved input goes through onBack and the save-to-draft dialog.
 */
package com.briveno.qiekenao.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.account.GameListActivity;
import com.briveno.qiekenao.activity.info.SetUserNoteActivity;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.util.CameraEntity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FaceEntity;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.view.CustomEditText;
import com.briveno.qiekenao.view.SmileFacePagerView;
import com.briveno.qknbasic.api.entity.AppKey;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.briveno.widget.CustomRelativeLayout;
import com.briveno.widget.ListDialog;
import com.briveno.widget.SimpleListDialog;

import common.database.xmpp.drafts.DBParamFeedAdd;
import common.http.entry.ParamFeedAdd;
import common.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * 创建动态界面
 */
public class SendDynamicActivity extends BaseFragmentActivity implements View.OnClickListener, SmileFacePagerView.SmileFaceListener {
    public static final String TAG = SendDynamicActivity.class.getSimpleName();

    public static final String REFRESH_DRAFTBOX = "refresh_draftbox"; // 刷新

    public static final String REFRESH_IDYNAMIC = "refresh_dynamic";

    private Button btnBack;
    private TextView tvLinkDesc;//关联连接
    private TextView tvTipLink;//复制链接
    private TextView tvTipScreenshot;//截屏关联
    private TextView tvTitle;
    private TextView tvAppLabel;//应用标签
    private TextView tvAddPhotoLabel;// 照片

    private ImageView btnAppLabel;//应用标签
    private CustomRelativeLayout mLayout;
    private Button btnSend;
    private CustomEditText mEditText;//内容
    private CheckBox cbPublic;
    private ImageView btnFace;
    private ImageView btnAlbum;
    private TextView mTvNum;
    private TextView tvExceedTip;
    private LinearLayout mFaceContent;
    private LinearLayout mViewContent;
    private ViewPager vpFaceViewPager;
    private FaceViewPagerAdapter mFacePagerAdapter = null;

    private String imagePath = null;
    private ArrayList<View> mViewArrayList;

    private ArrayList<File> upLoadFiles;
    private ArrayList<String> picIdList;
    private boolean isFromDraft;    // 是否是从草稿箱而来

    private String mPrivacyFlag = "1";
    private String mContent;
    private String mLinkurl = "";
    private String mLinkDesc = "";
    private String mAppid;
    private String mAppkey;
    private String mAppIcon;

    private SimpleListDialog chooseDialog;//选择图片
    private SimpleListDialog exitDialg;
    private SimpleListDialog appDialog;

    private DBParamFeedAdd dbParamFeedAdd;

    GestureDetector mGestureDetector = null;

    /**
     * Starts this screen; the boolean travels as the "isFromDraft" extra that onNewIntent reads
     * back, and true makes the screen take the draft waiting under the "Draftdata" key.
     */
    public static void actionLaunch(Context conext, boolean isFromDraft) {
        Intent intent = new Intent(conext, SendDynamicActivity.class);
        intent.putExtra("isFromDraft", isFromDraft);
        conext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_send_dynamic);
        initView();
        // Created after initView, so dispatchTouchEvent skips the detector for any touches that
        // arrive before this point.
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to false when the extra is absent, so a plain launch never restores a draft.
        isFromDraft = intent.getBooleanExtra("isFromDraft", false);

        if (isFromDraft) {
            // removeData takes the draft out of the shared application store, so it can be read
            // only once. dbParamFeedAdd stays null if nothing was stored.
            dbParamFeedAdd = (DBParamFeedAdd) IndexApplication.INSTANCE.removeData("Draftdata");
            Logger.d(TAG, "dbParamFeedAdd:" + dbParamFeedAdd);
        }
    }

    private void initView() {
        // Must run first: the draft object it loads is what the restore block at the end of this
        // method reads.
        onNewIntent(getIntent());   // 获取是否是从草稿箱中发的频标志
        mViewArrayList = new ArrayList<View>();
        upLoadFiles = new ArrayList<File>();
        picIdList = new ArrayList<String>();

        mLayout = (CustomRelativeLayout) findViewById(R.id.mlayout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.send_dynamic));

        tvAppLabel = (TextView) findViewById(R.id.tv_label_name);
        tvAddPhotoLabel = (TextView) findViewById(R.id.tv_photo_name);
        tvLinkDesc = (TextView) findViewById(R.id.tv_related_link_desc);
        tvTipLink = (TextView) findViewById(R.id.tv_tip_copy_link);
        tvTipScreenshot = (TextView) findViewById(R.id.tv_tip_screenshot);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnSend = (Button) findViewById(R.id.btn_option);
        btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
        mEditText = (CustomEditText) findViewById(R.id.et_content);
        cbPublic = (CheckBox) findViewById(R.id.cb_public);
        mTvNum = (TextView) findViewById(R.id.tv_num);
        tvExceedTip = (TextView) findViewById(R.id.tv_exceed_tip);
        // The counter shows UTF-8 bytes, not characters; the text watcher below keeps it up to
        // date.
        mTvNum.setText("0/3000");

        btnFace = (ImageView) findViewById(R.id.iv_toolbar_emoji);
        btnAlbum = (ImageView) findViewById(R.id.iv_add_photo);
        btnAppLabel = (ImageView) findViewById(R.id.iv_add_label);

        vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
        mFaceContent = (LinearLayout) findViewById(R.id.ll_feed);
        mViewContent = (LinearLayout) findViewById(R.id.ll_view_content);

        cbPublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Privacy flag sent with the post: "1" when the box is checked, "0" otherwise. It
                // starts as "1" until the box first changes.
                if (isChecked) {
                    mPrivacyFlag = "1";
                } else {
                    mPrivacyFlag = "0";
                }
            }
        });

        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field brings back the toolbar row and closes the emoji pager.
                // Returning false lets the field still handle the touch itself, such as placing
                // the cursor and opening the keyboard.
                mFaceContent.setVisibility(View.VISIBLE);
                if (vpFaceViewPager.isShown()) {
                    vpFaceViewPager.setVisibility(View.GONE);
                }
                return false;
            }
        });

        mEditText.setOnEditOptionLinstener(new CustomEditText.OnEditOptionLinstener() {

            @Override
            public void onPaste() {
                Logger.d(TAG, "onPaste");
            }

            @Override
            public void onCopy() {
                Logger.d(TAG, "onCopy");
            }
        });
        mLayout.setOnSoftKeyboardListener(new CustomRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onShown() {
                Logger.d(TAG, "onShown:");
                // The toolbar row follows the soft keyboard: it is shown when the keyboard opens
                // and hidden when it closes.
                if (!mFaceContent.isShown()) {
                    mFaceContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHidden() {
                Logger.d(TAG, "onHidden:");
                if (mFaceContent.isShown()) {
                    mFaceContent.setVisibility(View.GONE);
                }
            }
        });

        // One pager view per emoji page, indexed 0 to 3. Each reports taps back to onSelectedFace
        // through this activity.
        SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext,
                this, 0);
        SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext,
                this, 1);
        SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext,
                this, 2);
        SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext,
                this, 3);

        mViewArrayList.add(smileOneItem.mView);
        mViewArrayList.add(smileTwoItem.mView);
        mViewArrayList.add(smileThreeItem.mView);
        mViewArrayList.add(smileFourItem.mView);

        mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
        vpFaceViewPager.setAdapter(mFacePagerAdapter);
        vpFaceViewPager.setCurrentItem(0);
        mEditText.addTextChangedListener(textWatcher);

        mEditText.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnAlbum.setOnClickListener(this);
        btnAppLabel.setOnClickListener(this);
        btnFace.setOnClickListener(this);
        mTvNum.setOnClickListener(this);
        cbPublic.setOnClickListener(this);
        tvLinkDesc.setOnClickListener(this);
        tvTipLink.setOnClickListener(this);
        tvTipScreenshot.setOnClickListener(this);

        // Clears the camera and crop paths in the shared CameraEntity before a new capture path is
        // created, so results from an earlier session are not reused.
        FeedUtil.getCameraEntity().setCameraPath("");
        FeedUtil.getCameraEntity().setCutPath("");
        FeedUtil.CreateCameraPath(mContext);

        // Restores a draft into the widgets. This runs only when onNewIntent loaded one.
        if (dbParamFeedAdd != null) {

            if (!TextUtils.isEmpty(dbParamFeedAdd.content)) {
                // Stored content is plain text; FaceUtil.textAddFace turns it back into
                // displayable emoji spans.
                mEditText.setText(FaceUtil.textAddFace(mContext, dbParamFeedAdd.content));
            }

            // A link is restored only when both its description and URL are non-empty; otherwise
            // both keep their "" defaults.
            if (!TextUtils.isEmpty(dbParamFeedAdd.linkdesc)
                    && !TextUtils.isEmpty(dbParamFeedAdd.linkurl)) {
                mLinkDesc = dbParamFeedAdd.linkdesc;
                mLinkurl = dbParamFeedAdd.linkurl;
                tvLinkDesc.setText(mLinkDesc);
            }

            if (dbParamFeedAdd.files != null) {
                // buildFiles turns the stored file data back into File objects. These must be in
                // upLoadFiles before initViewContent builds one thumbnail per entry.
                ArrayList<File> mlist = (ArrayList<File>) DBParamFeedAdd.buildFiles(dbParamFeedAdd.files);
                if (mlist != null && mlist.size() > 0) {
                    upLoadFiles.addAll(mlist);
                }
            }
            // Any stored flag other than exactly "1", including null, restores as private.
            if (dbParamFeedAdd.privacy_flag != null && dbParamFeedAdd.privacy_flag.equals("1")) {
                cbPublic.setChecked(true);
            } else {
                cbPublic.setChecked(false);
            }

            // The app name is kept in mAppkey and shown as the label text.
            if (!TextUtils.isEmpty(dbParamFeedAdd.appkey)) {
                mAppkey = dbParamFeedAdd.appkey;
                tvAppLabel.setText(mAppkey);
            }

            if (!TextUtils.isEmpty(dbParamFeedAdd.appIcon)) {
                mAppIcon = dbParamFeedAdd.appIcon;
                BitmapLoader.getInstance(mContext).loadImageView(btnAppLabel, mAppIcon, R.drawable.ic_launcher, R.drawable.ic_launcher);
            }
            // Builds the thumbnail row from the restored files and may hide the add-photo button
            // if the row is already full.
            initViewContent();
        }
        initDialog();
    }

    // 获取事件的名称
    private String getActionName(int action) {
        String name = "";
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                name = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                name = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                name = "ACTION_MOVE";
                break;
            default:
                break;
        }
        return name;
    }

    private void initViewContent() {

        if (!TextUtils.isEmpty(dbParamFeedAdd.pics)) {
            // Keeps the draft's comma-separated picture ids, for example "a,b" becomes ["a","b"].
            // Nothing is added when pics is null or empty.
            picIdList.addAll(Arrays.asList(dbParamFeedAdd.pics.split(",")));
        }

        for (int i = 0; i < upLoadFiles.size(); i++) {
            String file = upLoadFiles.get(i).toString();
            // Adds thumbnails in upLoadFiles order, so view index i matches file index i. The
            // long-press delete depends on this.
            updateCameraView(file);
        }
        removeLastView();
    }

    public void initDialog() {
        String[] items = new String[]{getString(R.string.sys_album),
                getString(R.string.choose_photo_pic_tip),
                getString(R.string.cancel)};
        // Photo source picker: position 0 opens the gallery and 1 the camera, both through
        // FeedUtil. Results return in onActivityResult.
        chooseDialog = new SimpleListDialog(mContext, getString(R.string.choose_tip), items, new SimpleListDialog.IOnListItemClickListener() {

            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                switch (position) {
                    case 0://相册
                        FeedUtil.sendPick(mContext);
                        break;
                    case 1://拍照
                        FeedUtil.sendCamera(mContext);
                        break;
                    case 2://cancel
                        break;
                }
            }
        });

        String[] itemsExit = new String[]{getString(R.string.save),
                getString(R.string.no_save),
                getString(R.string.cancel)};
        exitDialg = new SimpleListDialog(mContext, getString(R.string.save_drafts_tip), itemsExit, new SimpleListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                switch (position) {
                    case 0://save
                        // Saving to a draft first removes any draft this screen was opened from
                        // (inside getParamFeedAddRecord), then stores the current fields. mContent
                        // was already refreshed by onBack, which is the only path that opens this
                        // dialog.
                        ParamFeedAdd param = getParamFeedAddRecord();
                        SendDynamicUtil.getInstance(mContext).saveFeedToDraft(0, false, param, dbParamFeedAdd, isFromDraft);
                        finish();
                        break;
                    case 1://no save
                        finish();
                        break;
                    case 2://cancel
                        dialog.dismiss();
                        break;
                    default:
                        // The list has exactly three items, so any other position means the dialog
                        // and this switch no longer match.
                        throw new IllegalArgumentException("position : " + position);
                }
            }
        });


        String[] appitems = new String[]{getString(R.string.replace),
                getString(R.string.delete),
                getString(R.string.cancel)};
        // Shown only when an app label is set. Replace reopens the game list; delete clears the
        // id, name and icon.
        appDialog = new SimpleListDialog(mContext, getString(R.string.choose_tip), appitems, new SimpleListDialog.IOnListItemClickListener() {

            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                switch (position) {
                    case 0://更换
                        GameListActivity.actionLaunch(mContext, GameListActivity.REQUESTCODE_CHOOSE);
                        break;
                    case 1://删除
                        mAppkey = null;
                        mAppid = null;
                        // Setting the icon to "" makes the label button open the game list
                        // directly on its next tap instead of this dialog.
                        mAppIcon = "";
                        tvAppLabel.setText(getResources().getString(R.string.add_game_label));
                        BitmapLoader.getInstance(mContext).loadImageView(btnAppLabel, mAppIcon, R.drawable.v2_feed_add_other, R.drawable.v2_feed_add_other);
                        break;
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Logger.d(TAG, "requestCode" + requestCode);
        // Photo results are handled only on RESULT_OK. The game and link results further down are
        // checked whatever the result code is.
        if (resultCode == RESULT_OK) {

            CameraEntity cameraEntity = FeedUtil.getCameraEntity();
            if (requestCode == FeedUtil.PHOTOHRAPH) {
                try {
                    imagePath = cameraEntity.getCameraPath();
                    // The camera path is passed through FeedUtil.getResizeImage, and only the path
                    // it returns is uploaded and shown.
                    imagePath = FeedUtil.getResizeImage(this, imagePath);
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The file and the thumbnail are both added only for a non-empty path
                        // (updateCameraView checks the same thing), which keeps upLoadFiles and
                        // the thumbnail row in step.
                        upLoadFiles.add(new File(imagePath));
                    }

                    updateCameraView(imagePath);
                    // Hides the add-photo button once the row reaches six thumbnails.
                    removeLastView();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == FeedUtil.PHOTOZOOM) {
                try {
                    imagePath = FeedUtil.getCropImageTruePath(this, data);
                    if (!TextUtils.isEmpty(imagePath)) {
                        upLoadFiles.add(new File(imagePath));
                    }
                    updateCameraView(imagePath);
                    removeLastView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (requestCode == FeedUtil.CROPRESOULT) {

                if (data != null) {
                    // For a crop result only imagePath is updated; no file or thumbnail is added
                    // on this path.
                    imagePath = FeedUtil.getCropImageTruePath(this, data);
                }

            }
        } else if (resultCode == RESULT_CANCELED) {

            if (requestCode == FeedUtil.CROPRESOULT) {
                imagePath = FeedUtil.getCropImageTruePath(this, data);
                imagePath = FeedUtil.getResizeImage(this, imagePath);
            }

        }
        // A game picked by name gives only a name. When no data comes back, the chosen AppKey is
        // taken from the shared application store under "appKey" instead.
        if (requestCode == GameListActivity.REQUESTCODE_CHOOSE) {
            if (data != null) {
                String gameName = data.getStringExtra("gameName");
                if (!TextUtils.isEmpty(gameName)) {
                    mAppkey = gameName;
                    // The literal four-character string "null" is non-empty, so a later tap on the
                    // label button opens the replace/delete dialog rather than the game list.
                    mAppIcon = "null";
                    tvAppLabel.setText(mAppkey);
                    BitmapLoader.getInstance(mContext).loadImageView(btnAppLabel, mAppIcon, R.drawable.ic_launcher, R.drawable.ic_launcher);
                }
            } else {
                AppKey appkey = (AppKey) IndexApplication.INSTANCE.removeData("appKey");
                if (appkey != null && appkey.appInfo != null) {
                    mAppid = appkey.appInfo.appid;
                    mAppkey = appkey.appInfo.appname;
                    tvAppLabel.setText(mAppkey);
                    mAppIcon = appkey.appInfo.appicon;
                    BitmapLoader.getInstance(mContext).loadImageView(btnAppLabel, mAppIcon, R.drawable.ic_launcher, R.drawable.ic_launcher);
                }
            }

        } else if (requestCode == SetUserNoteActivity.RESULT_LINK) {

            // Both extras are copied as given, so a missing extra sets that field to null.
            if (data != null) {
                String link = data.getStringExtra("link");
                String link_desc = data.getStringExtra("link_desc");
                mLinkurl = link;
                mLinkDesc = link_desc;
                tvLinkDesc.setText(mLinkDesc);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void removeLastView() {
        // Six thumbnails is the photo limit: at six or more, the add-photo button and its label
        // are hidden.
        if (mViewContent.getChildCount() >= 6) {
            btnAlbum.setVisibility(View.GONE);
            tvAddPhotoLabel.setVisibility(View.INVISIBLE);
        }
    }

    private void addLastView() {
        // Reverses removeLastView only at exactly five children. For example, deleting one of six
        // photos leaves five, and the add button returns.
        if (mViewContent.getChildCount() == 5) {
            btnAlbum.setVisibility(View.VISIBLE);
            tvAddPhotoLabel.setVisibility(View.VISIBLE);
        }
    }

    private void updateCameraView(String imagePath) {
        // Null or empty paths are ignored, so a failed pick adds no view.
        if (imagePath != null && !imagePath.equals("")) {
            ImageView iv = new ImageView(mContext);
            // The long-press listener lets the user delete this thumbnail along with its file.
            iv.setOnLongClickListener(longClickLinstener);
            // Each thumbnail is an 80×80 image with corners rounded by 8, spaced 10 px from the
            // one before it.
            Bitmap bitmap = FeedUtil.getImageThumbnail(imagePath, 80, 80);
            bitmap = BitmapUtil.createRoundBitmap(bitmap, 80, 80, 8, 8);
            iv.setImageBitmap(bitmap);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.leftMargin = 10;
            iv.setLayoutParams(param);
            mViewContent.addView(iv);
        }
    }

    private View.OnLongClickListener longClickLinstener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(final View v) {

            String[] items = new String[]{getString(R.string.ok),
                    getString(R.string.cancel)};

            SimpleListDialog dialog = new SimpleListDialog(mContext, getString(R.string.confirm_delete_pic), items,
                    new SimpleListDialog.IOnListItemClickListener() {

                        @Override
                        public void onListItemClick(ListDialog dialog, int position) {
                            dialog.dismiss();
                            switch (position) {
                                case 0:
                                    // Finds the pressed thumbnail's position by scanning every
                                    // child, then removes the file at that same index in
                                    // upLoadFiles. For example, deleting the second thumbnail
                                    // removes upLoadFiles.get(1).
                                    int index = -1;
                                    for (int i = 0; i < mViewContent.getChildCount(); i++) {
                                        if (mViewContent.getChildAt(i).equals(v)) {
                                            index = i;
                                        }
                                    }
                                    Logger.d(TAG, "index" + index);
                                    // -1 means the view is no longer in the row, so nothing is
                                    // removed.
                                    if (index != -1) {
                                        mViewContent.removeView(v);
                                        upLoadFiles.remove(index);
                                        addLastView();
                                    }
                                    break;
                            }
                        }
                    });
            dialog.show();
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                DeviceUtil.closeKeyboard(mContext, mEditText.getWindowToken());
                onBack();
                break;
            case R.id.btn_option:
                DeviceUtil.closeKeyboard(mContext, mEditText.getWindowToken());
                // Newlines become spaces after trimming, so "hi\n there" is sent as "hi  there". A
                // post needs either text or at least one thumbnail.
                mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
                int picNum = mViewContent.getChildCount();
                if (TextUtils.isEmpty(mContent) && picNum == 0) {
                    Messager.showToast(this, getResources().getString(R.string.no_null_content), Toast.LENGTH_SHORT);
                } else {
                    ParamFeedAdd param = getParamFeedAddRecord();
                    // Posts with photos go through the upload task. Text-only posts go through
                    // taskFeedDynamic with an id taken from the hash of a random UUID.
                    if (picNum != 0 && upLoadFiles.size() > 0) {
                        SendDynamicUtil.getInstance(mContext).taskFeedDynamicUpload(param, isFromDraft);
                    } else {
                        int id = UUID.randomUUID().toString().hashCode();
                        SendDynamicUtil.getInstance(mContext).taskFeedDynamic(id, param, isFromDraft);
                    }
                    // The activity closes at once; sending happens in SendDynamicUtil after this
                    // screen is gone.
                    finish();
                }
                break;
            case R.id.tv_related_link_desc:
                SetUserNoteActivity.actionLaunch(mContext, "", mLinkurl, mLinkDesc, SetUserNoteActivity.RESULT_LINK);
                break;
            case R.id.tv_num:
                // Tapping the counter clears the text. The toast appears only when there was
                // non-blank text to clear.
                mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
                if (!TextUtils.isEmpty(mContent)) {
                    mEditText.setText("");
                    Messager.showToast(mContext, getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.tv_tip_copy_link:
                GuideTipActivity.actionLaunch(mContext, 0);
                break;
            case R.id.iv_add_photo:
                chooseDialog.show();
                break;
            case R.id.tv_tip_screenshot:
                GuideTipActivity.actionLaunch(mContext, 1);
                break;
            case R.id.iv_add_label:
                // A non-empty icon means a label is set, so the tap offers replace or delete;
                // otherwise it goes straight to choosing a game.
                if (!TextUtils.isEmpty(mAppIcon)) {
                    appDialog.show();
                } else {
                    GameListActivity.actionLaunch(mContext, GameListActivity.REQUESTCODE_CHOOSE);
                }
                break;
            case R.id.iv_toolbar_emoji:
                // The keyboard is closed first so the emoji pager does not share the screen with
                // it; the tap then toggles the pager.
                DeviceUtil.closeKeyboard(this, mEditText.getWindowToken());
                if (vpFaceViewPager.isShown()) {
                    vpFaceViewPager.setVisibility(View.GONE);
                } else {
                    vpFaceViewPager.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_clear:
                mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
                if (!TextUtils.isEmpty(mContent)) {
                    mEditText.setText("");
                    Messager.showToast(mContext, getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private void onBack() {
        mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");

        // Leaves at once when there is no text and no photo. Otherwise the user chooses to save a
        // draft, discard, or stay.
        if (TextUtils.isEmpty(mContent) && upLoadFiles.size() <= 0) {
            finish();
        } else {
            exitDialg.show();
        }
    }

    private ParamFeedAdd getParamFeedAddRecord() {
        // 从草稿箱而来时先移除原草稿
        if (isFromDraft) {
            // Both sending and saving build their record here, so a screen opened from a draft
            // always removes the old draft before the new record is handed on.
            SendDynamicUtil.getInstance(mContext).taskDraftRemoveItem(dbParamFeedAdd, false);
        }

        ParamFeedAdd param = new ParamFeedAdd();
        param.content = mContent;
        param.appid = mAppid;
        param.appkey = mAppkey;
        param.appIcon = mAppIcon;
        param.privacy_flag = mPrivacyFlag;
        param.linkurl = mLinkurl;
        param.linkdesc = mLinkDesc;
        // The list itself is assigned, not a copy, so the record shares upLoadFiles with this
        // screen.
        param.files = upLoadFiles;
        return param;
    }


    /**
     * 表情点击
     */
    @Override
    public void onSelectedFace(int viewPosition, int position) {
        // Each emoji page holds 20 faces, and the index comes from the pager's current page, not
        // viewPosition. For example, page 1, position 3 inserts face 23, at the cursor.
        int page = vpFaceViewPager.getCurrentItem();
        mEditText.getText().insert(mEditText.getSelectionStart(), FeedUtil.getSpannableString(mContext, ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position], FeedUtil.mThumbIds[page * 20 + position].intValue()));
    }

    /**
     * 监听Back键按下事件
     * 注意:
     * 返回值表示:是否能完全处理该事件
     * 在此处返回false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open emoji pager. Only when the pager is hidden does it go
            // through onBack's exit check.
            if (vpFaceViewPager.isShown()) {
                vpFaceViewPager.setVisibility(View.GONE);
            } else {
                onBack();
            }
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here because the save and no-save branches call finish without dismissing the
        // exit dialog.
        if (exitDialg != null) {
            exitDialg.dismiss();
            exitDialg = null;
        }
        if (chooseDialog != null) {
            chooseDialog.dismiss();
            chooseDialog = null;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts UTF-8 bytes of the trimmed text, so a Chinese character counts as 3. For
            // example, "你好" shows "6/3000".
            String introStr = mEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(introStr)) {
                int strLength = 0;
                try {
                    strLength = introStr.getBytes("utf-8").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mTvNum.setText(strLength + "/3000");
                // Above Constants.MAX_DYNAMIC bytes the counter turns red, the warning appears,
                // and the send button stops taking clicks.
                if (strLength > Constants.MAX_DYNAMIC) {
                    tvExceedTip.setVisibility(View.VISIBLE);
                    mTvNum.setTextColor(getResources().getColor(R.color.RED));

                    btnSend.setClickable(false);
                    btnSend.setBackgroundResource(R.drawable.btn_send_select);
                } else {
                    tvExceedTip.setVisibility(View.GONE);
                    mTvNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));

                    btnSend.setClickable(true);
                    btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
                }
            } else {
                btnSend.setClickable(true);
                btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
                mTvNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
                mTvNum.setText("0/3000");
                tvExceedTip.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 通过手势检查下拉隐藏软键盘
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
            Logger.i(getClass().getName(), "onLongPress-----" + getActionName(e.getAction()));
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Logger.i(getClass().getName(), "onScroll-----" + getActionName(e2.getAction()) + ",(" + e1.getX() + "," + e1.getY() + ") ,(" + e2.getX() + "," + e2.getY() + ")");
            Logger.i(getClass().getName(), Math.abs(e1.getX() - e2.getX()) + "");
            Logger.i(getClass().getName(), Math.abs(e1.getY() - e2.getY()) + "");
            // A drag of more than 20 px across or more than 10 px down or up, measured from where
            // the gesture started, closes the soft keyboard.
            if (Math.abs(e1.getX() - e2.getX()) > 20
                    || Math.abs(e1.getY() - e2.getY()) > 10) {
                DeviceUtil.closeKeyboard(mContext, mEditText.getWindowToken());
            }
            // This return value goes to the detector only; dispatchTouchEvent ignores it, so
            // scrolling still reaches the views.
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
