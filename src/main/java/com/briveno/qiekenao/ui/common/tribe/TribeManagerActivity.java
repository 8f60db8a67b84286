/*
 * Shows a circle's icon, name, forum name, admin nickname, member count, description and up to
 * four member avatars, with one action button that quits, disbands or applies to join depending on
 * the member flag. actionLaunch packs the circle and request code into the intent, and onCreate
 * reads them through onNewIntent, binds the views and, if a circle arrived, fetches fresh info
 * whose success callback replaces mCircle and calls initView. The action button opens a shared
 * confirm dialog, and its first item runs the matching CircleApi call. After a quit or disband
 * succeeds, the screen sets a result, clears local messages, broadcasts refresh intents, notifies
 * the static listener and finishes. Results from the member list and the description editor update
 * the shown views in onActivityResult.
 */
package com.briveno.qiekenao.ui.common.tribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBCircleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.chat.ChatTribeActivity;
import com.briveno.qiekenao.ui.common.set.ModifyUserInfoActivity;
import com.briveno.qiekenao.ui.game.forum.CircleFragment;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.Result;
import common.util.ICancelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 部落管理
 */
public class TribeManagerActivity extends BaseFlingBackActivity implements View.OnClickListener {
    public static final String TAG = TribeManagerActivity.class.getSimpleName();
    /**
     * Readable from any class, and holds the admin of the most recently loaded circle. onCreate
     * resets it to empty, and it is filled only when a fetched circle has an admin user.
     */
    public static String adminUserId = "";

    private TextView tvTitle;
    private Button btnBack, btnOption;
    private RelativeLayout rlDesc, rlTribeMember;
    private ImageView ivTribeIcon, ivDescArrow;
    private TextView tvTribeName, tvGameName, tvTribeAdmin, tvDesc, tvTribeMember;
    private Button btnDismiss;
    private Circle mCircle;
    /**
     * Parsed from the circle's member_flag. 1 selects quit, and 2 selects disband and allows
     * editing the description. Any other value is stored as 3 and selects join. It stays 0 until a
     * fetch succeeds, so the action button does nothing before then.
     */
    private int inTribeFlag;
    /**
     * Sent to the description editor as "content" and replaced by that editor's "desc" result.
     */
    private String mDescription;
    SwipeRefreshLayout mPullToRefreshLayout;
    public List<User> memberList;

    /**
     * One confirm dialog serves all three actions. onClick sets its title before showing it, and
     * its item listener reads inTribeFlag again when an item is tapped.
     */
    private SimpleListDialog listDialog;
    /**
     * Comes from the launch intent. REQUESTCODE_CHAT selects the manager title, and any other
     * value, including 0 when it is absent, selects the intro title.
     */
    private int requestCode;

    /**
     * Result code set on a plain back, with no data intent.
     */
    public static final int FRIEND_RESULT_CODE = 1008;
    /**
     * Also used as the result code after a successful quit or disband, together with a "flag"
     * extra.
     */
    public static final int REQUESTCODE_CHAT = 1000;
    public static final int REQUESTCODE_PUBLIC_TRIBE = 1001;
    public static final int REQUESTCODE_FRIEND_TRIBE = 1002;
    public static final int REQUESTCODE_GAMECENTER_TRIBE = 1003;
    /**
     * Used both as the "type" extra for the editor and as the request code under which its result
     * returns.
     */
    public static final int TRIBE_DECLARATION = 14;

    /**
     * Clears any listener left by an earlier launch, so onBack and the success paths call nothing
     * stale. context must be an Activity because of the cast, and the result returns to it under
     * requestCode.
     */
    public static void actionLaunch(Context context, Circle circle, int requestCode) {
        mCircleListener = null;
        Intent i = new Intent(context, TribeManagerActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("circle", circle);
        b.putInt("requestCode", requestCode);
        i.putExtras(b);
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    /**
     * Static, so one value is shared by every instance until cleared.
     */
    private static CircleFragment.IZOnRefreshCircleListener mCircleListener;

    public static void actionLaunch(Context context, Circle circle, int requestCode,
                                    CircleFragment.IZOnRefreshCircleListener circleListener) {
        // The listener is static because an intent can't carry it. A launch through the
        // three-argument overload clears it, and so does this screen when it finishes.
        mCircleListener = circleListener;
        Intent i = new Intent(context, TribeManagerActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("circle", circle);
        b.putInt("requestCode", requestCode);
        i.putExtras(b);
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called directly, before the views are bound, so mCircle and requestCode are loaded
        // before the title choice and the fetch below use them.
        onNewIntent(getIntent());
        setContentView(R.layout.activity_tribe_manager);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnOption = (Button) findViewById(R.id.btn_option);
        rlDesc = (RelativeLayout) findViewById(R.id.rl_desc);
        rlTribeMember = (RelativeLayout) findViewById(R.id.rl_tribe_member);

        ivTribeIcon = (ImageView) findViewById(R.id.iv_tribe_icon);
        tvTribeName = (TextView) findViewById(R.id.tv_tribe_name);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        tvTribeAdmin = (TextView) findViewById(R.id.iv_group_admin);
        tvDesc = (TextView) findViewById(R.id.tv_declaration);
        tvTribeMember = (TextView) findViewById(R.id.tv_tribe_member);
        btnDismiss = (Button) findViewById(R.id.btn_dismiss);
        ivDescArrow = (ImageView) findViewById(R.id.iv_desc_arrow);
        ll_member_contentview = (LinearLayout) findViewById(R.id.ll_member_contentview);

        mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);


        // INVISIBLE keeps the option button's layout space. The name stays hidden until initView
        // shows it with fetched data.
        btnOption.setVisibility(View.INVISIBLE);
        tvTribeName.setVisibility(View.GONE);

        mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture only stops the spinner and never refetches. The spinner shows
                // real progress only for the initial fetch started at the end of onCreate.
                mPullToRefreshLayout.setRefreshing(false);
            }
        });

        // Reset so the admin of a previously shown circle is not readable while this circle's
        // fetch is still pending.
        adminUserId = "";

        if (requestCode == REQUESTCODE_CHAT) {
            tvTitle.setText(getResources().getString(R.string.tribe_manager));
        } else {
            tvTitle.setText(getResources().getString(R.string.tribe_intro));
        }

        memberList = new ArrayList<User>();
        btnBack.setOnClickListener(this);
        btnDismiss.setOnClickListener(this);
        rlDesc.setOnClickListener(this);
        rlTribeMember.setOnClickListener(this);
        ll_member_contentview.setOnClickListener(this);
        String[] items = {getString(R.string.ok), getString(R.string.cancel)};
        listDialog = new SimpleListDialog(mContext, items, new ListDialog.IOnListItemClickListener() {

            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                // Position 0 is the "ok" item. "cancel" only dismisses the dialog.
                if (position == 0) {
                    if (inTribeFlag == 1) {
                        quitCircle(mCircle.circleid);
                    } else if (inTribeFlag == 2) {
                        dismissCircle(mCircle.circleid);
                    } else if (inTribeFlag == 3) {
                        applyJoinCircle(mCircle.circleid);
                    }
                }
            }
        });
        // With no circle in the intent nothing is fetched, the views keep their layout defaults
        // and inTribeFlag stays 0.
        if (mCircle != null) {
            mPullToRefreshLayout.setRefreshing(true);
            taskGetCircleInfo();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Without extras, mCircle and requestCode keep their current values, which are null and 0
        // on first creation.
        if (bundle != null) {
            mCircle = (Circle) bundle.getSerializable("circle");
            requestCode = bundle.getInt("requestCode");
        }
    }

    /**
     * Fills every header view from the fetched circle and decides which action the button offers.
     * Called only after a successful fetch.
     */
    private void initView(Circle circle) {
        if (circle != null) {
            String smallicon = circle.icon;
            // Swaps the first "small" in the icon URL for "big", so ".../small/a.png" becomes
            // ".../big/a.png". The result is written back into the circle.
            if(!TextUtils.isEmpty(smallicon) && smallicon.contains("small")) {
                smallicon = smallicon.replaceFirst("small", "big");
                circle.icon = smallicon;
            }
            BitmapLoader.getInstance(mContext, R.drawable.default_tribe_icon, R.drawable.default_tribe_icon)
                    .loadImageView(ivTribeIcon, circle.icon);
            tvTribeName.setVisibility(View.VISIBLE);
            tvTribeName.setText(circle.circlename);
            if (circle.foruminfo != null) {
                tvGameName.setText(circle.foruminfo.name);
            }
            if (circle.admin_user != null) {
                tvTribeAdmin.setText(circle.admin_user.nickname);
            }
            tvTribeMember.setVisibility(View.VISIBLE);
            tvTribeMember.setText(circle.membercnt);

            mDescription = circle.description;
            if (TextUtils.isEmpty(mDescription)) {
                tvDesc.setText("");
            } else {
                tvDesc.setText(mDescription);
            }
            // member_flag must hold an integer string, since the value is parsed directly.
            inTribeFlag = Integer.parseInt(circle.member_flag);

            if(circle.admin_user != null) {
                adminUserId = circle.admin_user.userid;
            }

            btnDismiss.setVisibility(View.VISIBLE);
            if (inTribeFlag == 1) {
                btnDismiss.setText(getResources().getString(R.string.exit));
                btnDismiss.setBackgroundResource(R.drawable.btn_red_rect_selector);
                ivDescArrow.setVisibility(View.GONE);
            } else if (inTribeFlag == 2) {
                btnDismiss.setText(getResources().getString(R.string.dismiss));
                btnDismiss.setBackgroundResource(R.drawable.btn_red_rect_selector);
                ivDescArrow.setVisibility(View.VISIBLE);
            } else {
                // Any flag other than 1 or 2, for example 0, is normalized to 3, so the dialog and
                // button later dispatch to applyJoinCircle.
                inTribeFlag = 3;
                btnDismiss.setText(getResources().getString(R.string.apply_join));
                btnDismiss.setBackgroundResource(R.drawable.btn_green_rect_selector);
                ivDescArrow.setVisibility(View.GONE);
            }
            // The avatar row is rebuilt only for a non-empty member list, so an empty or null list
            // leaves the previous avatars in place.
            if (circle.members != null && circle.members.size() > 0) {
                initViewContent(circle.members);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through onBack, so it sets the same result and fires the same
        // listener callback as the back button.
        onBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when the screen is really finishing, not when it is destroyed for
        // recreation, so a recreated instance still has the listener.
        if (isFinishing()) {
            mCircleListener = null;
        }
    }

    private void onBack() {
        setResult(FRIEND_RESULT_CODE);
        if (mCircleListener != null) {
            mCircleListener.onRefreshCircle();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBack();
                break;
            case R.id.rl_desc:
                // Only the admin (flag 2) can open the description editor, which matches the arrow
                // shown only for that flag.
                if (inTribeFlag == 2) {
                    Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
                    intent.putExtra("type", TRIBE_DECLARATION);
                    if(mCircle != null) {
                        intent.putExtra("circleid", mCircle.circleid);
                    }
                    intent.putExtra("content", mDescription);
                    startActivityForResult(intent, TRIBE_DECLARATION);
                }
                break;
            case R.id.rl_tribe_member:
                // Needs a non-null mCircle. Members open only once the circle has an admin user,
                // which in practice means the fetch has filled it. Their result returns under
                // request code REQUEST_MEMBER.
                if(mCircle.admin_user != null) {
                    TribeMemberActivity.actionLaunch(mContext, mCircle.circleid, inTribeFlag, TribeMemberActivity.REQUEST_MEMBER);
                }
                break;
            case R.id.btn_dismiss:
                // Only the title changes per action. The shared dialog's listener picks the
                // operation from inTribeFlag when "ok" is tapped.
                if (inTribeFlag == 1) {
                    listDialog.getTitleView().setText(getString(R.string.confirm_exit));
                    listDialog.show();
                } else if (inTribeFlag == 2) {
                    listDialog.getTitleView().setText(getString(R.string.confirm_disbanded));
                    listDialog.show();
                } else if (inTribeFlag == 3) {
                    listDialog.getTitleView().setText(getString(R.string.apply_join));
                    listDialog.show();
                }
                break;
        }
    }

    /**
     * Shows a progress dialog that each of the three callbacks hides. On server error the
     * error_msg is toasted, and the "" prefix turns a null message into the text "null". Unlike
     * quitCircle, success does not cancel a notification.
     */
    public void dismissCircle(String id) {
        isShowDialog(true);
        CircleApi.getInstance(mContext).del(id, new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.circle_dismiss), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, ChatTribeActivity.class);
                intent.putExtra("flag", "dismiss");
                setResult(REQUESTCODE_CHAT, intent);
                // Uses mCircle.circleid rather than the id parameter, so both must name the same
                // circle.
                clearMessageForUser(mCircle.circleid);
                // "refresh_List" is sent right away. The "refresh_circle_message" broadcast
                // follows only after the local chat-room clear succeeds.
                Intent i = new Intent("refresh_List");
                sendBroadcast(i);
                if (mCircleListener != null) {
                    mCircleListener.onRefreshCircle();
                }
                finish();
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error)
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 申请加入部落
    public void applyJoinCircle(String id) {
        // On success the screen only toasts and finishes. It sets no result, sends no broadcast
        // and does not call the circle listener.
        isShowDialog(true);
        CircleApi.getInstance(mContext).join(id, new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.apply_joined), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as dismissCircle, with result flag "quit", plus cancelling the circle's
     * notification before the broadcasts.
     */
    public void quitCircle(String id) {
        isShowDialog(true);
        CircleApi.getInstance(mContext).quit(id, new ResultCallback<Void>() {
            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                Toast tst = Toast.makeText(mContext, getResources().getString(R.string.circle_quit), Toast.LENGTH_SHORT);
                tst.show();
                Intent intent = new Intent(mContext, ChatTribeActivity.class);
                intent.putExtra("flag", "quit");
                setResult(REQUESTCODE_CHAT, intent);
                clearMessageForUser(mCircle.circleid);
                dismissNotification();
                Intent i = new Intent("refresh_List");
                sendBroadcast(i);
                if (mCircleListener != null) {
                    mCircleListener.onRefreshCircle();
                }
                finish();
            }

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts two independent asynchronous database updates for the current user and this circle,
     * with no order between them. Errors and cancellations are ignored. UserHelper.mUser must be
     * non-null.
     */
    private void clearMessageForUser(String circleid) {
        DBChatRoomMessageApi.getInstance().clearChatRoomMessageForUser(
                UserHelper.mUser.userid, circleid, "", new IDBCallback<Void>() {

                    @Override
                    public void exception(Exception e, ICancelable... cancelables) {
                    }

                    @Override
                    public void canceled() {
                    }

                    @Override
                    public void success(Void callback, ICancelable... cancelables) {
                        // Calls the no-argument helper below, which posts to the UI thread, so the
                        // broadcast works on whatever thread the database callback uses.
                        sendBroadcast();
                    }
                });
        DBCircleMessageApi.getInstance().updateStatusFromUnreadToRead(UserHelper.mUser.userid,
                circleid, new IDBCallback<Integer>() {

                    @Override
                    public void exception(Exception e, ICancelable... cancelables) {
                    }

                    @Override
                    public void canceled() {
                    }

                    @Override
                    public void success(Integer callback, ICancelable... cancelables) {
                    }
                });
    }

    /**
     * Overloads Context.sendBroadcast(Intent). The inner call has an Intent argument, so it
     * resolves to the framework method and not back to this helper.
     */
    private void sendBroadcast() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent("refresh_circle_message");
                sendBroadcast(intent);
            }
        });
    }

    private void dismissNotification() {
        // The circle id doubles as the notification id, so circleid must be a decimal integer
        // string.
        MessageNotification.cancelNotification(Integer.valueOf(mCircle.circleid));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo branches run only on RESULT_OK. The member and description branches below run
        // for any result code as long as data is non-null.
        if (resultCode == Activity.RESULT_OK) {
            CameraEntity cameraEntity = FeedUtil.getCameraEntity();
            // A camera capture goes on to cropping. If starting the crop throws, the uncropped
            // camera file is shown instead.
            if (requestCode == FeedUtil.PHOTOHRAPH) {
                try {
                    FeedUtil.startPhotoZoom(this, Uri.fromFile(new File(cameraEntity.getCameraPath())), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    String imagePath = cameraEntity.getCameraPath();
                    updateCameraView(imagePath);
                }
            }
            // A gallery pick also goes on to cropping, and falls back to the picked image's
            // resolved path on failure.
            if (requestCode == FeedUtil.PHOTOZOOM) {
                try {
                    FeedUtil.startPhotoZoom(this, data.getData(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    String imagePath = FeedUtil.getCropImageTruePath(this, data);
                    updateCameraView(imagePath);
                }
            }
            // A cropped image is shown in the tribe icon view only, and nothing in this screen
            // sends it to the server.
            if (requestCode == FeedUtil.CROPRESOULT && data != null) {
                String imagePath = FeedUtil.getCropImageTruePath(this, data);
                updateCameraView(imagePath);
            }
        }

        //成员列表回调
        if (requestCode == TribeMemberActivity.REQUEST_MEMBER && data != null) {
            // The member screen returns the whole list. Its size becomes the count text, so 7
            // members show "7", while at most four avatars are drawn.
            List<User> list = (List<User>) data.getSerializableExtra("member");
            if (list != null) {
                tvTribeMember.setText(new StringBuilder().append(list.size()).toString());
                initViewContent(list);
            }

        }
        if (requestCode == TRIBE_DECLARATION && data != null) {
            mDescription = data.getStringExtra("desc");
            tvDesc.setText(mDescription);
        }

        // The superclass handler runs after this screen has applied its own results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateCameraView(String imagePath) {
        // A null or empty path shows a failure toast and leaves the current icon.
        if (imagePath == null || imagePath.equals("")) {
            MessageToast.showToast(getResources().getString(R.string.send_image_fail),
                    Toast.LENGTH_SHORT);
            return;
        }
        setImage(imagePath);
    }

    public void setImage(String imagePath) {
        BitmapLoader.getInstance(mContext, R.drawable.default_tribe_icon, R.drawable.default_tribe_icon)
                .loadImageView(ivTribeIcon, imagePath);
    }

    /**
     * Requires a non-null mCircle. Every callback stops the spinner, and a success without data
     * leaves the screen unchanged.
     */
    public void taskGetCircleInfo() {
        CircleApi.getInstance(mContext).info(mCircle.circleid, new ResultCallback<Circle>() {
            @Override
            public void onEntityError(Result<Circle> entity) {
                mPullToRefreshLayout.setRefreshing(false);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Circle> entity) {
                mPullToRefreshLayout.setRefreshing(false);
                if (entity.data != null) {
                    // Replaces the launch copy with the server's circle, so later actions use its
                    // flag, admin and member list.
                    mCircle = entity.data;
                    initView(mCircle);
                }
            }

            @Override
            public void onException(Result<Circle> e) {
                mPullToRefreshLayout.setRefreshing(false);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private LinearLayout ll_member_contentview;

    /**
     * Clears the row and then adds one avatar per member up to four. For example, 10 members give
     * 4 avatars and 2 members give 2.
     */
    private void initViewContent(List<User> member) {
        ll_member_contentview.removeAllViews();
        int count;
        if (member.size() > 4) {
            count = 4;
        } else {
            count = member.size();
        }
        for (int i = 0; i < count; i++) {
            User item = member.get(i);
            ImageView image = new ImageView(mContext);
            // The size and margin are raw pixels, not dp, so the avatars look smaller on denser
            // screens.
            LinearLayout.LayoutParams iv_param = new LinearLayout.LayoutParams(60, 60);
            iv_param.setMargins(5, 0, 0, 0);
            image.setLayoutParams(iv_param);
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                    .loadImageView(image, item.avatar);
            ll_member_contentview.addView(image);
        }
    }
}
