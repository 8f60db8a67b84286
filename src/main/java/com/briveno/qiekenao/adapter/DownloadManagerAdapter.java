/*
 * Shows download tasks as list rows with an icon, a title, percentage progress and an action
 * label, and passes taps on that label to the IOnDownLoadManagerListener given at construction.
 * Rows are read from mList rather than from ArrayAdapter's own storage, and setData swaps that
 * list and refreshes the view. getView fills the shared holder field before calling
 * getDownloadState, which writes to that holder, so that call order must hold.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.download.DownloadState;
import com.briveno.qiekenao.ui.common.download.DownloadTask;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.NetworkUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.util.Logger;

import java.text.NumberFormat;
import java.util.List;

/**
 * 下载管理的列表适配器
 */
public class DownloadManagerAdapter extends ArrayAdapter<DownloadTask> {
    public static final String TAG = "DownloadManagerAdapter";

    /**
     * Must be non-null, because getCount, getItem and the click handler all index it directly.
     */
    public List<DownloadTask> mList;

    private Context mContext;
    IOnDownLoadManagerListener listener;
    /**
     * Shared field that points at the holder of the row currently being bound; getDownloadState
     * depends on it.
     */
    ViewHolder holder;

    public interface IOnDownLoadManagerListener {
        public void downLoadManager(View view, int position);
    }

    public DownloadManagerAdapter(Context context, int resource,
            List<DownloadTask> list, IOnDownLoadManagerListener listener) {
        // No list is passed to the superclass, which is why the count and item methods are
        // overridden to read mList.
        super(context, resource);
        this.mList = list;
        this.mContext = context;
        this.listener = listener;
    }

    public void setData(List<DownloadTask> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DownloadTask getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_download_manager_view_item, null);
            holder.tvOption = (TextView) convertView
                    .findViewById(R.id.tv_down_manager);
            holder.gameIcon = (ImageView) convertView
                    .findViewById(R.id.iv_game_icon);
            holder.gameName = (TextView) convertView
                    .findViewById(R.id.tv_game_name);
            holder.mProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.pb_progressbar);
            holder.tvProgress = (TextView) convertView
                    .findViewById(R.id.tv_down_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadTask task = mList.get(position);

        // The thumbnail URL is upgraded in the task object itself: the first "small" becomes
        // "big".
        if (!TextUtils.isEmpty(task.getThumbnail())) {
            if (task.getThumbnail().contains("small")) {
                task.setThumbnail(task.getThumbnail().replaceFirst("small",
                        "big"));
            }
        }
        BitmapLoader.getInstance(mContext, R.drawable.default_game_icon,
                R.drawable.default_game_icon).loadImageView(holder.gameIcon,
                task.getThumbnail());

        // 设置下载状态
        holder.tvOption.setText(getDownloadState(task.getDownloadState(),
                task.getPackageName()));

        holder.gameName.setText(task.getTitle());

        String progressText = "0%";
        int progress = 0;
        // A zero total is handled separately for the text so there is no division by zero; the bar
        // value still comes from StringUtil.getPercentageInt.
        if (task.getTotalSize() == 0) {
            progressText = "0%";
        } else {
            progressText = StringUtil.getPercentage(task.getFinishedSize(),
                    task.getTotalSize());
        }
        progress = StringUtil.getPercentageInt(task.getFinishedSize(),
                task.getTotalSize());

        // 进行容错处理
        if (progressText.startsWith("-")) {
            progressText = "0%";
            progress = 0;
        }
        holder.mProgressBar.setProgress(progress);
        holder.tvProgress.setText(progressText);
        // The tag carries the task URL, so the listener can identify the download from the clicked
        // view.
        holder.tvOption.setTag(task.getUrl());
        holder.tvOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.i(TAG, "click");
                // With a network, the label is made unclickable and set to the switching text
                // before the listener runs. Without one, only finished tasks reach the listener,
                // for example to install; otherwise a network error toast is shown.
                if (NetworkUtil.isHasNetWork(mContext)) {
                    v.setClickable(false);
                    setDownLoadState(v);
                    listener.downLoadManager(v, position);
                } else if (!NetworkUtil.isHasNetWork(mContext)
                        && mList.get(position).getDownloadState() == DownloadState.FINISHED) {
                    v.setClickable(false);
                    listener.downLoadManager(v, position);
                } else {
                    MessageToast.showToast(R.string.network_error,
                            Toast.LENGTH_SHORT);
                }

            }
        });

        return convertView;
    }

    private void setDownLoadState(View v) {
        String name = ((TextView) v).getText() + "";
        // Only the pause and continue labels change; install and open labels stay as they are.
        if (name.equals("暂停")) {
            ((TextView) v).setText("切换中");
        } else if (name.equals("继续")) {
            ((TextView) v).setText("切换中");
        }

    }

    /**
     * 获取下载状态
     * 
     * @param downloadState
     * @param packageName
     */
    private String getDownloadState(DownloadState downloadState, String packageName) {
        String result = "";
        // packageName may list several packages separated by commas, and it must be non-null
        // because split runs for every state.
        String[] pak = packageName.split(",");
        switch (downloadState) {
        case START:
            result = "继续";
            break;
        case INITIALIZE:
            result = "暂停";
            break;
        case DOWNLOADING:
            result = "暂停";
            break;
        case FAILED:
            result = "继续";
            break;
        case FINISHED:
            result = "安装";
            Logger.e(TAG, "packageName---" + packageName);
            // Writes through the shared holder field, so it affects only the row being bound in
            // getView.
            holder.mProgressBar.setProgress(100);
            // Any listed package other than this app's own that is installed switches the label to
            // open. For example, "a.b,com.briveno.qiekenao" gives "打开" when a.b is installed and
            // "安装" when nothing is installed.
            for (String p : pak) {
                if (!"com.briveno.qiekenao".equals(p)
                        && ClientUtil.isInstallApp(mContext, p)){
                    result = "打开";
                }
            }
            break;
        case PAUSE:
            result = "继续";
            break;

        default:
            break;
        }
        return result;
    }

    static class ViewHolder {
        TextView tvOption;
        ImageView gameIcon;
        TextView gameName;
        ProgressBar mProgressBar;
        TextView tvProgress;
    }

    /**
     * 进行百分比的换算
     * 
     * @param finishedSize
     * @param totalSize
     */
    public static String getPercentage(int finishedSize, int totalSize) {
        // NumberFormat.getInstance uses the default locale, so separators follow the device
        // settings.
        NumberFormat numberFormat = NumberFormat.getInstance();

        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);

        // For example, 1 of 3 gives 33.333…, formatted as "33.33%". Because the division is in
        // float, a zero total gives a non-finite value instead of throwing.
        String result = numberFormat.format((float) finishedSize
                / (float) totalSize * 100);

        return result + "%";
    }

}
