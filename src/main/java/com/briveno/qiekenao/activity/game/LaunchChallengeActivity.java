/*
 * Builds a challenge against another user for one game and sends it. The other user and the game
 * arrive as intent extras, which fill the two player panels, the game cover and icon. The current
 * user's best score is fetched separately. The time rule comes from GameTimePeriodActivity and the
 * declaration from ModifyUserInfoActivity, and onActivityResult stores them in timeRule and
 * pkDesc. The launch button sends PKApi.create only when both are set, then returns to the main
 * screen on success.
 */
package com.briveno.qiekenao.activity.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.common.set.ModifyUserInfoActivity;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.GameCenterApi;
import com.briveno.qknbasic.api.PKApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Pk;
import com.briveno.qknbasic.api.entity.Record;
import com.briveno.qknbasic.api.entity.TimeRule;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

/**
 * 发起内战
 */
public class LaunchChallengeActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = "GameChallengeActivity";

    /**
     * Request code for the time rule picker; onActivityResult matches on it to read the "timeRule"
     * extra.
     */
    public static final int GAME_TIME_CODE = 1;             //游戏周期

    /**
     * Used both as the request code and as the "type" extra telling ModifyUserInfoActivity which
     * field to edit.
     */
    public static final int PK_DECLARATION = 15;             //PK宣言

    private ImageView ivArrawTime;             //游戏周期箭头提示

    private ImageView ivArrawCondition;        //游戏条件箭头提示

    private ImageView ivArrawIntro;            //宣言战言箭头提示

    private TextView tvGameName;                //游戏名称

    private TextView tvFighting;               //宣言战言

    private TextView tvTimePeriod;             //时间周期

    private TextView tvWinCondition;            //获胜条件

    private TextView tvTitle;

    private Button btnBack, btnOption;

    private ImageView ivGameIcon;              //游戏图标

    private ImageView ivInfoCover;              //游戏情况图片

    private TextView tvLeftName, tvRightName;  //发起人用户

    private TextView tvLeftScore, tvRightScore; // 发起人得分

    private CheckBox cbLeftSupport, cbRightSupport; //发起人选择支持按钮

    private Button btnLeftChallenge, btnRightChallenge;//发起人选择挑战按钮

    private ImageView ivLeftAvatar, ivRightAvatar;  //发起人用户头像

    private LinearLayout llTimeLimit;          //设置游戏周期

    private LinearLayout llWinCondition;        //设置获胜条件

    private LinearLayout llFighting;           //设置宣言战言

    /**
     * Opponent from the intent; taskChallenge reads its userid, so a challenge needs it to be
     * present.
     */
    private User otherUser;

    /**
     * Declaration text; stays null until the declaration screen returns one, and an empty value
     * blocks the launch.
     */
    private String pkDesc;       //PK战言

    private GameEntity gameEntity;

    /**
     * Rule chosen in the time period screen; null until then, and a null rule or a time of 0
     * blocks the launch.
     */
    private TimeRule timeRule;


    /**
     * 组件加载数据
     *
     * @param context
     * @param otherUser 挑战用户
     * @param gameEntity 游戏信息
     */
    public static void actionLaunch(Context context, final User otherUser, final GameEntity gameEntity) {
        // Extras go under "otherUser" and "gameEntity", the keys onReNewIntent reads; this uses
        // plain startActivity, so no result comes back.
        Intent i = new Intent(context, LaunchChallengeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("otherUser", otherUser);
        bundle.putSerializable("gameEntity", gameEntity);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Copies the two extras into fields; with no extras bundle the fields are left unchanged.
     */
    protected void onReNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            otherUser = (User) bundle.getSerializable("otherUser");
            gameEntity = (GameEntity) bundle.getSerializable("gameEntity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_challenge_view_v2);
        initView();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // Must run before initViewData, which reads otherUser and gameEntity to fill the panels.
        onReNewIntent(getIntent());
        btnBack = (Button) findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnOption = (Button) findViewById(R.id.btn_option);
        btnOption.setVisibility(View.GONE);
        ivGameIcon = (ImageView) findViewById(R.id.iv_game_icon);
        tvGameName = (TextView) findViewById(R.id.tv_game_name);
        ivInfoCover = (ImageView) findViewById(R.id.iv_info_cover);
        ivLeftAvatar = (ImageView) findViewById(R.id.iv_left_avatar);
        ivRightAvatar = (ImageView) findViewById(R.id.iv_right_avatar);
        tvLeftName = (TextView) findViewById(R.id.tv_left_name);
        tvRightName = (TextView) findViewById(R.id.tv_right_name);
        tvLeftScore = (TextView) findViewById(R.id.tv_left_score);
        tvRightScore = (TextView) findViewById(R.id.tv_right_score);
        btnLeftChallenge = (Button) findViewById(R.id.btn_challenge_left);
        btnRightChallenge = (Button) findViewById(R.id.btn_challenge_right);
        cbLeftSupport = (CheckBox) findViewById(R.id.cb_left_support);
        cbRightSupport = (CheckBox) findViewById(R.id.cb_right_support);
        llTimeLimit = (LinearLayout) findViewById(R.id.ll_time_limit);
        llWinCondition = (LinearLayout) findViewById(R.id.ll_win_condition);
        llFighting = (LinearLayout) findViewById(R.id.ll_fighting);
        ivArrawTime = (ImageView) findViewById(R.id.iv_arraw_time);
        ivArrawCondition = (ImageView) findViewById(R.id.iv_arraw_condition);
        ivArrawIntro = (ImageView) findViewById(R.id.iv_arraw_intro);
        tvFighting = (TextView) findViewById(R.id.tv_fighting_desc);
        tvWinCondition = (TextView) findViewById(R.id.tv_win_conditions);
        tvTimePeriod = (TextView) findViewById(R.id.tv_time_period_value);
        cbLeftSupport.setOnCheckedChangeListener(checkLinstener);
        cbRightSupport.setOnCheckedChangeListener(checkLinstener);
        btnBack.setOnClickListener(this);
        btnLeftChallenge.setOnClickListener(this);
        btnRightChallenge.setOnClickListener(this);
        llTimeLimit.setOnClickListener(this);
        llWinCondition.setOnClickListener(this);
        llFighting.setOnClickListener(this);
        initViewData();
    }

    /**
     * Keeps the two support boxes opposite: checking left unchecks right and unchecking left
     * checks right. The nested call stops because setChecked only notifies on a real change; e.g.
     * left set to true sets right to false, whose callback then sets left to true again, which is
     * no change, so the chain ends.
     */
    private CompoundButton.OnCheckedChangeListener checkLinstener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            if (buttonView.getId() == R.id.cb_left_support) {
                cbLeftSupport.setChecked(isChecked);
                cbRightSupport.setChecked(isChecked ? false : true);
            } else {
                cbRightSupport.setChecked(isChecked);
                cbLeftSupport.setChecked(isChecked ? false : true);
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initViewData() {
        tvTitle.setText(R.string.title_set_challenge_rule);
        btnLeftChallenge.setText(R.string.launch_challenge);
        // This screen only launches a challenge, so the second challenge button and both support
        // boxes are hidden.
        btnRightChallenge.setVisibility(View.GONE);
        cbLeftSupport.setVisibility(View.GONE);
        cbRightSupport.setVisibility(View.GONE);
        ivArrawTime.setVisibility(View.VISIBLE);
        ivArrawIntro.setVisibility(View.VISIBLE);
        if (gameEntity != null) {
            // 游戏图标
            BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(ivGameIcon, gameEntity.gameicon);
            tvGameName.setText(gameEntity.gamename);
        }
        String avatar = Users.getAvatar(mContext);
        // Swaps the first "small" in the avatar string for "big" to load the larger image, e.g.
        // "a_small" becomes "a_big"; an empty avatar is left as is.
        if (!TextUtils.isEmpty(avatar) && avatar.contains("small")) {
            avatar = avatar.replaceFirst("small", "big");
        }

        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(ivLeftAvatar, avatar);
        tvLeftName.setText(Users.getNickName(mContext));
        if (gameEntity != null) {
            BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(ivInfoCover, gameEntity.gamecover);
            // The left score is filled in later by an async request; until it returns the text
            // keeps its layout value.
            setUserScore(gameEntity.gameid);
        }
        if (otherUser != null) {
            if (!TextUtils.isEmpty(otherUser.avatar) && otherUser.avatar.contains("small")) {
                // Rewrites the opponent's avatar field in place, and the object is only used
                // afterwards for its userid.
                otherUser.avatar = otherUser.avatar.replaceFirst("small", "big");
            }
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(ivRightAvatar, otherUser.avatar);
            tvRightName.setText(otherUser.nickname);
            tvRightScore.setText(otherUser.maxscore);
        }
    }


    /**
     * 设置用户的得分
     */
    public void setUserScore(String id) {
        String userid = Users.getUserid(mContext);
        String gameid = id;
        // Looks up the current user's record for this game, with the two extra query arguments
        // left as empty strings.
        GameCenterApi.getInstance(mContext).record(userid, gameid, "", "", new ResultCallback<Record>() {
            @Override
            public void onEntitySuccess(final Result<Record> entity) {
                // Shows 0 first so a success with no data still shows a score; otherwise maxscore
                // replaces it as text.
                tvLeftScore.setText("0");
                if (entity.data != null) {
                    tvLeftScore.setText(entity.data.maxscore + "");
                }
            }

            @Override
            public void onException(Result<Record> e) {
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(Result<Record> entity) {
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_time_limit:
                GameTimePeriodActivity.actionLaunch(mContext, GAME_TIME_CODE, gameEntity);
                break;
            case R.id.ll_fighting:
                Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
                intent.putExtra("type", PK_DECLARATION);
                intent.putExtra("content", pkDesc);
                startActivityForResult(intent, PK_DECLARATION);
                break;
            case R.id.btn_challenge_left:
                // The checks run in order: time rule first, then declaration; each failing check
                // shows its message and leaves the switch without sending anything.
                if (timeRule == null) {
                    MessageToast.showToast(R.string.un_set_time_period, Toast.LENGTH_SHORT);
                    break;
                }
                if (timeRule.time == 0) {
                    MessageToast.showToast(R.string.un_set_time_period, Toast.LENGTH_SHORT);
                    break;
                }
                if (TextUtils.isEmpty(pkDesc)) {
                    MessageToast.showToast(R.string.un_set_add_lanuge, Toast.LENGTH_SHORT);
                    break;
                }

                // The rule's time becomes the challenge period, e.g. a time of 24 is sent as "24".
                taskChallenge(timeRule.time, pkDesc);
                break;
            default:
                break;

        }
    }


    /**
     * 发起挑战
     */
    private void taskChallenge(int deadline, String desc) {
        // Needs both gameEntity and otherUser, which the launch intent must have provided.
        PKApi.ParamCreate param = new PKApi.ParamCreate();
        param.gameid = gameEntity.gameid;
        param.from_userid = Users.getUserid(mContext);
        param.to_userid = otherUser.userid;
        param.period = deadline + "";
        param.pk_desc = desc;
        // The dialog is dismissed in every callback below, whatever the result.
        isShowDialog(true);
        PKApi.getInstance(mContext).create(param, new ResultCallback<Pk>() {
            @Override
            public void onEntitySuccess(final Result<Pk> entity) {
                isShowDialog(false);
                MessageToast.showToast("发送成功!", Toast.LENGTH_SHORT);
                goHomeActivity();
            }

            @Override
            public void onException(Result<Pk> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(Result<Pk> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 回到主界面
     */
    private void goHomeActivity() {
        Logger.d(TAG, "launch 回首页   ");
        // Moves to the main screen after a successful send.
        MainActivity.launch(mContext, 1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Dispatches on requestCode alone; a picker closed without choosing delivers null data,
        // which the null checks skip so earlier choices are kept.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GAME_TIME_CODE:
                if (data != null) {
                    // Replaces any earlier rule, using the same "timeRule" key that
                    // GameTimePeriodActivity puts in its result.
                    timeRule = (TimeRule) data.getSerializableExtra("timeRule");
                    tvTimePeriod.setText(timeRule.name);
                }
                break;
            case PK_DECLARATION:
                if (data != null) {
                    // Reads the text from the "desc" extra; it is only checked for emptiness when
                    // the launch button is tapped.
                    pkDesc = data.getStringExtra("desc");
                    tvFighting.setText(pkDesc);
                }
                break;
            default:
                break;
        }
    }
}
