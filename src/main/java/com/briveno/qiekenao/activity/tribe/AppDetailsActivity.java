/*
 * Shows the detail screen for one game or app and drives a single action button through a
 * download-and-install cycle. The launch extras pick one of two paths. With fromFlag 4, a clientId
 * is fetched from the game center API and the result replaces gameEntity wholesale. Otherwise a
 * passed AppInfo is copied into a fresh GameEntity, and the app detail API fills in the
 * description and screenshots. The shared gameEntity.isInstall code (0 download, 1 downloading, 2
 * install, 3 play) is set by the installed-package check, the download task store, the download
 * listener and package broadcasts; updateBtnState renders it and onClick dispatches on it.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.ui.common.download.DownLoadService;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.game.Html5GameActivity;
import com.briveno.qiekenao.ui.common.download.DownloadListener;
import com.briveno.qiekenao.ui.common.download.DownloadOpenFile;
import com.briveno.qiekenao.ui.common.download.DownloadState;
import com.briveno.qiekenao.ui.common.download.DownloadTask;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.NetworkUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.MyGallery;
import com.briveno.qknbasic.api.AppApi;
import com.briveno.qknbasic.api.GameCenterApi;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.support.widget.ArrayAdapter;
import common.util.Logger;

import java.io.File;
import java.util.List;

/**
 * 应用详情
 * 
 */
public class AppDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Starts the screen on the AppInfo path. Any fromFlag other than 4 makes onReNewIntent read
     * the "appInfo" extra; passing 4 here would leave appInfo unset and clientId zero, so nothing
     * would load.
     */
    public static void actionLaunch(Context context, AppInfo appInfo, int fromFlag) {

        Intent intent = new Intent(context, AppDetailsActivity.class);
        Bundle bundle =  new Bundle();
        bundle.putSerializable("appInfo", appInfo);
        bundle.putInt("fromFlag", fromFlag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //按 clientId 启动游戏详情
    public static void actionLaunch(Context context, int clientId, int fromFlag) {

        // Only fromFlag 4 makes onReNewIntent read "clientId". With any other flag this id is
        // ignored, and the absent "appInfo" extra leaves the screen empty.
        Intent intent = new Intent(context, AppDetailsActivity.class);
        Bundle bundle =  new Bundle();
        bundle.putInt("clientId", clientId);
        bundle.putInt("fromFlag", fromFlag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static final String TAG = "AppDetailsActivity";

    private TextView gameDescription;
    private MyGallery imageGallery;
    private ImageAdapter adapter;
    private LayoutInflater mInflater;
    /**
     * Set only on the non-4 path from the launch extras, while clientId is set only on the
     * fromFlag 4 path.
     */
    private AppInfo appInfo;
    private int clientId;
    /**
     * Holds the state every callback shares: isInstall drives the button, url_scheme is compared
     * with package names, and appinfo.appurl keys the download store. taskGameInfo replaces this
     * object, so no reference to it should be kept elsewhere.
     */
    private GameEntity gameEntity;
    private RefreshFriendUI installUi = null;
    private TextView tvOption;

    /**
     * Chooses the loading path (4 means load by clientId) and, in taskDownloadLog, the log type
     * string for flags 1, 3 and 4.
     */
    private int fromFlag;

    private TextView mTitle;

    private ImageView mGameIcon;

    private TextView mGameName;

    @Override
    protected void onCreate(Bundle arg0) {

        super.onCreate(arg0);

        // Created before onReNewIntent and initLayout so that the AppInfo path has an object to
        // copy into; the package receiver also reads it.
        gameEntity = new GameEntity();
        // Must run before initLayout, which branches on the fromFlag, clientId and appInfo fields
        // that this fills.
        onReNewIntent(getIntent());

        setContentView(R.layout.activity_tribe_gamedetail_view);

        // The receiver watches package add, replace and remove broadcasts so the button follows
        // installs made outside this screen. The "package" data scheme is needed because these
        // broadcasts carry a package: URI, and a filter without it would not match them. It is
        // unregistered in onDestroy.
        installUi = new RefreshFriendUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        mContext.registerReceiver(installUi, filter);

        // Runs after setContentView because it looks up views and may start requests whose
        // callbacks write to those views.
        initLayout();
    }

    private void initLayout() {

        findViewById(R.id.btn_option).setVisibility(View.GONE);
        mTitle = (TextView)findViewById(R.id.tv_title);
        mTitle.setText(R.string.game_details_title);
        mGameIcon = (ImageView)findViewById(R.id.game_image);
        mGameName = (TextView)findViewById(R.id.game_name);
        tvOption = (TextView)findViewById(R.id.go_download_or_go_game);
        gameDescription = (TextView)findViewById(R.id.introduce_content);
        imageGallery = (MyGallery)findViewById(R.id.image_gallery);

        tvOption.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // fromFlag 4 loads by clientId and shows a progress dialog that taskGameInfo's callbacks
        // dismiss; a clientId of 0 loads nothing. Other flags build the entity from the passed
        // AppInfo.
        if(fromFlag == 4) {
            if(clientId!=0) {
                isShowDialog(true);
                taskGameInfo(clientId);
            }
        } else {
            if(appInfo!=null) {
                initGameEntiry(appInfo);
            }
        }
    }

    /**
     * Copies the list-level AppInfo fields into gameEntity so the header and button can show
     * before the detail request returns. url_scheme serves as the package name that the receiver
     * and the install check compare against.
     */
    private void initGameEntiry(AppInfo _appInfo) {

        if(_appInfo!=null) {
            gameEntity.gameid = _appInfo.appid;
            gameEntity.gameicon = _appInfo.appicon;
            gameEntity.gamename = _appInfo.appname;
            gameEntity.url_scheme = _appInfo.url_scheme;
            gameEntity.appinfo = _appInfo;

            // initView runs first with the copied fields. The detail request that follows fills
            // only the description and the screenshots.
            initView();
            //获取详细信息
            taskAPPInfo(Integer.valueOf(gameEntity.appinfo.appid));
        }
    }

    /**
     * Derives isInstall in priority order: an installed package gives 3, otherwise the download
     * store decides among 2, 1 and 0 through getDownloadState. Header text and icon are filled
     * afterwards. Nothing happens until gameEntity has an appinfo, so on the clientId path the
     * game center response must include one.
     */
    private void initView() {

        if(gameEntity!=null&&gameEntity.appinfo!=null) {

            boolean isInstall = ClientUtil.isInstallApp(mContext, gameEntity.url_scheme);
            if(isInstall) {
                gameEntity.isInstall = 3;
            } else {

                // An empty appurl skips the store lookup, so isInstall keeps whatever value it
                // already held.
                try {
                    if(gameEntity.appinfo!=null&&!TextUtils.isEmpty(gameEntity.appinfo.appurl)) {
                        getDownloadState(gameEntity.appinfo.appurl);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            // Called here as well as inside getDownloadState so that the installed case (3) also
            // reaches the button.
            updateBtnState();

            mGameName.setText(gameEntity.gamename);
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(mGameIcon, gameEntity.gameicon);
        }
    }

    /**
     * 获取下载状态
     * 
     * @param url
     */
    private void getDownloadState(String url) {

        // Maps the download record for url onto isInstall. A completed file gives 2. Otherwise a
        // stored task in FAILED gives 0, DOWNLOADING or PAUSE gives 1, FINISHED gives 2, and no
        // task gives 0. For example, a task paused halfway shows the downloading label, and
        // tapping the button then does nothing because case 1 in onClick is empty.
        Logger.d(TAG, "getDownloadState url:" + url);
        boolean isDownload = DownloadTaskManager.getInstance(mContext).isUrlDownloaded(url);
        Logger.d(TAG, "getDownloadState isDownload:" + isDownload);
        if(isDownload) {
            gameEntity.isInstall = 2;
        } else {
            DownloadTask downloadTask = DownloadTaskManager.getInstance(mContext).queryDownloadTask(url);

            if(downloadTask==null) {
                gameEntity.isInstall = 0;
            } else {
                // Only a record whose URL equals url changes the state.
                if(downloadTask != null&&downloadTask.getUrl().equals(url)) {
                  Logger.d(TAG, "getDownloadState:" + downloadTask.getDownloadState());
                    switch(downloadTask.getDownloadState()) {
                        case FAILED:
                            gameEntity.isInstall = 0;
                            break;
                        case DOWNLOADING:
                        case PAUSE:
                            gameEntity.isInstall = 1;
                            break;
                        case FINISHED:
                            gameEntity.isInstall = 2;
                            break;

                        // Any other task state leaves isInstall unchanged.
                        default:
                            break;
                    }
                }
            }
        }
        updateBtnState();
    }

    /**
     * A null or empty list returns early and leaves the gallery without an adapter. The inflater
     * is set here because ImageAdapter.getView uses it, so getView can only run after this call.
     */
    private void initGallery(List<String> screenList) {

        if(screenList==null||screenList.size() == 0){
            return;
        }
        mInflater = LayoutInflater.from(mContext);
        imageGallery = (MyGallery)findViewById(R.id.image_gallery);
        // Asks the parent to stop intercepting touches so that horizontal swipes reach the gallery
        // instead of being taken by an ancestor. Returning false lets the gallery still handle the
        // event itself.
        imageGallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Each call makes a new adapter, so a later response replaces the earlier screenshots
        // rather than adding to them.
        adapter = new ImageAdapter(mContext);
        if(screenList != null) {
            adapter.addAll(screenList);
        }
        imageGallery.setAdapter(adapter);
    }

    /** * Reads the launch extras */
    protected void onReNewIntent(Intent intent) {

        // With no extras every field keeps its Java default (fromFlag 0, clientId 0, appInfo
        // null), and initLayout then loads nothing.
        Bundle extras = intent.getExtras();
        if(null != extras) {
            fromFlag = extras.getInt("fromFlag");
            if(fromFlag == 4) {
                clientId = extras.getInt("clientId");
            } else {
                appInfo = (AppInfo)extras.getSerializable("appInfo");
                Logger.d(TAG, "appInfo:" + appInfo);
            }
        }
    }

    public void unregister() {

        // Pairs with the registration in onCreate; both calls go through mContext.
        mContext.unregisterReceiver(installUi);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        unregister();

    }

    /** * Update the status */
    private void updateBtnState() {

        // runOnUiThread lets callers on any thread, such as the download listener callbacks,
        // update the button. Code 0 shows the download label on blue, 1 downloading on blue, 2
        // install on green and 3 play on green; any other value leaves the button as it was.
        runOnUiThread(new Runnable() {
            public void run() {

                switch(gameEntity.isInstall) {
                    case 0:
                        tvOption.setText(R.string.download);

                        tvOption.setBackgroundResource(R.drawable.btn_blue_round_selector);

                        break;
                    case 1:
                        tvOption.setText(R.string.downloading);

                        tvOption.setBackgroundResource(R.drawable.btn_blue_round_selector);

                        break;
                    case 2:
                        tvOption.setText(R.string.install);

                        tvOption.setBackgroundResource(R.drawable.btn_green_round_selector);

                        break;
                    case 3:
                        tvOption.setText(R.string.play_game);

                        tvOption.setBackgroundResource(R.drawable.btn_green_round_selector);

                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Keeps the button in step with package changes for this game only, matching them by comparing
     * the broadcast package name with gameEntity.url_scheme.
     */
    class RefreshFriendUI extends BroadcastReceiver {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {

            Logger.d(TAG, "getAction:" + paramIntent.getAction());
            if(paramIntent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    ||(paramIntent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))) {
                // The scheme-specific part of a package: URI is the bare package name.
                String packageName = paramIntent.getData().getSchemeSpecificPart();

                Logger.d(TAG, "packageName:" + packageName);

                // A matching added or replaced package switches the button to play (3).
                if(packageName.equals(gameEntity.url_scheme)) {
                    gameEntity.isInstall = 3;
                    updateBtnState();
                }
            } else if(paramIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

                String packageName = paramIntent.getData().getSchemeSpecificPart();
                // On removal the state falls back to install (2) if the APK is still stored for
                // appurl, and otherwise to download (0).
                if(packageName.equals(gameEntity.url_scheme)) {
                    String url = gameEntity.appinfo.appurl;
                    boolean isDownload = DownloadTaskManager.getInstance(mContext).isUrlDownloaded(url);
                    if(isDownload) {
                        gameEntity.isInstall = 2;
                    } else {
                        gameEntity.isInstall = 0;
                    }
                    updateBtnState();
                }
            }

        }
    }

    /***
     * 应用详情
     */
    public void taskAPPInfo(int appId) {

        // The dialog shown here is hidden in every callback branch. A successful response only
        // fills the description and screenshots; the button state already set from the launch
        // AppInfo is kept.
        isShowDialog(true);
        AppApi.getInstance(mContext).detail(appId+"", new ResultCallback<AppInfo>() {
            @Override
            public void onException(Result<AppInfo> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntityError(Result<AppInfo> entity) {
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
                isShowDialog(false);
            }

            @Override
            public void onEntitySuccess(Result<AppInfo> entity) {
                isShowDialog(false);
                if(entity.data!=null) {
                    gameDescription.setText(entity.data.detail);
                    initGallery(entity.data.screenlist);
                }
            }
        });
    }

    /***
     * 游戏详情
     */
    public void taskGameInfo(int id) {

        // The dialog was already shown by initLayout, and each callback dismisses it. On success
        // the response object replaces gameEntity entirely and initView recomputes the button from
        // it, so later clicks and broadcasts use the server's url_scheme and appinfo.
        GameCenterApi.getInstance(mContext).info(id+"","",new ResultCallback<GameEntity>() {
            @Override
            public void onEntityError(Result<GameEntity> entity) {
                isShowDialog(false);
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<GameEntity> entity) {
                isShowDialog(false);
                if(entity.data!=null) {
                    // Assigned before initView because initView reads appinfo and url_scheme from
                    // this object.
                    gameEntity = entity.data;
                    gameDescription.setText(gameEntity.description);
                    initGallery(gameEntity.screenlist);

                    initView();
                }
            }
            @Override
            public void onException(Result<GameEntity> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.go_download_or_go_game:

                if(gameEntity!=null) {
                    
                    // A flag value of "1" opens the web game, and the install-state switch below
                    // still runs afterwards.
                    if(gameEntity.html5_flag.equals("1")){//查看是否是h5游戏
                        Html5GameActivity.actionLaunch(mContext, gameEntity.openurl,0);
                    }

                    // Code 0 starts a download when a URL and a network exist, 1 ignores the tap
                    // while downloading, 2 hands the stored file to the installer, and 3 launches
                    // the installed app by its package name and closes this screen.
                    switch(gameEntity.isInstall) {
                        case 0:
                            if(gameEntity.appinfo!=null&&!TextUtils.isEmpty(gameEntity.appinfo.appurl)) {
                                if(NetworkUtil.isHasNetWork(mContext)) {
                                    onDownloadAPK(gameEntity.appinfo.appurl, gameEntity.gamename);
                                    // Follows the download start, so the log is sent only when a
                                    // download was actually requested.
                                    taskDownloadLog();

                                } else {
                                    MessageToast.showToast(getResources().getString(R.string.network_error),
                                            Toast.LENGTH_SHORT);
                                }
                            } else {
                                MessageToast.showToast(getResources().getString(R.string.not_game_address),
                                        Toast.LENGTH_SHORT);
                            }
                            break;
                        case 1:
                            break;
                        case 2:
                            try {
                                // Any exception thrown while opening the stored file is caught and
                                // printed, and the button stays at install (2).
                                DownloadOpenFile.install(gameEntity.appinfo.appurl);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            tvOption.setText(R.string.play_game);

                            tvOption.setBackgroundResource(R.drawable.btn_green_round_selector);

                            // Without a package name nothing is launched and the screen stays
                            // open.
                            if(!TextUtils.isEmpty(gameEntity.url_scheme)) {

                                ClientUtil.openOtherAPK_isBackground(mContext, gameEntity.url_scheme);
                                finish();
                            }

                            break;
                        default:
                            break;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 从游戏中心，应用中心下载游戏 通知服务器
     */

    private void taskDownloadLog() {


        // Reports a download to the server, tagged by where the screen was opened from: fromFlag 1
        // gives "userapp_info", 3 gives "feeds_list" and 4 gives "gamecenter_info"; any other flag
        // leaves type unset. gameid comes from appinfo, which the calling branch has already
        // checked is non-null.
        LogApi.ParamDownload param = new LogApi.ParamDownload();
        param.userid = Users.getUserid(mContext);
        if(fromFlag == 1) {
            param.type = "userapp_info";
        } else if(fromFlag == 3) {

            param.type = "feeds_list";
        } else if(fromFlag == 4) {
            param.type = "gamecenter_info";
        }
        param.gameid = gameEntity.appinfo.appid;
        param.versioncode = ClientUtil.getVersionCode(AppDetailsActivity.this)+"";
        param.phonename = DeviceUtil.getPN()+"";

        // The result is ignored in every branch, so a failed log has no effect on the download.
        LogApi.getInstance(mContext).download(param, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> entity) {

            }

            @Override
            public void onEntityError(Result<Void> err) {

            }

            @Override
            public void onException(Result<Void> e) {

            }
        });
    }

    /**
     * Shows one screenshot per URL string. Views are recycled through a ViewHolder stored as the
     * view tag, and the image is loaded into the reused ImageView on each bind.
     */
    class ImageAdapter extends ArrayAdapter<String> {

        public ImageAdapter(Context context) {
            super(context, 0);
        }

        class ViewHolder {

            ImageView ivImage;
            LinearLayout llImage;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if(convertView == null) {

                // Inflated with a null parent, so the layout's root layout parameters are not
                // resolved against the gallery.
                convertView = mInflater.inflate(R.layout.game_introduce_image_view, null);

                holder = new ViewHolder();

                holder.ivImage = (ImageView)convertView.findViewById(R.id.iv_game_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            String url = getItem(position);
            BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image).loadImageView(holder.ivImage, url);

            return convertView;
        }

    }

    /**************************************** 下载游戏 ****************************************/

    private void onDownloadAPK(String url, String title) {

        // Sets downloading (1) before the service starts, so a second tap is ignored at once. The
        // service receives the task built below, whose listener is already registered with
        // DownloadTaskManager.
        gameEntity.isInstall = 1;
        updateBtnState();

        Intent intent = new Intent(this, DownLoadService.class);
        intent.putExtra("downloadTask", getDownloadTask(url, title));
        startService(intent);
    }

    /**
     * 构造下载任务
     * 
     * @return
     */
    private DownloadTask getDownloadTask(String url, String title) {

        // The file goes to DownloadTaskManager.SDCARD under a name derived from the URL, and the
        // icon and package name travel with the task.
        String fileName = DownloadOpenFile.getFileName(url);
        final DownloadTask downloadTask = new DownloadTask(url, DownloadTaskManager.SDCARD, fileName, title,
                gameEntity.gameicon, gameEntity.url_scheme);

        // Mirrors download events onto isInstall. Start and progress keep 1; failure resets to 0
        // and deletes the task record so getDownloadState no longer finds it; finish sets 2 and
        // opens the installer. Pause and stop only log, so the button stays at downloading.
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart() {

                Logger.d(TAG, "onDownloadStart");

                gameEntity.isInstall = 1;
                updateBtnState();
            }

            @Override
            public void onDownloadPause() {

                Logger.d(TAG, "onDownloadPause");

            }

            @Override
            public void onDownloadStop() {

                Logger.d(TAG, "onDownloadStop");

            }

            @Override
            public void onDownloadFail() {

                Logger.d(TAG, "onDownloadFail");
                gameEntity.isInstall = 0;
                updateBtnState();

                MessageToast.showToast(R.string.download_failed, Toast.LENGTH_SHORT);
                DownloadTaskManager.getInstance(mContext).deleteDownloadTask(downloadTask);
            }

            @Override
            public void onDownloadProgress(int finishedSize, int totalSize, int speed) {

                // Reasserted on every progress tick, and each call posts one UI update.
                gameEntity.isInstall = 1;
                updateBtnState();
            }

            @Override
            public void onDownloadFinish(final String filepath) {

                gameEntity.isInstall = 2;
                updateBtnState();

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    public void run() {

                        /* 创建新的Intent，作为启动安装APK用 */
                        Logger.d(TAG, "onDownloadFinish filepath:" + filepath);
                        // Views the finished file's URI with the APK MIME type so that the system
                        // package installer handles it.
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(new File(filepath));
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                });
            }
        };

        DownloadTaskManager.getInstance(mContext).registerListener(downloadTask, downloadListener);
        Logger.d(TAG, "getInstance");
        // Marked START before it is handed to the service.
        downloadTask.setDownloadState(DownloadState.START);
        return downloadTask;
    }
}
