/*
 * Drives an ApkDownloader for one promoted item and mirrors its progress into an integer status
 * that a single PromoAppListener observes. The constructor derives the starting status from the
 * downloader's saved progress. onAction moves the status on user taps, cancelDownload resets it,
 * and onDownloadEvent updates it from downloader callbacks; changes go to the listener together
 * with the ItemInfo. Failures show an ErrorNotifier message and leave any unfinished download
 * paused.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import cn.belrotor.ioslikeui.ErrorNotifier;
import cn.belrotor.launcher2.util.DownloadException;

import java.io.File;

import mobi.ralvoto.launcher7pro.R;

/**
 * 用来处理APP推荐项目，以及提供行为上的监听
 * 
 * 状态：0 未下载，1 正在下载，2 已暂停，3 下载完成可安装
 */
public class PromoAppItem implements DownloadCallback {

    private Context context;
    private PromoAppListener listener;

    private int status = 0;
    // 下载完成之后显示的名称
    private String title;
    private ApkDownloader downloader;
    private ItemInfo itemInfo;

    /**
     * 
     * @param context
     *            上下文
     * @param itemInfo
     *            收藏项目，包含着title等信息
     */
    public PromoAppItem(Context context, ItemInfo itemInfo) {
        this.context = context;
        this.itemInfo = itemInfo;
        this.title = itemInfo.getTitle();
        // The downloader gets this object as its callback, so its events arrive in
        // onDownloadEvent; the starting status is then derived from its saved progress.
        this.downloader = new ApkDownloader(context, "http://downloads.example/browser.apk", this);
        // 初始化状态
        this.status = queryDownloadStatus();
    }

    /**
     * 返回当前状态，根据状态决定所要执行的操作
     */
    public int getStatus() {
        return this.status;
    }

    public void setListener(PromoAppListener listener) {
        this.listener = listener;
        // 立即初始化状态
        if (this.listener != null) {
            // Pushes the current progress and status at once, so a newly attached listener starts
            // from the present state; passing null detaches the old listener.
            this.listener.onProgressChanged(this.itemInfo, this.downloader.getProgress());
            this.listener.onStatusChanged(this.itemInfo, this.status);
        }
    }

    public String getStatusText() {
        Resources resources = context.getResources();
        String text = null;
        // Status 0 and unknown values return null, while a finished download shows the item's
        // title.
        switch (this.status) {
        case 0:

            break;
        case 1:
            text = resources.getString(R.string.promoapp_status_downloading);
            break;
        case 2:
            text = resources.getString(R.string.promoapp_status_pause);
            break;
        case 3:
            text = this.title;
            break;
        default:
            break;
        }
        return text;
    }

    /** The icon's label for the current state (getStatusText); null keeps the item's title. */
    public String getLabel() {
        return getStatusText();
    }

    /**
     * 请通过getStatus()来查询当前状态，从而知道需要执行什么动作
     */
    public void onAction() {
        try {
            // The status changes as soon as the downloader call returns, before any callback
            // confirms it; a tap while downloading pauses, and a tap while paused or idle resumes.
            switch (status) {
                case 0:
                    // 开始下载
                    this.downloader.resume();
                    this.status = 1;
                    break;
                case 1:
                    this.downloader.pause();
                    this.status = 2;
                    break;
                case 2:
                    this.downloader.resume();
                    this.status = 1;
                    break;
                case 3:
                    // 直接安装APK
                    String cachedPath = this.downloader.getFilePath();
                    // A finished download opens the cached file through an ACTION_VIEW intent with
                    // the package-archive MIME type, leaving the status at 3.
                    Uri uri = Uri.fromFile(new File(cachedPath));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = "application/vnd.android.package-archive";
                    intent.setDataAndType(uri, type);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
            // The listener is notified even when the status did not change, as with the install
            // tap.
            if (listener != null) {
                listener.onStatusChanged(this.itemInfo, status);
            }
        } catch (DownloadException e) {
        	// 显示错误信息
        	ErrorNotifier.show(context);
            // A failed operation leaves a finished download at 3 and marks anything else as
            // paused.
            if (status != 3) {
            	status = 2;
                if (listener != null) {
                    listener.onStatusChanged(this.itemInfo, status);
                }
            }
        }
    }

    public void cancelDownload() {
        try {
            // On success the status returns to 0 and progress -1 is reported; if cancel throws,
            // the status is left as it was.
            this.downloader.cancel();
            status = 0;
            if (listener != null) {
                listener.onStatusChanged(this.itemInfo, status);
                listener.onProgressChanged(this.itemInfo, -1);
            }
        } catch (DownloadException e) {
        	// 显示错误信息
        	ErrorNotifier.show(context);
        }
    }

    /**
     * 首次进入，查询当前的下载状态
     */
    private int queryDownloadStatus() {
        // Saved progress from 0 to 99 means a partial download, so it starts as paused (2);
        // exactly 100 means ready (3); any other value, such as a negative one, means idle (0).
        int progress = this.downloader.getProgress();
        if (progress >= 0 && progress < 100) {
            return 2;
        } else if (progress == 100) {
            return 3;
        }
        return 0;
    }

    @Override
    public void onDownloadEvent(int type, boolean success, int event) {
        // For event 0, the type argument carries the progress value, and 100 marks the download as
        // ready to install.
        if (event == 0) {
            // 进度更新
            if (listener != null) {
                listener.onProgressChanged(this.itemInfo, type);
            }
            if (type == 100) {
                this.status = 3;
            }
            if (listener != null) {
                listener.onStatusChanged(this.itemInfo, status);
            }
        } else {
            if (success) {
                // For other successful events, type 0 and 2 set status 1, 1 sets status 2, 3 sets
                // status 0, and any other type leaves it unchanged but still notifies.
                switch (type) {
                case 0:
                    this.status = 1;
                    break;
                case 1:
                    this.status = 2;
                    break;
                case 2:
                    this.status = 1;
                    break;
                case 3:
                    this.status = 0;
                    break;
                default:
                    break;
                }

                if (listener != null) {
                    listener.onStatusChanged(this.itemInfo, status);
                }
            } else {
            	// 显示错误信息
            	ErrorNotifier.show(context);
                // A failed event is handled like a failed tap: the error is shown and any
                // unfinished download becomes paused.
                if (status != 3) {
                	status = 2;
                	if (listener != null) {
                		listener.onStatusChanged(this.itemInfo, status);
                	}
                }
            }
        }
    }
}
