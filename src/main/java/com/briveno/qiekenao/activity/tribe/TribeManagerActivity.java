/*
 * Shows a tribe (circle) profile screen whose bottom button, depending on the user's membership,
 * lets them leave, disband or apply to join. onCreate reads the Circle and request code from the
 * launching intent, binds the views, renders any circle that was passed in, then always re-fetches
 * it with CircleApi.info; the fetched circle replaces the field and is re-rendered by initView on
 * the UI thread. inTribeFlag, set in initView, is state shared by the button label, the confirm
 * dialog title and the server call the dialog's OK triggers. A successful leave or disband clears
 * local chat data, sets a result for the caller, broadcasts refresh actions and finishes.
 * onActivityResult handles returns from photo capture or crop, the member list and the declaration
 * editor.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.chat.ChatTribeActivity;
import com.briveno.qiekenao.activity.info.ModifyUserInfoActivity;
import com.briveno.qiekenao.support.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.support.api.DBCircleMessageApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.util.CameraEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.ListDialog;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.widget.SimpleListDialog;

import common.http.entry.Result;
import common.util.ICancelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TribeManagerActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = "TribeManagerActivity";
    /**
     * Public and static, so it holds the admin of whichever circle this screen rendered last,
     * across every instance; onCreate resets it to empty and initView sets it only when the circle
     * has an admin_user.
     */
    public static String adminUserId = "";
    public List<User> memberList;
    private Button btnBack, btnDismiss;
    private TextView tvTitle;
    private ImageView ivTribeIcon;
    private Button tvChangeIcon;
    private TextView tvGameName, tvTribeName, tvDeclaration, tvMember;
    private ImageView ivDescArrow, ivMemberArrow;
    private RelativeLayout rlTribeMember;
    private Circle circle;
    /**
     * Read from the intent extras in onNewIntent; only REQUESTCODE_CHAT changes anything here,
     * switching the title to the manager wording.
     */
    private int requestCode;
    private String description;
    private SimpleListDialog listDialog;
    /**
     * Callers pass one of these as the request code; REQUESTCODE_CHAT is also reused as the result
     * code set after a successful leave or disband.
     */
    public static final int REQUESTCODE_CHAT = 1000;// 从聊天界面跳转
    public static final int REQUESTCODE_PUBLIC_TRIBE = 1001;// 从广场小队界面跳转
    public static final int REQUESTCODE_FRIEND_TRIBE = 1002;// 从好友小队界面跳转
    public static final int REQUESTCODE_GAMECENTER_TRIBE = 1003;// 从游戏中心跳转
    /**
     * Used both as the "type" extra for ModifyUserInfoActivity and as the request code whose
     * result onActivityResult matches to update the declaration.
     */
    public static final int TRIBE_DECLARATION = 14;// 小队宣言

    /**
     * The context is cast to Activity for startActivityForResult, so passing any other Context
     * throws ClassCastException; requestCode goes both into the extras and to the activity
     * request.
     */
    public static void actionLaunch(Context context, Circle circle, int requestCode) {
        Intent i = new Intent(context, TribeManagerActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("circle", circle);
        b.putInt("requestCode", requestCode);
        i.putExtras(b);
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Called directly before anything else so circle and requestCode are populated before the
        // title is chosen and before taskGetCircleInfo reads circle.circleid.
        onNewIntent(getIntent());

        setContentView(R.layout.activity_tribe_manager);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        ivTribeIcon = (ImageView) findViewById(R.id.iv_tribe_icon);
        ivDescArrow = (ImageView) findViewById(R.id.iv_desc_arrow);
        ivTribeIcon = (ImageView) findViewById(R.id.iv_tribe_icon);
        tvChangeIcon = (Button) findViewById(R.id.tv_change_icon);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        tvTribeName = (TextView) findViewById(R.id.tv_tribe_name);
        tvDeclaration = (TextView) findViewById(R.id.tv_declaration);
        tvMember = (TextView) findViewById(R.id.tv_num);
        rlTribeMember = (RelativeLayout) findViewById(R.id.rl_tribe_member);
        btnDismiss = (Button) findViewById(R.id.btn_dismiss);

        findViewById(R.id.btn_option).setVisibility(View.GONE);
        // Cleared so an admin id from a previously shown circle is not kept when the new circle
        // has no admin_user.
        adminUserId="";

        if (requestCode == REQUESTCODE_CHAT) {
            tvTitle.setText(getResources().getString(R.string.tribe_manager));
        } else {
            tvTitle.setText(getResources().getString(R.string.tribe_intro));
        }

        memberList = new ArrayList<User>();

        btnBack.setOnClickListener(this);
        btnDismiss.setOnClickListener(this);
        tvChangeIcon.setOnClickListener(this);
        tvDeclaration.setOnClickListener(this);
        rlTribeMember.setOnClickListener(this);

        tvChangeIcon.setVisibility(View.GONE);

        // Position 0 is OK and position 1 is Cancel; the listener below acts only on position 0.
        String[] items = new String[]{
                getString(R.string.ok), getString(R.string.cancel),
        };
        listDialog = new SimpleListDialog(mContext, items, new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                // The action is picked from inTribeFlag at click time: 1 leaves, 2 disbands, 3
                // applies to join, matching the title onClick set before showing the dialog.
                if (0 == position) {
                    if (inTribeFlag == 1){
                        quitCircle(circle.circleid);
                    } else if (inTribeFlag == 2){
                        dismissCircle(circle.circleid);
                    }else if (inTribeFlag == 3){
                        applyJoinCircle(circle.circleid);
                    }
                }
            }
        });

        // initView reads circle.appinfo.appkey, so a passed circle without appinfo is not rendered
        // and the screen waits for the fetched circle.
        if (circle != null && circle.appinfo != null) {
            initView(circle);
        }

        // Runs on every creation, so the screen ends up showing the server's current data even
        // when the caller passed a circle.
        taskGetCircleInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            circle = (Circle) bundle.getSerializable("circle");
            requestCode = bundle.getInt("requestCode");
        }
    }

    /**
     * Set from circle.member_flag in initView; any value other than 1 or 2 is normalized to 3, so
     * the button and dialog always have one of three roles.
     */
    private int inTribeFlag;// 当前是否存在这个小队: 1是已加入小队，2是我创建的小队，3是没加入小队

    private void initView(Circle circle) {
        // 加载小队头像
        if (!TextUtils.isEmpty(circle.icon)) {
            if (circle.icon.contains("small")) {
                circle.icon = circle.icon.replaceFirst("small", "big");
            }
            BitmapLoader.getInstance(mContext).loadImageView(ivTribeIcon, circle.icon,
                    R.drawable.default_user_icon, R.drawable.default_user_icon);
        }
        // 加载游戏名称
        String gameName = circle.appinfo.appkey;
        if (TextUtils.isEmpty(gameName)) {
            tvGameName.setText("");
        } else {
            tvGameName.setText(gameName);
        }

        tvTribeName.setText(circle.circlename);
        description = circle.description;
        // The literal text "null" from the server is treated the same as a missing declaration and
        // shown blank.
        if (TextUtils.isEmpty(description) || description.equals("null")) {
            tvDeclaration.setText("");
        } else {
            tvDeclaration.setText(description);
        }

        tvMember.setVisibility(View.VISIBLE);
        tvMember.setText(circle.membercnt);
        // Integer.parseInt throws NumberFormatException when member_flag is null or not numeric,
        // so the flag must arrive as a numeric string.
        inTribeFlag = Integer.parseInt(circle.member_flag);
        if (circle.admin_user != null) {
            adminUserId = circle.admin_user.userid;
        }
        if (inTribeFlag == 1) {
            btnDismiss.setVisibility(View.VISIBLE);
            btnDismiss.setText(getResources().getString(R.string.exit));
            btnDismiss.setBackgroundResource(R.drawable.btn_red_rect_selector);
        } else if (inTribeFlag == 2) {
            // Only the creator sees the declaration arrow, matching onClick, which opens the
            // editor only when inTribeFlag is 2.
            ivDescArrow.setVisibility(View.VISIBLE);
            btnDismiss.setVisibility(View.VISIBLE);
            btnDismiss.setText(getResources().getString(R.string.dismiss));
            btnDismiss.setBackgroundResource(R.drawable.btn_red_rect_selector);
        } else {
            // Any unknown flag becomes 3 so the green "apply to join" button and the join action
            // apply.
            inTribeFlag = 3;
            btnDismiss.setVisibility(View.VISIBLE);
            btnDismiss.setText(getResources().getString(R.string.apply_join));
            btnDismiss.setBackgroundResource(R.drawable.btn_green_rect_selector);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // 修改小队公告
            case R.id.tv_declaration:
                // Only the creator can edit; the current description is passed as "content", and
                // the edited text comes back as "desc" under request code TRIBE_DECLARATION.
                if (inTribeFlag == 2) {
                    Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
                    intent.putExtra("type", TRIBE_DECLARATION);
                    if (circle != null) {
                        intent.putExtra("circleid", circle.circleid);
                    }
                    intent.putExtra("content", description);
                    startActivityForResult(intent, TRIBE_DECLARATION);
                }
                break;
            // 点击小队成员
            case R.id.rl_tribe_member:
                // The member list opens only once a circle with an admin_user has been loaded;
                // REQUEST_MEMBER lets onActivityResult recognise the return and reload the circle.
                if (circle.admin_user != null) {
                    TribeMemberActivity.actionLaunch(mContext, circle.circleid, inTribeFlag, TribeMemberActivity.REQUEST_MEMBER);
                }
                break;
            // 选择解散、退出或申请
            case R.id.btn_dismiss:
                // The same dialog is reused for all three roles; only its title changes here, and
                // its OK handler reads inTribeFlag again to choose the call.
                if (inTribeFlag == 1){
                    listDialog.getTitleView().setText(getString(R.string.confirm_exit));
                    listDialog.show();
                }else if (inTribeFlag == 2){
                    listDialog.getTitleView().setText(getString(R.string.confirm_disbanded));
                    listDialog.show();
                }else if (inTribeFlag == 3){
                    listDialog.getTitleView().setText(getString(R.string.apply_join));
                    listDialog.show();
                }
                break;
            default:
                break;
        }
    }

    // 解散小队
    public void dismissCircle(String id) {
        // Each of the three callbacks hides the progress dialog before doing anything else, so it
        // is never left showing.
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
                // Sets result code REQUESTCODE_CHAT with flag "dismiss" before finish so the
                // calling screen receives it.
                setResult(REQUESTCODE_CHAT, intent);
                // Uses the circle field (the latest fetched circle) rather than the id argument to
                // clear local messages.
                clearMessageForUser(circle.circleid);
                Intent i = new Intent("refresh_mytribe");
                sendBroadcast(i);
                finish();
            }

            @Override
            public void onException(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 申请加入小队
    public void applyJoinCircle(String id) {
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
                // Joining sets no activity result; other screens are told through the
                // "refresh_recommend_circle" broadcast instead.
                Intent intent = new Intent("refresh_recommend_circle");
                mContext.sendBroadcast(intent);
                finish();
            }

            @Override
            public void onException(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 退出小队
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
                Toast.makeText(mContext, getResources().getString(R.string.circle_quit), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, ChatTribeActivity.class);
                intent.putExtra("flag", "quit");
                setResult(REQUESTCODE_CHAT, intent);
                clearMessageForUser(circle.circleid);
                // Only the leave path cancels the circle's notification; disbanding does not call
                // it.
                dismissNotification();
                Intent i = new Intent("refresh_mytribe");
                sendBroadcast(i);
                finish();
            }

            @Override
            public void onException(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 清空单个群组消息
     */
    private void clearMessageForUser(String circleid) {
        // 小队消息
        DBChatRoomMessageApi.getInstance().clearChatRoomMessageForUser(Users.getUserid(mContext), circleid,
                "",new IDBCallback<Void>() {
                    @Override
                    public void exception(Exception e, ICancelable... cancelables) {
                    }

                    @Override
                    public void canceled() {
                    }

                    @Override
                    public void success(Void callback, ICancelable... cancelables) {
                        // The last-message refresh broadcast is sent only after the chat-room
                        // messages are cleared; failure and cancel are ignored silently.
                        sendBroadcast();
                    }
                });
        // 小队中的系统消息
        DBCircleMessageApi.getInstance().updateStatusFromUnreadToRead(Users.getUserid(mContext), circleid, new IDBCallback<Integer>() {
            @Override
            public void exception(Exception e, ICancelable... cancelables) {
            }

            @Override
            public void canceled() {
            }

            // The count returned by marking system messages read is not used, and errors are
            // ignored.
            @Override
            public void success(Integer callback, ICancelable... cancelables) {
            }
        });

    }

    /**
     * A no-argument private overload, distinct from Context.sendBroadcast(Intent); it posts to the
     * UI thread because it is called from a database callback.
     */
    private void sendBroadcast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // A circle with typeid 2 refreshes the pk last-message list; every other type
                // refreshes the circle last-message list.
                if (circle.typeid == 2) {
                    intent = new Intent("refresh_pk_lastmessage");
                } else {
                    intent = new Intent("refresh_circle_lastmessage");
                }
                sendBroadcast(intent);
            }
        });
    }
    private void dismissNotification() {
        // The notification id is the numeric circle id, e.g. "1234" becomes 1234; Integer.valueOf
        // throws NumberFormatException if circleid is not numeric.
        MessageNotification.cancelNotification(Integer.valueOf(circle.circleid));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful camera, gallery or crop results update the
        // icon.
        if (resultCode == Activity.RESULT_OK) {
            // Holds the file path the camera capture was written to, read only by the photograph
            // branch below.
            CameraEntity cameraEntity = FeedUtil.getCameraEntity();
            String imagePath;
            // After a camera capture the image is sent to crop; if starting the crop throws, the
            // uncropped capture path is shown instead.
            if (requestCode == FeedUtil.PHOTOHRAPH) {
                try {
                    FeedUtil.startPhotoZoom(this, Uri.fromFile(new File(cameraEntity.getCameraPath())), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    imagePath = cameraEntity.getCameraPath();//获取图片存储的路径
                    updateCameraView(imagePath);
                }
            }

            // A gallery pick is also sent to crop, falling back to the path resolved from the
            // returned data if starting the crop fails.
            if (requestCode == FeedUtil.PHOTOZOOM) {
                try {
                    FeedUtil.startPhotoZoom(this, data.getData(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    imagePath = FeedUtil.getCropImageTruePath(this, data);
                    updateCameraView(imagePath);
                }
            }

            // The crop result's path is resolved from the returned data and shown in the icon
            // view, with an empty path producing a failure toast.
            if (requestCode == FeedUtil.CROPRESOULT && data != null) {
                String imagePath1 = FeedUtil.getCropImageTruePath(this, data);
                updateCameraView(imagePath1);
            }
        }

        // 从小队成员列表界面返回，重新查询小队信息
        if (requestCode == TribeMemberActivity.REQUEST_MEMBER && data != null) {
            data.getIntExtra("number", 1);
            // Membership may have changed in the member list, so the circle is fetched again and
            // re-rendered.
            taskGetCircleInfo();
        }
        if(requestCode == TRIBE_DECLARATION && data != null){
            // Caches the new text so the next edit opens the editor with it as "content".
            description = data.getStringExtra("desc");
            tvDeclaration.setText(description);
        }
        // Called last, after this screen's own request codes are handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateCameraView(String imagePath) {
        // A null or empty path means no image could be resolved, so a failure toast is shown and
        // the icon is left unchanged.
        if (imagePath == null || imagePath.equals("")) {
            Messager.showToast(TribeManagerActivity.this,getResources().getString(R.string.send_image_fail),Toast.LENGTH_SHORT);
        } else {
            setImage(imagePath);

            new File(imagePath);
        }
    }

    /**
     * Uses default_image as placeholder and error image, unlike the default_user_icon used when
     * rendering the circle's icon.
     */
    public void setImage(String imagePath) {
        BitmapLoader.getInstance(mContext).loadImageView(ivTribeIcon, imagePath,
                R.drawable.default_image, R.drawable.default_image);
    }

    // 查询小队信息
    public void taskGetCircleInfo() {
        // circle must be non-null here; the callbacks hide the progress dialog even though this
        // method does not show it, which also covers calls made while a dialog is up.
        CircleApi.getInstance(mContext).info(circle.circleid, new ResultCallback<Circle>() {
            @Override
            public void onEntityError(Result<Circle> result) {
                isShowDialog(false);
                Messager.showToast(mContext, result.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Circle> result) {
                isShowDialog(false);
                // The circle field is replaced only when data is present, so a successful but
                // empty response keeps the current view.
                if (result != null && result.data != null) {
                    circle = result.data;
                    refreshCircleManagerUI(circle);
                }
            }

            @Override
            public void onException(Result<Circle> e) {
                isShowDialog(false);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Posts initView to the UI thread so views are only touched there, whatever thread delivers
     * the API callback.
     */
    public void refreshCircleManagerUI(final Circle circle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView(circle);
            }
        });
    }
}
