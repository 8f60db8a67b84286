package com.briveno.qiekenao.ui.common.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.base.ResultCallback;

import common.CommonLib;
import common.http.entry.Result;
import common.util.FilenameUtil;
import common.util.Logger;

import java.io.File;

/**
 * Names, installs and opens downloaded files.
 */
public class DownloadOpenFile {

    private static final String TAG = "DownloadOpenFile";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * The last path segment of the url, without query or fragment, e.g. "game.apk" for
     * "http://host/d/game.apk?v=2"; "" when there is none.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String path = url.substring(0, end);
        if (path.indexOf("://") >= 0 && path.indexOf('/', path.indexOf("://") + 3) < 0) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Hands the APK downloaded from url (kept in DownloadTaskManager.SDCARD) to the installer.
     */
    public static void install(String url) {
        String path = DownloadTaskManager.SDCARD + "/" + getFileName(url);
        CommonLib.sAppContext.startActivity(getApkFileIntent(path));
    }

    /**
     * An intent that shows the file with the app that handles its type, or null when the file
     * does not exist.
     */
    public static Intent openFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String extension = FilenameUtil.getExtension(path).toLowerCase();
        if ("apk".equals(extension)) {
            return getApkFileIntent(path);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        return intent;
    }

    public static Intent getApkFileIntent(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), APK_TYPE);
        return intent;
    }

    /**
     * For a link that is not an APK: records the download (type is where it was tapped, with the
     * game or tribe it belongs to) and opens the url in the browser.
     */
    public static void startBrower(Context context, String url, String type, String gameid, String circleid) {
        LogApi.ParamDownload param = new LogApi.ParamDownload();
        param.userid = UserHelper.mUser.userid;
        param.type = type;
        param.gameid = gameid;
        param.circleid = circleid;
        LogApi.getInstance(context).download(param, new ResultCallback<Void>() {
            @Override
            public void onEntitySuccess(Result<Void> result) {
            }

            @Override
            public void onEntityError(Result<Void> result) {
                Logger.d(TAG, "download log: " + result.error_msg);
            }

            @Override
            public void onException(Result<Void> e) {
            }
        });
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
