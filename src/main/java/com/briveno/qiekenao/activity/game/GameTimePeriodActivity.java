/*
 * Shows a pull-to-refresh list of the time rules that PKApi.timerule returns for the game passed
 * in the intent, and hands the chosen rule back to the caller. The fetch callback replaces or
 * clears mList, and the adapter draws straight from that field. The field item holds the selected
 * index: row clicks set it, getView uses it to show the check icon, and the option button uses it
 * to pick the rule it returns through setResult. The field item starts at 0, so the first row is
 * marked before any click.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.PKApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.TimeRule;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间周期设置
 */
public class GameTimePeriodActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Time rules shown in the list; set to an empty list in initView, and later either replaced by
     * a non-empty server list or cleared, so it is never null once the view is built.
     */
    private List<TimeRule> mList;

    private GameTimePeriodAdapter mAdapter;

    private int timeHours;

    private TextView tvTitle;

    private ImageView btBack, btnOption;

    private ExpandListView mListView;

    /**
     * Index into mList of the row whose check icon is shown and whose rule the option button
     * returns; defaults to 0.
     */
    private int item; // 选择框坐标

    private GameEntity gameEntity;

    /**
     * 组件加载数据
     *
     * @param context
     */
    public static void actionLaunch(final Context context, final int requestCode, GameEntity gameEntity) {
        // The context must be an Activity because of the cast below; the picked rule comes back to
        // its onActivityResult under requestCode, in the "timeRule" extra.
        Intent intent = new Intent(context, GameTimePeriodActivity.class);
        intent.putExtra("gameEntity", gameEntity);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API calls and callbacks below use mContext, so it is set before initView starts the
        // first fetch.
        mContext = this;
        setContentView(R.layout.activity_time_period_view);
        // gameEntity must be present in the intent, because taskTimePeriod reads gameEntity.gameid
        // without a null check.
        gameEntity = (GameEntity) getIntent().getSerializableExtra("gameEntity");
        initView();
    }


    private void initView() {
        mList = new ArrayList<>();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.time_period);
        btBack = (ImageView) findViewById(R.id.btn_back);
        btnOption = (ImageView) findViewById(R.id.btn_option);
        btBack.setOnClickListener(this);
        btnOption.setOnClickListener(this);
        mListView = (ExpandListView) findViewById(R.id.il_listview);
        mAdapter = new GameTimePeriodAdapter();
        mListView.setAdapter(mAdapter);
        // The first load starts here; later loads come only from a header pull through
        // onHeadRefresh.
        taskTimePeriod();
        /** 设置监听器，第二个参数是头部刷新，第三个是底部是否刷新 **/
        mListView.setonRefreshListener(refreshListener, true, false);
    }

    /**
     * 获取时间周期
     */
    private void taskTimePeriod() {
        // Every callback ends the header refresh, so the pull indicator stops even when the
        // request fails; on failure the list keeps its old rows.
        PKApi.getInstance(mContext).timerule(gameEntity.gameid, new ResultCallback<List<TimeRule>>() {
            @Override
            public void onEntitySuccess(final Result<List<TimeRule>> entity) {
                mListView.onRefreshHeadComplete();
                if (entity.data != null && entity.data.size() > 0) {
                    // The field is swapped for the server list, which works because the adapter
                    // reads mList on each call rather than holding its own copy.
                    mList = entity.data;
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty or null response empties the list, so stale rules from an earlier
                    // load are not offered.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onException(Result<List<TimeRule>> e) {
                mListView.onRefreshHeadComplete();
            }

            @Override
            public void onEntityError(Result<List<TimeRule>> err) {
                mListView.onRefreshHeadComplete();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View v, int position) {
            // Stores position minus one as the mList index, e.g. a click reported at position 3
            // marks and later returns mList.get(2); the notify then redraws every row so that only
            // one check icon shows.
            item = position - 1;
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onHeadRefresh() {
            taskTimePeriod();
        }

        @Override
        public void onFootRefresh() {

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_option:
                if (mList != null && mList.size() > 0) {
                    // Returns the rule at the current item index; if no row was clicked, that is
                    // the first rule.
                    TimeRule timeRule = mList.get(item);
                    if (timeRule != null) {
                        // The result intent carries only the rule under "timeRule"; finish happens
                        // only after setResult, so the caller receives RESULT_OK with it.
                        Intent intent = new Intent();
                        intent.putExtra("timeRule", timeRule);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    class GameTimePeriodAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count equals mList.size(), 0 for an empty list.
            return mList.size() != 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position) != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids are not stable across reloads.
            return mList != null ? position : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row and builds its holder only when there is no recycled view; otherwise
            // the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.activity_time_period_list_item_view, null);
                holder.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.ivCorrect = (ImageView) convertView.findViewById(R.id.iv_correct);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows may carry an earlier row's icon state, so visibility is set in both
            // branches.
            if (position == item) {
                holder.ivCorrect.setVisibility(View.VISIBLE);
            } else {
                holder.ivCorrect.setVisibility(View.GONE);
            }

            TimeRule timeRule = mList.get(position);
            holder.time.setText(timeRule.name);
            return convertView;
        }

        class ViewHolder {
            public TextView time;

            public ImageView ivCorrect;

            public LinearLayout ll_time;
        }
    }


}
