/*
 * Downloads an APK over HTTP on its own thread into temp.apk under the app's external files
 * directory, then starts the system installer for it. The worker thread never touches the views
 * itself. It only sends messages to mHandler, which on the main thread shows the progress dialog,
 * moves the bar, or stops and closes the dialog. The two threads share mDownFileSize,
 * mTotalFileSize, execDownload and the dialog fields. A cancel, a non-200 status and any exception
 * all send the error message, which clears execDownload so the read loop stops. A forced update
 * hides the cancel button and blocks the back key and touches outside the dialog.
 */
package cn.quatevia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.quatevia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BaseDownLoadApk extends Thread {

    private String mDownloadUrl; // 下载链接地址
    private int mDownFileSize = 0; // 当前已下载的文件大小
    /**
     * Set from the response's Content-Length and used as the progress bar maximum;
     * getContentLength gives -1 when the server sends no length.
     */
    private int mTotalFileSize = 0;
    /**
     * Cleared by the error message on the main thread; the worker checks it after each read and
     * again before installing.
     */
    private boolean execDownload = true;
    private boolean isForce = false;
    private Context mContext;
    private Dialog mApkDLProgressDialog;
    private ProgressBar mDownloadProgress;

    private CalneNixHandler mHandler;

    private static final int MSG_DOWNLOAD_SHOW_PROGRESS = 0;
    private static final int MSG_DOWNLOAD_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_ERROR_INFO = 2;

    public BaseDownLoadApk(Activity context, String downloadUrl, boolean forceUpdate) {
        this.mContext = context;
        this.mDownloadUrl = downloadUrl;
        this.isForce = forceUpdate;
        // The handler is built with the activity; its superclass handleMessage runs first, and if
        // that throws, the message is dropped without being handled.
        mHandler = new CalneNixHandler(context) {
            @Override
            public void handleMessage(final Message msg) {
                try {
                    super.handleMessage(msg);
                } catch (Exception e) {
                    return;
                }
                switch (msg.what) {
                    case MSG_DOWNLOAD_SHOW_PROGRESS:
                        showDownLoadProgress();
                        break;
                    case MSG_DOWNLOAD_PROGRESS:
                        // 将实时下载的进度值赋给ProgressBar对象
                        mDownloadProgress.setProgress(mDownFileSize);
                        break;
                    case MSG_DOWNLOAD_ERROR_INFO:
                        execDownload = false;
                        Util.showV6Toast2(context, "");
                        closeDownloadDialog();
                        break;

                }
            }
        };
    }

    @Override
    public void run() {
        // 下载apk
        execDownloadApk(mDownloadUrl);
    }

    /**
     * 功能：下载apk并安装
     *
     * @param downloadUrl 下载地址
     */
    private void execDownloadApk(String downloadUrl) {
        // 取得下载的apk的保存路径
        String apkFileSavePath = mContext.getExternalFilesDir(null).getPath();
        // 创建一个get请求对象
        HttpGet httpGet = new HttpGet(downloadUrl);
        try {
            // 创建文件目录
            File destDir = new File(apkFileSavePath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // Every download goes to the same temp.apk, so a new download overwrites the previous
            // file.
            String name = "/temp.apk";
            File file = new File(apkFileSavePath, name);
            if (!file.exists()) {
                file.createNewFile();
            }
            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            HttpResponse mHttpResponse = mHttpClient.execute(httpGet);
            if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
                // The server's length is cast to int before it is used as the bar maximum.
                mTotalFileSize = (int) mHttpResponse.getEntity().getContentLength();
                InputStream is = mHttpResponse.getEntity().getContent();
                FileOutputStream fos = new FileOutputStream(file);
                // The WeakReference is read back at once, so from here on buf holds the array
                // strongly for the whole loop.
                byte[] buf = new WeakReference<byte[]>(new byte[8192]).get();
                // Sent before any progress message; messages on one handler run in order, so the
                // dialog and bar exist before the first progress update.
                mHandler.sendEmptyMessage(MSG_DOWNLOAD_SHOW_PROGRESS);
                int numread;
                // The read happens before execDownload is tested, so after a cancel one more chunk
                // may be read but is not written.
                while ((numread = is.read(buf)) != -1 && execDownload) {
                    // 将读取的数据流Write到File上.
                    fos.write(buf, 0, numread);
                    mDownFileSize += numread;
                    // 通知主线程更新进度
                    mHandler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
                }
                fos.flush();
                fos.close();
                is.close();
                // A cancelled download skips the install; the partial file stays unless the cancel
                // button deleted it.
                if (execDownload) { // 如果下载未被取消
                    // 安装更新
                    installApk(file.getAbsolutePath(), mContext);
                    // For a forced update the dialog stays open after the installer starts.
                    if (!isForce) { // 如果不是强制更新,关闭更新进度对话框
                        // on the main thread, after the dialog that it shows (a short download ends first)
                        mHandler.post(new Runnable() {
                            public void run() {
                                closeDownloadDialog();
                            }
                        });
                    }
                }
            } else {
                // 如果出现错误,发出消息
                mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR_INFO);
            }

        } catch (Exception e) {
            e.printStackTrace();
            //文件写入过程发生异常
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR_INFO);
        } finally {
            // Aborting in finally ends the request whether the download finished, failed or was
            // cancelled.
            httpGet.abort();
        }
    }

    /**
     * 功能：打开对话框,显示进度
     */
    private void showDownLoadProgress() {
        // Runs on the main thread from MSG_DOWNLOAD_SHOW_PROGRESS, after mTotalFileSize was set,
        // so setMax below receives the response length.
        mApkDLProgressDialog = crateDialogByDownLoad(mContext, null, 0);

        mDownloadProgress = (ProgressBar) mApkDLProgressDialog.findViewById(R.id.down_progress);
        mDownloadProgress.setProgress(0);
        mDownloadProgress.incrementProgressBy(1);
        // 设置ProgressBar的最大值
        mDownloadProgress.setMax(mTotalFileSize);

        Button btn_cancel = (Button) mApkDLProgressDialog.findViewById(R.id.download_cancel);
        if (isForce) {
            // 如果是强制更新,取消按钮不可见
            btn_cancel.setVisibility(View.GONE);
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            // 取消
            public void onClick(View v) {
                // Cancel reuses the error message, which clears execDownload and closes the
                // dialog, and then removes the file from this click handler.
                mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR_INFO);
                // 删除下载的文件
                String apkFileSavePath = mContext.getExternalFilesDir(null).getPath();
                File file = new File(apkFileSavePath, "/temp.apk");
                if (file.exists()) {
                    file.delete();
                }
            }
        });
        mApkDLProgressDialog.show();
    }

    /**
     * 功能：关闭下载进度对话框
     */
    private void closeDownloadDialog() {
        // The null check lets both the error path and the post-install runnable call this without
        // dismissing twice.
        if (mApkDLProgressDialog != null) {
            mApkDLProgressDialog.dismiss();
            mApkDLProgressDialog = null;
        }
    }

    /**
     * 创建进度Dialog
     *
     * @param ctx        Context
     * @param contentTxt 内容视图
     * @param style      样式
     * @return Dialog对象
     */
    public Dialog crateDialogByDownLoad(Context ctx, View contentTxt, int style) {
        int theme;
        // A style of 0 selects the default CustomDialog theme; any other value is used directly as
        // the theme id.
        if (style == 0) {
            theme = R.style.CustomDialog;
        } else {
            theme = style;
        }
        Dialog dialog = new Dialog(ctx, theme);
        dialog.setContentView(R.layout.dialog_download_view);

        // 如果更新是强制更新,不能取消
        if (isForce) {
            DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes a back press whose repeat count is 0, so the dialog is not
                    // cancelled; repeated back events and all other keys return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
                        return true;
                    else
                        return false;
                }
            };
            dialog.setOnKeyListener(keylistener);
            dialog.setCanceledOnTouchOutside(false);
        }

        return dialog;
    }

    /**
     * 功能：安装apk
     *
     * @param apkFileSavePath 下载的apk保存路径
     */
    public static void installApk(String apkFileSavePath, Context mContext) {
        File file = new File(apkFileSavePath);
        Intent intent = new Intent();
        // NEW_TASK lets a non-activity context start the installer, and READ_URI_PERMISSION lets
        // the installer open the FileProvider content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // 7.0起不能把file://交给安装程序
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(mContext, "cn.quatevia.fileprovider", file) : Uri.fromFile(file);
        intent.setDataAndType(uri, type);
        mContext.startActivity(intent);
    }
}
