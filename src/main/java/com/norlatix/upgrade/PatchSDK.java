/*
 * Runs an in-app update. DoPatch or DoAPK posts a request to mMsgHandler, which stores the URL,
 * target file and expected MD5 in static fields and shows a confirm dialog. Confirming starts
 * downloadFile, an AsyncTask that downloads the file, rebuilds a full APK from the installed one
 * with the native patcher when the download is a patch, checks the MD5 and launches the package
 * installer. Every outcome becomes an integer code sent through mHandler to mSDKHandler, which
 * stores it in mResult for callers to poll with GetResult. All state is static and shared, and
 * Init must run before any request so that the context, dialog builder and listeners exist.
 */
package com.norlatix.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PatchSDK {
    private static Context mContext = null;
    static private String mApkMD5 = "";
    static private String mDownloadUrl = "";
    static private String mDownloadFile = "";
    static private String mDownloadInfo = "";

    static private boolean mWaitDownload = false;
    static private boolean mDownloadingPatch = false;
    static private boolean mNetDisconnected = false;
    /**
     * -1 means there is no new result. The codes sent are 0 success, 2 retry after disconnect, 11
     * user declined, 12 no external files directory, 13 download error, 14 not enough space, 15 no
     * application info, 16 patch error, 17 MD5 mismatch and 99 unknown result.
     */
    static private int mResult = -1;
    /**
     * Null until a request arrives. mMsgHandler points it at mSDKHandler just before it shows the
     * dialog whose buttons send through it, so the listeners have a target.
     */
    static private Handler mHandler = null;

    static {
        // Binds the native patcher method when this class initialises.
        System.loadLibrary("Patcher");
    }

    static private AlertDialog.Builder mBuilder;
    static public Handler mSDKHandler = null;
    static public Handler mMsgHandler = null;

    static private OnClickListener mDownloadPositiveListener;
    static private OnClickListener mDownloadNegativeListener;
    static {
        // Both handlers are built in a static initialiser with the no-argument constructor, so
        // they bind to the looper of the thread that first loads this class. That thread needs a
        // Looper, and mMsgHandler's dialogs are shown on it.
        mSDKHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Log.LogD(mContext, "SetResult:" + msg.arg1);
                    mResult = msg.arg1;
                }
            }
        };

        mMsgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    String url = msg.getData().getString("url");
                    String patchFile = msg.getData().getString("patchFile");
                    String md5 = msg.getData().getString("md5");

                    // A patch request sets mDownloadingPatch to true so that downloadFile runs the
                    // patcher after downloading; mWaitDownload arms the positive button to start
                    // the download.
                    mWaitDownload = true;
                    mDownloadingPatch = true;
                    mDownloadUrl = url;
                    mDownloadFile = patchFile;
                    mApkMD5 = md5;

                    mHandler = mSDKHandler;

                    // Only the message text depends on the network type; both variants reuse the
                    // same builder and listeners.
                    if (NetUtil.isWifi(mContext)) {
                        mBuilder.setMessage("是否下载更新包！");
                    } else {
                        mBuilder.setMessage("非WIFI环境下，是否下载更新包！");
                    }
                    mBuilder.setPositiveButton("确定", mDownloadPositiveListener);
                    mBuilder.setNegativeButton("取消", mDownloadNegativeListener);
                    mBuilder.show();
                } else if (msg.what == 1) {
                    String url = msg.getData().getString("url");
                    String APKFile = msg.getData().getString("APKFile");
                    String md5 = msg.getData().getString("md5");

                    mWaitDownload = true;
                    // A full APK request clears mDownloadingPatch, so the downloaded file is
                    // checked and installed directly without patching.
                    mDownloadingPatch = false;
                    mDownloadUrl = url;
                    mDownloadFile = APKFile;
                    mApkMD5 = md5;

                    mHandler = mSDKHandler;

                    if (NetUtil.isWifi(mContext)) {
                        mBuilder.setMessage("是否下载最新版本！");
                    } else {
                        mBuilder.setMessage("非WIFI环境下，是否下载最新版本！");
                    }
                    mBuilder.setPositiveButton("确定", mDownloadPositiveListener);
                    mBuilder.setNegativeButton("取消", mDownloadNegativeListener);
                    mBuilder.show();
                }
            }
        };
    }

    public static native void patcher(String sourceAPK, String newAPK, String pathPatch);

    /**
     * Read buffer size in bytes: 10 * 1024 = 10240.
     */
    public static final int cache = 10 * 1024;

    public static void Init(final Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle("版本更新");
        mBuilder.setCancelable(false);
        mDownloadPositiveListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mWaitDownload is cleared before the download starts, so a later tap without a
                // new request does not start a second download. The mNetDisconnected branch
                // reports code 2 instead.
                if (mWaitDownload) {
                    mWaitDownload = false;
                    downloadFile(mContext);
                } else if (mNetDisconnected) {
                    mNetDisconnected = false;
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 2;
                    mHandler.sendMessage(msg);
                }
            }
        };

        mDownloadNegativeListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.LogD(mContext, "Negative Click");
                Message msg = new Message();
                msg.what = 0;
                // Declining reports code 11 through mHandler.
                msg.arg1 = 11;
                mHandler.sendMessage(msg);
            }
        };

    }

    /**
     * Can be called from any thread: the request is copied into a Bundle and handled on
     * mMsgHandler's looper.
     */
    public static void DoPatch(String url, String patchFile, String md5) {
        Log.LogD(mContext, "Android DoPatch");

        Message msg = new Message();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("patchFile", patchFile);
        bundle.putString("md5", md5);
        msg.setData(bundle);
        mMsgHandler.sendMessage(msg);
        Log.LogD(mContext, "Android DoPatch End");
    }

    public static void DoAPK(String url, String APKFile, String md5) {
        Log.LogD(mContext, "Android DoAPK");

        Message msg = new Message();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("APKFile", APKFile);
        bundle.putString("md5", md5);
        msg.setData(bundle);
        mMsgHandler.sendMessage(msg);
        Log.LogD(mContext, "Android DoAPK End");
    }

    /**
     * Read-and-clear: a stored 17 is returned once, and later calls return -1 until a new code
     * arrives.
     */
    public static int GetResult() {
        int rst = mResult;
        mResult = -1;
        return rst;
    }

    private static void downloadFile(final Context context) {
        AsyncTask<Object, Integer, Object> downloadTask = new AsyncTask<Object, Integer, Object>() {
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Created on the UI thread in onPreExecute. It cannot be cancelled, so it stays
                // until onPostExecute dismisses it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle("正在下载...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            }

            @Override
            protected Object doInBackground(Object... params) {
                String result;
                // getExternalFilesDir returns null when external storage is unavailable, which
                // ends the task early with noExternalFilesError (code 12).
                File patchPath = context.getExternalFilesDir(mDownloadFile);
                if (patchPath == null) {
                    result = "noExternalFilesError";
                    return result;
                } else {
                    // The APK path is the download path with its last extension replaced.
                    // "dir/update.patch" gives "dir/update.apk", while in APK mode "dir/game.apk"
                    // gives itself, so the MD5 check and install use the downloaded file. A name
                    // with no '.' makes lastIndexOf return -1, and substring then throws outside
                    // any try.
                    int preIndex = mDownloadFile.lastIndexOf('.');
                    String filePrefix = mDownloadFile.substring(0, preIndex);
                    String patch = mDownloadFile;
                    String newApk = filePrefix + ".apk";
                    result = "";
                    if (mDownloadingPatch) {

                        try {
                            File file = new File(patch);
                            // A path with no parent makes getParentFile null. The resulting
                            // exception, like any network or IO failure below, is caught and
                            // becomes DownloadError (code 13).
                            file.getParentFile().mkdirs();
                            // 加载文件
                            int total_length = 0;
                            HttpClient client = new DefaultHttpClient();
                            HttpGet httpget = new HttpGet(mDownloadUrl);
                            HttpResponse response = client.execute(httpget);
                            HttpEntity entity = response.getEntity();
                            // 把数据当做流来读取，设置缓冲
                            long file_length = entity.getContentLength();
                            // The reported content length is checked against free space before any
                            // bytes are written; failing this check gives NoEnoughSpace (code 14).
                            if (CheckStorageSpace(context, file_length)) {
                                // 开始读取数据
                                try (InputStream is = entity.getContent();
                                        FileOutputStream fileout = new FileOutputStream(file)) {
                                    byte[] buffer = new byte[cache];
                                    int ch;
                                    while ((ch = is.read(buffer)) != -1) {
                                        total_length += ch;

                                        // Percentage for the progress bar: after 20480 of 81920
                                        // bytes the value is 25.
                                        int value = (int)((float)total_length / file_length * 100.0f);
                                        publishProgress(value);

                                        fileout.write(buffer, 0, ch);
                                    }
                                    fileout.flush();
                                }
                            } else {
                                result = "NoEnoughSpace";
                            }
                        } catch (Exception e) {
                            Log.LogE(context, "文件下载失败:" + mDownloadUrl + " error:"
                                        + e.toString());
                            result = "DownloadError";
                        }

                        // Patching runs only when the download left the result empty. patcher
                        // writes newApk from the installed APK at sourceDir plus the downloaded
                        // patch, and any Java exception here becomes patchError (code 16).
                        if (result.equals("")) {
                            Log.LogD(mContext, "DownloadOK!");
                            try {
                                Log.LogD(mContext, "Do Patch!");
                                if (context.getApplicationInfo() == null) {
                                    Log.LogD(mContext, "context.getApplicationInfo() is null!");
                                    result = "noApplicationInfo";
                                } else {
                                    Log.LogD(mContext,
                                            "SrcDir:" + context.getApplicationInfo().sourceDir
                                                    + " newApk:" + newApk + " patch:" + patch);
                                }
                                patcher(context.getApplicationInfo().sourceDir, newApk, patch);
                                Log.LogD(mContext, "Do Install!");
                            } catch (Exception e) {
                                result = "patchError";
                            }
                        }
                    } else {

                        // Same download loop as the patch branch, but no patcher step follows.
                        try {
                            File file = new File(patch);
                            file.getParentFile().mkdirs();
                            // 加载文件
                            int total_length = 0;
                            HttpClient client = new DefaultHttpClient();
                            HttpGet httpget = new HttpGet(mDownloadUrl);
                            HttpResponse response = client.execute(httpget);
                            HttpEntity entity = response.getEntity();
                            // 把数据当做流来读取，设置缓冲
                            long file_length = entity.getContentLength();
                            if (CheckStorageSpace(context, file_length)) {
                                // 开始读取数据
                                try (InputStream is = entity.getContent();
                                        FileOutputStream fileout = new FileOutputStream(file)) {
                                    byte[] buffer = new byte[cache];
                                    int ch;
                                    while ((ch = is.read(buffer)) != -1) {
                                        total_length += ch;

                                        int value = (int)((float)total_length / file_length * 100.0f);
                                        publishProgress(value);

                                        fileout.write(buffer, 0, ch);
                                    }
                                    fileout.flush();
                                }
                            } else {
                                result = "NoEnoughSpace";
                            }
                        } catch (Exception e) {
                            Log.LogE(context, "文件下载失败:" + mDownloadUrl + " error:"
                                        + e.toString());
                            result = "DownloadError";
                        }

                        if (result.equals("")) {
                            Log.LogD(mContext, "DownloadAPKOK!");
                        }

                    }

                    // Both modes compare newApk with the MD5 supplied in the request. Any string
                    // mismatch gives MD5Error (code 17) and skips installation.
                    if (result.isEmpty()) {
                        String newApkMD5 = MD5.md5sum(context, newApk);
                        if (!newApkMD5.equals(mApkMD5)) {
                            Log.LogD(mContext, "APKName:" + newApk + " Md5:" + newApkMD5);
                            result = "MD5Error";
                        }
                    }

                    if (result.isEmpty()) {
                        // Starts the installer from the background thread through mContext. The
                        // task still returns an empty result, which is reported as code 0.
                        installApk(newApk);
                    }
                    return result;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values[0] is the percentage from publishProgress, applied on the UI thread.
                progressDialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // doInBackground returns a non-null String on every path, so toString yields that
                // string. Each known string maps to one code, and anything else maps to 99.
                String resultStr = result.toString();
                if (resultStr.equals("noExternalFilesError")) {
                    Log.LogE(mContext, "noExternalFilesError");
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 12;
                    mHandler.sendMessage(msg);
                } else if (resultStr.equals("DownloadError")) {
                    Log.LogE(mContext, "DownloadError");
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 13;
                    mHandler.sendMessage(msg);
                } else if (resultStr.equals("NoEnoughSpace")) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 14;
                    mHandler.sendMessage(msg);
                } else if (resultStr.equals("noApplicationInfo")) {
                    Log.LogE(mContext, "noApplicationInfo");
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 15;
                    mHandler.sendMessage(msg);
                } else if (resultStr.equals("patchError")) {
                    Log.LogE(mContext, "patchError");
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 16;
                    mHandler.sendMessage(msg);
                } else if (resultStr.equals("MD5Error")) {
                    Log.LogE(mContext, "MD5Error");
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 17;
                    mHandler.sendMessage(msg);
                } else if (resultStr.isEmpty()) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                } else {
                    Log.LogE(mContext, "NoKnowError!");
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = 99;
                    mHandler.sendMessage(msg);
                }
            }
        };
        downloadTask.execute();
    }

    private static void installApk(String newApk) {
        // ACTION_VIEW with the package-archive MIME type asks the system installer to open the
        // file at newApk.
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(newApk);
        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * Free bytes on the external storage root, minus the installed APK size and twice the download
     * size, must stay above zero. For example, with 500 MB free, a 100 MB APK and a 50 MB patch,
     * 500 - 100 - 100 = 300 MB passes.
     */
    private static boolean CheckStorageSpace(Context context, long patchSize) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                .getAbsolutePath());
        long avCounts = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();

        long spaceLeft = avCounts * blockSize;
        long apkLength = (new File(context.getApplicationInfo().sourceDir)).length();
        return (spaceLeft - apkLength - 2 * patchSize) > 0;
    }

}
