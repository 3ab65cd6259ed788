/*
 * Shows a download prompt as a system-alert overlay window, built in code from three stacked
 * LinearLayouts sized from the screen, and then reports the download through status-bar
 * notifications. show builds and adds the overlay, and onClick removes it. The OK button, with id
 * 0, starts an ApkDownloader thread that is given this instance. The static helpers updateProgress
 * and showInstallNotification read downloadedBytes, totalBytes and apkPath, which this class never
 * sets, so the caller must fill those fields first.
 */
package com.syvodor.push.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.syvodor.push.bean.PushConfig;
import com.syvodor.push.exception.PushException;
import com.syvodor.push.service.PushService;

@SuppressWarnings("deprecation")
public class DownloadDialog implements OnClickListener {

	long downloadedBytes;
	long totalBytes;
	private int dialogWidth;
	private int dialogHeight;

	/**
	 * Static, so it is shared by every instance: a new show call first removes any overlay still
	 * on screen, and only one overlay from this class is ever attached.
	 */
	private static LinearLayout rootLayout;
	Notification notification;
	NotificationManager notificationManager;
	RemoteViews notificationView;
	String apkPath;

	PushConfig pushInfo;

	/**
	 * Requires pushInfo to carry a context, because every child view and the WindowManager are
	 * taken from it.
	 */
	public final void show(PushConfig pushInfo){

		this.pushInfo = pushInfo;
		//获取当前连接上的context
		Context context = pushInfo.getContext();
		//获取当前的窗口管理的Service
		WindowManager wm = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		//初始化窗口参数（vm）
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		//窗口类型
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// 设置flags

		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		//窗口对齐方式
		wmParams.gravity = Gravity.CENTER;

		int screenWidth = wm.getDefaultDisplay().getWidth();
		int halfScreenHeight = wm.getDefaultDisplay().getHeight()/2;

		// Leaves a 40-pixel gap on each side: on a 1080x1920 screen the dialog is 1000 wide and
		// 960 high.
		int dialogSpaceX = 40*2;

		dialogHeight = halfScreenHeight;
		dialogWidth = screenWidth - dialogSpaceX;
		wmParams.width = dialogWidth;
		wmParams.height = dialogHeight;
		//设置图片格式.
		wmParams.format = PixelFormat.RGBA_8888;

		//创建根布局
		if(rootLayout!=null){
			wm.removeView(rootLayout);
			rootLayout = null;
		}
		rootLayout = new LinearLayout(pushInfo.getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);

		//添加标题栏
		rootLayout.addView(titleLayout(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(60.0*((1.0*dialogHeight)/280.0))));
		LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(150.0*((1.0*dialogHeight)/280.0)));
		// Horizontal sizes use a 220-unit design width: with dialogWidth 1000, a 20-unit margin is
		// 20*1000/220 = 90 pixels.
		centerParams.leftMargin = (int)((20.0)*((1.0*dialogWidth)/220.0));
		centerParams.rightMargin = (int)((20.0)*((1.0*dialogWidth)/220.0));
		rootLayout.addView(centerLayout(), centerParams);
		rootLayout.addView(buttomLayout(), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(70.0*((1.0*dialogHeight)/280.0))));

		wm.addView(rootLayout, wmParams);
	}

	private LinearLayout titleLayout(){
		LinearLayout layout = new LinearLayout(pushInfo.getContext());
		layout.setBackgroundColor(Color.rgb(226, 226, 226));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		//添加图标
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT|Gravity.CENTER;
		layoutParams.leftMargin = (int)((10.0)*((1.0*dialogWidth)/220.0));
		ImageView iconImageView = new ImageView(this.pushInfo.getContext());
		iconImageView.setImageResource(android.R.drawable.ic_dialog_info);
		layout.addView(iconImageView, layoutParams);
		//添加标题
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		textLayoutParams.leftMargin = (int)((10.0)*((1.0*dialogWidth)/220.0));
		TextView titleTextView = new TextView(this.pushInfo.getContext());
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setTextSize(20);
		titleTextView.setText(pushInfo.getTitle());
		layout.addView(titleTextView, textLayoutParams);
		//返回
		return layout;
	}

	private LinearLayout centerLayout(){
		LinearLayout layout = new LinearLayout(pushInfo.getContext());
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.gravity = Gravity.CENTER;//居中
		//背景色
		layout.setBackgroundColor(Color.WHITE);
		//加文字
		TextView titleTextView = new TextView(pushInfo.getContext());
		titleTextView.setTextColor(Color.BLACK);
		titleTextView.setTextSize(18);
		titleTextView.setText(pushInfo.getMessage());
		layout.addView(titleTextView, textLayoutParams);
		//返回
		return layout;
	}

	private LinearLayout buttomLayout(){
		LinearLayout layout = new LinearLayout(pushInfo.getContext());
		layout.setBackgroundColor(Color.rgb(226, 226, 226));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		//按钮1
		Button btn1 = new Button(pushInfo.getContext());
		// The ids 0 and 1 are the values onClick switches on, so they must stay in step with its
		// cases.
		btn1.setId(0);
		btn1.setBackgroundResource(android.R.drawable.btn_default_small);
		// The two buttons take 16+90+10+90 = 206 of the 220 width units, so both fit in one row.
		LinearLayout.LayoutParams btn1param = new LayoutParams((int)((90.0)*((1.0*dialogWidth)/220.0)), LayoutParams.WRAP_CONTENT);
		btn1param.gravity = Gravity.CENTER_VERTICAL;
		btn1param.leftMargin = (int)((16.0)*((1.0*dialogWidth)/220.0));
		btn1.setText(pushInfo.getOkText());
		layout.addView(btn1, btn1param);
		//按钮2
		Button btn2 = new Button(pushInfo.getContext());
		btn2.setId(1);
		btn2.setBackgroundResource(android.R.drawable.btn_default_small);
		LinearLayout.LayoutParams btn2param = new LayoutParams((int)((90.0)*((1.0*dialogWidth)/220.0)), LayoutParams.WRAP_CONTENT);
		btn2param.gravity = Gravity.CENTER_VERTICAL;
		btn2param.leftMargin = (int)((10.0)*((1.0*dialogWidth)/220.0));
		btn2.setText(pushInfo.getCancelText());
		layout.addView(btn2, btn2param);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		//返回
		return layout;
	}

	@Override
	public void onClick(View v) {
		//获取当前的窗口管理的Service
		WindowManager wm = (WindowManager)pushInfo.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The overlay is removed and the static reference cleared before acting, so a later show
		// does not try to remove a view that is already detached.
		wm.removeView(rootLayout);
		rootLayout = null;
		switch (v.getId()) {
		case 0:
			//下载
			new Thread(new ApkDownloader(this)).start();
			break;
		case 1:
			// 取消

			break;
		}

	}	
	
	/**
	 * The last percentage drawn. It starts at 0, so a first updateProgress call with 0 returns
	 * without creating the notification or its manager.
	 */
	int lastProgress;

	Handler handler = new DownloadHandler(this);

	// 百分比变化时刷新下载进度通知
	static void updateProgress(DownloadDialog dialog, int percent) throws PushException {
		// Updates only when the percentage changes, so repeated calls within the same percent cost
		// nothing.
		if (percent != dialog.lastProgress) {
			dialog.lastProgress = percent;
			// The manager, notification and RemoteViews are created lazily on the first changed
			// percentage and then reused for every later update.
			if (dialog.notificationManager == null) {
				dialog.notificationManager = (NotificationManager) dialog.pushInfo.getContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
				dialog.notification = new Notification(android.R.drawable.ic_dialog_info,
						"下载任务开始运行...", System.currentTimeMillis());
				// Layout and view ids are looked up by name in the host package's R classes, and a
				// result of 0 is treated as missing. The host app must therefore ship
				// push_download.xml with notificationTitle, notificationPercent and
				// notificationProgress views.
				int layoutId = PushStore.getStaticIntField(dialog.pushInfo.getContext().getPackageName() + ".R$layout",
						"push_download");
				if (layoutId == 0) {
					throw new PushException("请确认您的layout文件夹里面有加入push_download.xml文件？");
				}
				dialog.notificationView = new RemoteViews(dialog.pushInfo.getContext().getPackageName(), layoutId);
				int titleId = PushStore.getStaticIntField(dialog.pushInfo.getContext().getPackageName() + ".R$id",
						"notificationTitle");
				if (titleId == 0) {
					throw new PushException("layout/push_download.xml文件已损坏");
				}
				dialog.notificationView.setTextViewText(titleId, "下载:" + dialog.pushInfo.getFileName());
				dialog.notification.contentIntent = PendingIntent.getActivity(dialog.pushInfo.getContext(), 0,
						new Intent(), 0);
				dialog.notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			int percentId = PushStore.getStaticIntField(dialog.pushInfo.getContext().getPackageName() + ".R$id",
					"notificationPercent");
			if (percentId == 0) {
				throw new PushException("layout/push_download.xml文件已损坏");
			}
			dialog.notificationView.setTextViewText(percentId, percent + "%");
			int progressId = PushStore.getStaticIntField(dialog.pushInfo.getContext().getPackageName() + ".R$id",
					"notificationProgress");
			if (progressId == 0) {
				throw new PushException("layout/push_download.xml文件已损坏");
			}
			// totalBytes is the bar maximum and downloadedBytes the position. Both are cast to
			// int, so the sizes must stay within int range for the bar to be correct.
			dialog.notificationView.setProgressBar(progressId, (int) dialog.totalBytes, (int) dialog.downloadedBytes, false);
			dialog.notification.contentView = dialog.notificationView;
			// Every update posts under id 17, which replaces the one progress notification rather
			// than stacking new ones.
			dialog.notificationManager.notify(17, dialog.notification);
		}
	}

	// 下载完成后发出点击即安装的通知
	static void showInstallNotification(DownloadDialog dialog) {
		// Relies on notificationManager having been created by an earlier updateProgress call with
		// a nonzero percentage; the notification itself is new and posted under id 18, separate
		// from the progress one.
		Notification notification = new Notification(android.R.drawable.ic_dialog_info,
				"[" + dialog.pushInfo.getFileName() + "]已经下载完毕", System.currentTimeMillis());
		Intent intent = new Intent(dialog.pushInfo.getContext(), PushService.class);
		Bundle bundle = new Bundle();
		// When the notification is tapped, these extras go to PushService with the action key and
		// the downloaded APK path.
		bundle.putString("action", "ACTION_ONSTALL");
		bundle.putString("path", dialog.apkPath);
		intent.putExtras(bundle);
		// With request code 1 and FLAG_UPDATE_CURRENT, an existing pending intent for the same
		// service keeps its identity but takes the newest extras, so the latest path wins.
		PendingIntent service = PendingIntent.getService(dialog.pushInfo.getContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(dialog.pushInfo.getContext().getApplicationContext(), "apk安装",
				"[" + dialog.pushInfo.getFileName() + "]已经下载完毕,点击进入安装界面", service);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		dialog.notificationManager.notify(18, notification);
	}
	
}
