/*
 * Maps a URL to a file in a cache directory on external storage, named by the text after the URL's
 * last separator, and downloads it there with HTTP GET. downloadFile creates the directory and a
 * .nomedia marker, returns an existing file without downloading, and on failure deletes the
 * partial file before rethrowing. The cleanup methods empty the directory or remove zero-length
 * files. All of them use the static path that setDownloadPath can change.
 */
package com.callavo.flyfuring.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具类
 * 
 */
public class DownLoadFileUtil {
	private static final int BUF_SIZE = 4*1024;
	private static String downloadPath;// 下载路径
	/**
	 * This path is built once from the default directory, so setDownloadPath does not move it.
	 */
	private static String systemPicFileNameString;// .nomedia文件路径
	static {
		downloadPath = Environment.getExternalStorageDirectory().toString() + File.separator + "flyfuring_cache_pic";
		systemPicFileNameString=Environment.getExternalStorageDirectory().toString() + File.separator + "flyfuring_cache_pic" +File.separator + "baodiansystem.nomedia";
	}

	/**
	 * 设置下载路径
	 * 
	 * @param downloadPath
	 */
	public static void setDownloadPath(String downloadPath) {
		DownLoadFileUtil.downloadPath = downloadPath;
	}

	/**
	 * 获取短文件名称
	 * 
	 * @param fileName
	 * @return
	 */
	private static String getShortFileName(String fileName) {
		int index = 0;
		try {
			index = fileName.lastIndexOf(File.separator);
			// 判断index
			if (-1 == index) {
				return "";
			}
		} catch (Exception ex) {
		}
		return fileName.substring(index + 1);
	}

	/**
	 * 获取完整的文件名称包含路径
	 * 
	 * @param downloadUrl
	 * @return
	 */
	public static String getFullFileName(String downloadUrl) {
		String shortFileName = null;
		try {
			shortFileName = getShortFileName(downloadUrl);
			// An empty short name makes this return "", which downloadFile treats as a bad
			// address.
			if ("".equals(shortFileName)) {
				return "";
			}
		} catch (Exception ex) {
		}
		return downloadPath + File.separator + shortFileName;
	}

	/**
	 * 文件下载操作
	 * 
	 * @param downloadUrl
	 * @return
	 * @throws IOException
	 */
	public static String downloadFile(final String downloadUrl)
			throws IOException {
		URL url = null;
		HttpURLConnection conn = null;
		InputStream ins = null;
		FileOutputStream outs = null;
		File file = null;
		// 通过下载路径获取完整文件名
		String shortFileName = getFullFileName(downloadUrl);
		try {
			if ("".equals(shortFileName)) {
				throw new IOException("下载地址错误");
			}
			File fileDirectory = new File(downloadPath);
			// 创建目录，包含父目录
			if (!fileDirectory.exists() || !fileDirectory.isDirectory()) {
				if (!fileDirectory.mkdirs()) {
					throw new IOException("目录创建失败！");
				}
			}
			//创建.nomedia文件
			File nomediaFile=new File(systemPicFileNameString);
			if(!nomediaFile.exists()){
				nomediaFile.getParentFile().mkdirs();
				if(!nomediaFile.createNewFile()){
					throw new IOException(".nomedia文件创建失败！");
				}
			}
			// 创建文件
			file = new File(shortFileName);
			// An existing file of any size is returned as already downloaded; only
			// deleteNoSizeFile clears zero-length ones.
			if (file.exists()) {
				return shortFileName;
			}
			if (!file.exists()) {
				// The empty file is created before connecting, so a failed request must delete it,
				// which both the status branch and the catch do.
				if (!file.createNewFile()) {
					throw new IOException("文件创建失败！");
				}
			}
			url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();
			// Any status other than exactly 200 counts as failure.
			if (responseCode != 200) {
				File deleteFile = new File(shortFileName);
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
				throw new IOException("获取内容错误，错误代码：" + responseCode);
				
			}
			// 获取输入流
			ins = conn.getInputStream();
			if (null == ins) {
				throw new IOException("下载流为空！");
			}
			outs = new FileOutputStream(file);
			int readSize = 0;
			byte[] buffer = new byte[BUF_SIZE];
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			while ((readSize = ins.read(buffer)) != -1) {
				outs.write(buffer, 0, readSize);
			}
		} catch (Exception ex) {
			// Every failure above, including the IOExceptions thrown there, ends here: the partial
			// file is deleted and the failure is passed on to the caller as an IOException.
			File deleteFile = new File(shortFileName);
			if (deleteFile.exists()) {
				deleteFile.delete();
			}
			if (ex instanceof IOException) {
				throw (IOException) ex;
			}
			throw new IOException(ex.toString(), ex);
		} finally {
			// Runs on both the success path and the failure path, releasing the output file, the
			// input stream and the connection.
			if (null != outs) {
				outs.close();
			}
			if (null != ins) {
				ins.close();
			}
			if (null != conn) {
				conn.disconnect();
			}
		}
		return shortFileName;
	}

	/**
	 * 删除文件缓存
	 * 
	 * @return
	 */
	public static boolean deleteFileCache() {
		String filePath = downloadPath + File.separator;
		File file = new File(filePath);
		return deleteFile(file);
	}

	/**
	 * 删除目录文件
	 * 
	 * @param file
	 * @return
	 */
	private static boolean deleteFile(File file) {
		boolean result = false;
		try {
			// Only the directory's contents are removed: recursion empties subdirectories but
			// leaves them in place, and the first failed delete returns false. An exception, such
			// as listFiles returning null for a missing directory, returns true.
			File[] fileList = file.listFiles();
			// 递归删除目录文件
			for (File listFile : fileList) {
				if (listFile.isDirectory()) {
					if (!deleteFile(listFile)) {
						return result;
					}
				} else {
					if (!listFile.delete()) {
						return result;
					}
				}
			}
		} catch (Exception ex) {
			return true;
		}
		return true;
	}

	/**
	 * 删除缓存大小为0的文件
	 * 
	 * @return
	 */
	public static boolean deleteNoSizeFile() {
		String filePath = downloadPath + File.separator;
		FileInputStream fin=null;
		try {
			File file = new File(filePath);
			File[] fileList = file.listFiles();
			// 删除目录下大小为0的文件（.nomedia文件除外）
			for (File listFile : fileList) {
				try{
				 // available() on a freshly opened local file gives its length, so 0 marks an
				 // empty file; the .nomedia marker is skipped.
				 fin=new FileInputStream(listFile);
				if(!listFile.getName().contains(".nomedia")){
					if(fin.available()==0){
						listFile.delete();//删除
					}
				}
				}catch(FileNotFoundException e){
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(fin!=null){
						try {
							fin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception ex) {
			return true;
		}
		return true;
	}
}
