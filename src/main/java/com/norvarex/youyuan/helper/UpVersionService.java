/*
 * Downloads an APK from the URL given in the start intent on a background thread, shows its
 * progress in a notification and then turns that notification into an install shortcut. onCreate
 * builds the notification manager and builder before onStartCommand reads the url extra and starts
 * the single DownloadThread. The thread writes the file under appFileDir, updates the shared
 * builder as bytes arrive, and posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to upHandler. The handler
 * then updates the notification and stops the service.
 */
package com.norvarex.youyuan.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.norvarex.youyuan.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpVersionService extends Service {
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	private DownloadThread downloadThread;
	protected String appFileDir = Constants.DIR_APP;
	/**
	 * Every download is written to this one name, so each new download overwrites the previous
	 * file.
	 */
	protected String appFileName = "mailian.apk";

	private String url;

	public NotificationManager mNotificationManager;

	private NotificationCompat.Builder mBuilder;

	/**
	 * Every notify call uses this id, so each update replaces the same notification instead of
	 * adding a new one.
	 */
	int notifyId = 102;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Must run before initNotify and any progress update, since every notification path uses
		// this manager.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		initNotify();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {// 被系统重启时没有下载地址
			stopSelf();
			return START_NOT_STICKY;
		}
		// Overwritten on each start command, but only the first start creates the thread, so URLs
		// from later start commands to the same instance are not downloaded.
		url = intent.getStringExtra("url");
		startDownloadNotify();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始下载 更新进度条
	 */
	public void startDownloadNotify() {
		// downloadThread is never reset, so at most one download runs per service instance.
		if (downloadThread == null) {
			downloadThread = new DownloadThread();
			downloadThread.start();
		}
	}

	/**
	 * 设置通知栏进度条百分比
	 */
	public void setNotifyProgress(int progress) {
		// progress is a percentage of a fixed maximum of 100.
		mBuilder.setProgress(100, progress, false);
		NotifyNotification();
	}

	/**
	 * 设置通知栏提示语
	 */
	public void setContentInfo(String msg) {
		mBuilder.setContentInfo(msg);
		NotifyNotification();
	}

	/**
	 * 刷新通知栏
	 */
	public void NotifyNotification() {
		mNotificationManager.notify(notifyId, mBuilder.build());
	}

	/**
	 * 创建下载新版本的通知栏
	 */
	private void initNotify() {
		mBuilder = new NotificationCompat.Builder(this);
		// Auto-cancel and the not-ongoing flag let the user dismiss the notification; the content
		// intent opens MainActivity until the handler replaces it with the install intent.
		mBuilder.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(getDefalutIntent())
				.setPriority(NotificationCompat.PRIORITY_DEFAULT).setOngoing(false)// 不是正在进行的
				.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle("脉连");
	}

	/**
	 * 点击通知栏 直接进入主页面
	 */
	public PendingIntent getDefalutIntent() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	// 定义下载的异步任务
	class DownloadThread extends Thread {
		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse response;
			try {
				response = client.execute(get);
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				if (length != 0) {// 分块传输时长度未知（-1），照样下载，只是不显示进度
					// Integer division gives the bytes per percent: a 2,000,000-byte file gives
					// block 20000, so after 1,000,000 bytes progress is 50. A length of -1, or any
					// length under 100, gives block 0, and the block > 0 check below then skips
					// progress updates.
					long block = length / 100;
					setNotifyProgress(0);
					InputStream is = entity.getContent();
					if (is != null) {
						new File(appFileDir).mkdirs();
						File file = new File(appFileDir, appFileName);
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int up = 0;
						int progress = 0;
						// Copies up to 1024 bytes at a time; up counts the bytes written so far.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							up += ch;
							if (block > 0) {
								progress = (int) (up / block);
								setNotifyProgress(progress);
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						is.close();
						// Posts to the handler instead of building the install intent here, so the
						// completion steps run on the thread that created upHandler.
						if (downloadThread != null) {
							Message msg = upHandler.obtainMessage();
							msg.what = DOWNLOAD_COMPLETE;
							upHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				// Any exception from the request, the stream or the file ends in a DOWNLOAD_FAIL
				// message.
				e.printStackTrace();
				downFail();
			}
		}

		private void downFail() {
			Message msg = upHandler.obtainMessage();
			msg.what = DOWNLOAD_FAIL;
			upHandler.sendMessage(msg);
		}
	}

	/**
	 * Created with the no-argument constructor while the service is constructed, so it is bound to
	 * that thread's Looper and handles both messages there.
	 */
	private Handler upHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Points at the same directory and file name the thread wrote, with the
				// package-archive MIME type so that a tap opens the installer.
				intent.setDataAndType(Uri.fromFile(new File(appFileDir, appFileName)),
						"application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(UpVersionService.this, 1, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
				// setProgress(0, 0, false) removes the progress bar from the notification.
				mBuilder.setContentText("任务完成，点击安装").setProgress(0, 0, false);
				mNotificationManager.notify(notifyId, mBuilder.build());
				stopSelf();// 停掉服务，结束任务
				break;
			case DOWNLOAD_FAIL:
				mBuilder.setContentText("下载失败").setProgress(0, 0, false);
				mNotificationManager.notify(notifyId, mBuilder.build());
				stopSelf();// 停掉服务，结束任务
				break;
			}
		}
	};
}
