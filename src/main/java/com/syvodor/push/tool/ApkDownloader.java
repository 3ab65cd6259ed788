/*
 * Downloads the file at the push info's URL into a JBPush folder on external storage and reports
 * through the shared DownloadDialog. It stores the response length in totalBytes and the saved
 * path in apkPath, then posts message 1 for each chunk written; any IOException deletes the
 * partial file and posts message 2.
 */
package com.syvodor.push.tool;

import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载apk文件并通过handler报告进度,失败时发送消息2。<br>
 */
final class ApkDownloader implements Runnable {
	/**
	 * Shared with the dialog: run reads pushInfo and handler, and writes totalBytes and apkPath.
	 */
	private DownloadDialog info;
	
	ApkDownloader(DownloadDialog info) {
		this.info = info;
	}
	
	public final void run() {
		URLConnection conn;
		InputStream br = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(this.info.pushInfo.getDownloadUrl());
			conn = url.openConnection();
			conn.connect();
			br = conn.getInputStream();
			this.info.totalBytes = conn.getContentLength(); // 根据响应获取文件大小
			// getContentLength returns -1 when the length is unknown. Dropping the stream here
			// makes the null check below fail only after the empty file exists, so the IOException
			// handler deletes it.
			if(this.info.totalBytes <= 0){
				br.close();
				br = null;
			}
			
			String fileName = this.info.pushInfo.getFileName();
			if(fileName.indexOf(".") == -1){ // 文件名没有扩展名则补上.apk
				fileName += ".apk";
			}
			File saveDir = new File(Environment.getExternalStorageDirectory()+"/JBPush/");//设置保存文件的目录
			if(!saveDir.exists()){ // 不存在则创建
				saveDir.mkdir();
			}
			File apkFile = new File(saveDir, fileName);
			// The appended separator makes names such as "../x.apk", which resolve outside the
			// folder, fail this check.
			if(!apkFile.getCanonicalPath().startsWith(saveDir.getCanonicalPath() + File.separator)){ // 文件必须位于保存目录内
				if(br != null){
					br.close();
				}
				throw new IOException("Invalid file name: " + fileName);
			}
			if(!apkFile.exists()){
				apkFile.createNewFile();
			}
			this.info.apkPath = apkFile.getAbsolutePath();
			fos = new FileOutputStream(apkFile);
			if(br == null || fos == null)
				throw new IOException("No content length: " + url); // 不知道大小无法显示进度,按失败处理
			byte[] buf = new byte[1024 * 5];
			int read = 0;
			while ((read = br.read(buf)) != -1) {
				fos.write(buf, 0, read);
				Message msg = new Message();
				msg.what = 1;
				// Boxed chunk size, at most 5120 bytes, not a running total.
				msg.obj = read;
				this.info.handler.sendMessage(msg);
				try {
					// Caps throughput at 5120 bytes per 40 ms, about 128000 bytes per second.
					Thread.sleep(40);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			fos.flush();
			fos.close();
			br.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(this.info.apkPath != null){ // 删除未下载完的文件
				new File(this.info.apkPath).delete();
			}
			this.info.handler.sendEmptyMessage(2);
		} finally {
			try {
				if(fos != null) fos.close();
				if(br != null) br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
