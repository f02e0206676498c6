/*
 * Loads downloaded files into a WebView or an ImageView. It keeps a static set of
 * already-downloaded URLs for each column, so repeat requests read the local copy. On a miss, each
 * loader hands the download to DownLoadFileUtil on a thread pool, records the URL, and posts the
 * result to a Handler made on the calling thread, which updates the view. removePicCache empties
 * both the sets and the cache directory.
 */
package com.callavo.flyfuring.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CacheImageUtil {
	/**
	 * Keyed by column name, with each set holding URLs whose files were downloaded; being static,
	 * it is shared by every instance.
	 */
	public static Map<String,Set<String>> columnImageCache;// 记录所有栏目的缓存对象
	private BlockingQueue queue;// 用于线程池的线程队列
	private ThreadPoolExecutor executor;// 线程池
	private Set<String> imageCache;// 用于记录下载成功的图片url

	static {
		columnImageCache = new HashMap<String,Set<String>>();

	}

	/**
	 * 构造函数，初始化缓存管理器
	 * 
	 * @param context
	 */
	public CacheImageUtil(Context context) {
		// With an unbounded LinkedBlockingQueue the pool never grows past its single core thread,
		// so downloads run one at a time in submission order.
		queue = new LinkedBlockingQueue();
		// 初始化线程池
		executor = new ThreadPoolExecutor(1, 50, 180, TimeUnit.SECONDS, queue);

	}

	/**
	 * 判断生成的文件名是否有效
	 * 
	 * @param fullFileName
	 * @return
	 */
	private boolean isFileNameValid(String fullFileName) {
		return null != fullFileName && !"".equals(fullFileName);
	}
	/**
	 * 异步下载文件并在webview中显示
	 * 
	 * @param downloadUrl
	 * @param book_detail_webview
	 * @param columnName
	 */
	public void getHtmlUrl(final String downloadUrl, final WebView book_detail_webview,
			final String columnName) {
		try{
		imageCache = columnImageCache.get(columnName);
		// 判断是否需要下载
		if (null != imageCache && imageCache.contains(downloadUrl)) {
			// 本地读取
			String fullFileName = DownLoadFileUtil.getFullFileName(downloadUrl);
			fullFileName="file://"+fullFileName;
			book_detail_webview.loadUrl(fullFileName);
		} else {
			// 用于加载webview
			final  Handler handler=new Handler(){
				// The Handler binds to the looper of the thread calling getHtmlUrl, so
				// handleMessage runs there and may touch the WebView; without a looper,
				// construction fails and the outer catch logs it.
				@Override
				public void handleMessage(Message msg) {
					String url = (String) msg.obj;
					book_detail_webview.loadUrl(url);
				}
			};
			// 网络下载
			executor.execute(new Runnable() {
				@Override
				public void run() {
					String fullFileName = null;
					try {
						fullFileName = DownLoadFileUtil.getFullFileName(downloadUrl);
						fullFileName = DownLoadFileUtil.downloadFile(downloadUrl);
						// 判断fullFileName是否有效
						
						
						fullFileName="file://" +fullFileName;
						if (isFileNameValid(fullFileName)) {
							if (imageCache == null) {
								imageCache = new HashSet<String>();
							}
							imageCache.add(downloadUrl);
							// Putting the set back creates the column entry on the first download
							// for that column.
							columnImageCache.put(columnName,imageCache);// 加入缓存
							//前台显示文章内容
							Message message=handler.obtainMessage(0,fullFileName);
							handler.sendMessage(message);
						}
					} catch (IOException ex) {
						// On failure both the partial file and any cache entry are dropped, so the
						// next call downloads again.
						Log.e("function:setImageDownloadable-->", "异常：", ex);
						// 文件下载失败，需要删除该文件
						if (isFileNameValid(fullFileName)) {
							File file = new File(fullFileName);
							if (file.exists()) {
								file.delete();
							}
						}
						if (imageCache != null && imageCache.contains(downloadUrl)) {
							imageCache.remove(downloadUrl);
						}
					}
				}
			});

		}
		}catch (Exception e) {
			Log.e("异常", "getHtmlUrl", e);
		}
	}
	/**
	 * 异步下载图片（Activity加载图片使用）
	 * 
	 * @param downloadUrl
	 * @param imageView
	 * @param columnName
	 */
	public void setImageDownloadable(final String downloadUrl, final ImageView imageView,
			final String columnName) {
		try{
		imageCache = columnImageCache.get(columnName);
		// 判断是否需要下载
		if (null != imageCache && imageCache.contains(downloadUrl)) {
			// 本地读取
			String fullFileName = DownLoadFileUtil.getFullFileName(downloadUrl);
			Drawable drawable = Drawable.createFromPath(fullFileName);
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
				// Returns only when the cached file decodes; otherwise it falls through to the
				// download path.
				return;
			}
		}
		// 用于加载imageview
				final  Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						Drawable drawable = (Drawable) msg.obj;
						imageView.setImageDrawable(drawable);
					}
				};
				// 网络下载
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String fullFileName = null;
				try {
					fullFileName = DownLoadFileUtil.getFullFileName(downloadUrl);
					fullFileName = DownLoadFileUtil.downloadFile(downloadUrl);
					// 判断fullFileName是否有效
					if (isFileNameValid(fullFileName)) {
						// Decoding happens on the worker thread, so only the finished Drawable is
						// posted to the handler.
						Drawable drawable = Drawable.createFromPath(fullFileName);
						if (imageCache == null) {
							imageCache = new HashSet<String>();
						}
						imageCache.add(downloadUrl);
						columnImageCache.put(columnName,imageCache);// 加入缓存
						//前台显示图片
						Message message=handler.obtainMessage(0,drawable);
						handler.sendMessage(message);
					}
				} catch (IOException ex) {
					Log.e("function:setImageDownloadable-->", "异常：", ex);
					// 文件下载失败，需要删除该文件
					if (isFileNameValid(fullFileName)) {
						File file = new File(fullFileName);
						if (file.exists()) {
							file.delete();
						}
					}
					if (imageCache != null && imageCache.contains(downloadUrl)) {
						imageCache.remove(downloadUrl);
					}
				}
			}
		});
		}catch (Exception e) {
			Log.e("异常", "setImageDownloadable", e);
		}
	}
	/**
	 * 清除图片缓存
	 */
	public void removePicCache(){
		try{
			// 清除保存的Map
			columnImageCache.clear();
			// 清除缓存文件
			DownLoadFileUtil.deleteFileCache();	
		}catch(Exception e){
			Log.e("异常", "removePicCache", e);
		}
	}
	
}
