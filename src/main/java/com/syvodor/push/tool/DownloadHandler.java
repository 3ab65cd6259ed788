/*
 * Turns download events for a DownloadDialog into UI on the handler's thread. A message with what
 * 1 adds a chunk of bytes and shows progress or completion; what 2 reports failure. It reads and
 * writes the dialog's fields directly.
 */
package com.syvodor.push.tool;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syvodor.push.exception.PushException;

import java.io.File;

/**
 * 更新Handler 用于更新进度条的数值 根据实体类中的检测标志检测是否需要安装
 */
final class DownloadHandler extends Handler {

	private DownloadDialog downloadDialog;

	DownloadHandler(DownloadDialog downloadDialog) {
		this.downloadDialog = downloadDialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			// msg.obj carries the chunk's byte count as text.
			int i = Integer.parseInt(msg.obj.toString());
			int percent = 100;
			downloadDialog.downloadedBytes += i;
			if (downloadDialog.downloadedBytes >= downloadDialog.totalBytes) {
				percent = 100;
			} else {
				// 100L keeps the product in long range; for 800 of 2000 bytes this gives 40. A
				// total of 0 cannot reach here unless the running count is negative.
				percent = (int) (100L * downloadDialog.downloadedBytes / downloadDialog.totalBytes);
			}
			if (percent < 100) {
				try {
					DownloadDialog.updateProgress(downloadDialog, percent);
				} catch (PushException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(downloadDialog.pushInfo.getContext(),
						"[" + downloadDialog.pushInfo.getName() + "]下载完毕", Toast.LENGTH_LONG).show();
				// 将Notification消除
				downloadDialog.notificationManager.cancel(17);
				// When shouldInstall is false, an install notification is shown; otherwise the
				// package installer opens at once.
				if (!downloadDialog.pushInfo.shouldInstall()) {
					DownloadDialog.showInstallNotification(downloadDialog);
				} else {
					Intent intentInstall = new Intent();
					intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentInstall.setAction(Intent.ACTION_VIEW);
					intentInstall
							.setDataAndType(
									Uri.fromFile(new File(downloadDialog.apkPath)),
									"application/vnd.android.package-archive");
					downloadDialog.pushInfo.getContext().startActivity(intentInstall);
				}
			}
			break;
		case 2: // 下载失败
			Toast.makeText(downloadDialog.pushInfo.getContext(),
					"[" + downloadDialog.pushInfo.getName() + "]下载失败", Toast.LENGTH_LONG).show();
			if (downloadDialog.notificationManager != null) {
				downloadDialog.notificationManager.cancel(17);
			}
			break;
		}
		super.handleMessage(msg);
	}
}
