/*
 * Shows game entries as rows with an icon, a name, a status line and an action button, whose look
 * and click behaviour depend on the entry's isInstall value. The list comes either from the
 * constructor or from assigning the public mlist field, and while it is null the adapter reports
 * no rows. getView recycles rows through a ViewHolder tag and binds the entry. It then installs a
 * fresh click listener that captures that entry.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.download.DownloadOpenFile;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.ArrayList;

public class GameCenterListAdapter extends BaseAdapter {
    public static final String TAG = "GameCenterListAdapter";
    private Context mContext = null;
    /**
     * This may be null, and getCount then returns 0 and getItem returns null. getView indexes it
     * directly, so it is reached only for positions below getCount.
     */
    public ArrayList<GameEntity> mlist;


    public GameCenterListAdapter(Context context) {
        mContext = context;
    }

    public GameCenterListAdapter(Context context,ArrayList<GameEntity> gameEntityList) {
        mContext = context;
        mlist = gameEntityList;
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist == null ? null : mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list rather than a
        // particular game.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_game_center_list_item, null);
            mHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            mHolder.tvGameTitle = (TextView) convertView.findViewById(R.id.tv_game_title);
            mHolder.gameIcon = (ImageView) convertView.findViewById(R.id.iv_gameIcon);
            mHolder.gameName = (TextView) convertView.findViewById(R.id.tv_gameName);
            mHolder.playNum = (TextView) convertView.findViewById(R.id.tv_play_number);
            mHolder.btnOperate = (TextView) convertView.findViewById(R.id.btn_operate);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final GameEntity gameInfo = mlist.get(position);
        // An entry whose gameid is "temp" keeps its row but hides the content area. Visibility is
        // set in both branches because a recycled row may still carry the other state.
        if (gameInfo.gameid.equals("temp")) {
            mHolder.rlContent.setVisibility(View.GONE);
        } else {
            mHolder.rlContent.setVisibility(View.VISIBLE);
        }
        BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(mHolder.gameIcon,
                gameInfo.gameicon);
        mHolder.gameName.setText(gameInfo.gamename);


        // States 3 and 2 show the player's best score, so a maxscore of 120 gives the best-score
        // text ending in 120. A missing record, or a score of 0 or less, gives the no-score text.
        // Any other state shows friendcnt as the number of friends playing, so 5 gives the text
        // with 5 in it.
        if (gameInfo.isInstall == 3 || gameInfo.isInstall == 2) {
            if (gameInfo.record != null && gameInfo.record.maxscore > 0) {
                mHolder.playNum.setText("你的最高成绩是 " + gameInfo.record.maxscore);
            } else {
                mHolder.playNum.setText("你还没有成绩");
            }
        } else {
            mHolder.playNum.setText("有" + gameInfo.friendcnt + "个小伙伴人在玩");
        }

        // State 3 shows the play label and state 2 the install label, both on a green round
        // button. Any other state clears the text and uses the arrow drawable as the background
        // instead.
        if (gameInfo.isInstall == 3) {
            mHolder.btnOperate.setText(mContext.getResources().getString(R.string.play_game));
            mHolder.btnOperate.setBackgroundResource(R.drawable.btn_green_round_selector);
        } else if (gameInfo.isInstall == 2) {
            mHolder.btnOperate.setText(mContext.getResources().getString(R.string.install));
            mHolder.btnOperate.setBackgroundResource(R.drawable.btn_green_round_selector);
        } else {
            mHolder.btnOperate.setText("");
            mHolder.btnOperate.setBackgroundResource(R.drawable.arrow_1);
        }
        // A new listener is set on every bind and replaces the one from the row's earlier item, so
        // a recycled button acts on the gameInfo captured for this position.
        mHolder.btnOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing for H5 games. Otherwise state 3 opens the app through
                // url_scheme, skipped when empty, and state 2 installs from file_url,
                // printing any failure.
                if (!gameInfo.html5_flag.equals("1")) {//1为H5
                    if (gameInfo.isInstall == 3) {
                        if (!TextUtils.isEmpty(gameInfo.url_scheme)) {
                            ClientUtil.openOtherAPK_isBackground(mContext, gameInfo.url_scheme);
                        }
                    } else if (gameInfo.isInstall == 2) {
                        try {
                            DownloadOpenFile.install(gameInfo.file_url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlContent;
        TextView tvGameTitle;
        ImageView gameIcon;
        TextView gameName;
        TextView playNum;
        TextView btnOperate;
    }

    /**
     * Declares a single callback that is handed the GameEntity to download.
     */
    public interface IOnDownloadGame {
        void downloadGame(GameEntity game);
    }
}
