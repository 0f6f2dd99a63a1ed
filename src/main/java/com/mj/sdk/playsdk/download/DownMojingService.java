/*
 * Downloads one file from the URL in the start intent, resuming from a saved byte range, and shows
 * progress in a custom notification before handing the finished file to the installer.
 * onStartCommand builds the notification and a handler on the calling thread's looper, derives
 * three working files from the URL, and starts a worker thread. The worker loads the saved range,
 * requests the remaining bytes with OkHttp, writes them at the saved offset into a partial file
 * and checkpoints the range every two seconds. It reports back only through DownloadHandler
 * messages: 3 for percent, 2 for the finished file, 4 for failure.
 */
package com.mj.sdk.playsdk.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import com.jalvarix.sdk.settings.DeviceConfig;
import com.mj.sdk.playsdk.helper.ApkUtils;
import com.mj.sdk.playsdk.helper.ResourceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DownMojingService extends Service {
	/**
	 * Message code for percent updates; the handler also handles bare codes 2 (done, obj is the
	 * File), 4 (failure) and 0 (toast of obj).
	 */
	private static final int MESSAGE_PROGRESS = 3;
	private NotificationManager notificationManager;
	private Notification notification;
	private DownloadHandler downloadHandler;
	private RemoteViews remoteViews;

	/**
	 * The same id is used for every notify and cancel, so each update replaces the single
	 * status-bar entry.
	 */
	private int notificationId = 1234;
	private final int bufferSize = 8192;

	/**
	 * Opened per attempt by the worker and cleared by closeFile, so a retry never reuses a handle
	 * from a failed attempt.
	 */
	private RandomAccessFile randomAccessFile;
	private File rangesFile = null;// 断点下载信息存储文件
	private File downloadFile = null;// 正在下载的文件
	private File targetFile = null;// 下载成功的文件
	/**
	 * With lastSaveTime, lets saveProgress skip checkpoints; both are only touched from the
	 * download thread.
	 */
	boolean saving = false;
	private long lastSaveTime = 0;// 上次保留断点的时间
	private String url = "";
	private String fileName = "";// 服务器上的文件名
	private String title = "Demo";
	private String userAgent = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
	/**
	 * Rebuilt by loadRange at the start of every attempt, then advanced by the read loop.
	 */
	private DownloadRange range = null;// 当前下载范围信息
	private boolean running = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;// 下载的小图标
		notification.tickerText = getString(ResourceUtils.getStringId(
				DownMojingService.this, "app_name"))
				+ "更新";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_NO_CLEAR;// 点击后不会被清除

		remoteViews = new RemoteViews(getPackageName(),
				ResourceUtils.getLayoutId(DownMojingService.this,
						"layout_mjsdk_update_status"));
		notification.contentView = remoteViews;

		// Posted before the URL is read, so an entry shows even if the download never starts;
		// failure code 4 removes it.
		notificationManager.notify(notificationId, notification);
		// 在主线程中更新界面
		downloadHandler = new DownloadHandler(Looper.myLooper(),
				DownMojingService.this);

		try {
			url = intent.getStringExtra("url");
			initFilePaths();
			// An empty fileName means initFilePaths found no usable path, so no thread starts,
			// though the progress-0 message below is still sent.
			if (!fileName.equals(""))
				startDownloadThread();

			Message msg = downloadHandler.obtainMessage(MESSAGE_PROGRESS, 0);
			downloadHandler.sendMessage(msg);

			title = intent.getStringExtra("name");
		} catch (Exception e) {
			// Any exception while reading the intent or deriving paths cancels the notification
			// through code 4.
			Message msg = downloadHandler.obtainMessage(4, 0);
			downloadHandler.sendMessage(msg);
			e.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Example: a URL ending in /a/app.v2.apk gives fileName app.v2.apk, base name app.v2 (every
	 * dot-separated part but the last), and working files app.v2.ranges, app.v2.download and
	 * app.v2.apk under DeviceConfig's "down" location. A name with no dot leaves the three File
	 * fields unset.
	 */
	private void initFilePaths() {
		if (null == url || url.equals(""))
			return;
		String path = URI.create(url).getPath();
		if (path == null || "".equals(path.trim()))
			return;

		// The name is the last '/'-separated piece of the full URL string.
		String[] paths = this.url.split("/");
		int len = paths.length;
		if (len > 1) {
			this.fileName = paths[len - 1].toString();
			String[] filenames = this.fileName.split("\\.");
			String rangesFileName = "";
			int nameLen = filenames.length;
			if (nameLen > 1) {
				for (int i = 0; i < nameLen - 1; i++) {
					if (rangesFileName.equals("")) {
						rangesFileName = filenames[i];
					} else {
						rangesFileName = rangesFileName + "." + filenames[i];
					}
				}
				this.rangesFile = new File(DeviceConfig.getFilePath(rangesFileName
						+ ".ranges", "down"));
				this.downloadFile = new File(DeviceConfig.getFilePath(rangesFileName
						+ ".download", "down"));
				this.targetFile = new File(
						DeviceConfig.getFilePath(fileName, "down"));
			}
		}// if (len > 1)
	}// initFilePaths

	private void startDownloadThread() {
		new Thread() {
			@Override
			public void run() {
				// A completed pass breaks out before the wait; a failed one waits 20 seconds and
				// retries, unless external storage is unmounted.
				int i = 0, loop = 3;// loop 下载失败重试次数
				for (i = 0; i < loop; i++) {
					InputStream inputStream = null;
					try {
						OkHttpClient httpClient = new OkHttpClient();

						OkHttpClient.Builder newBuilder = httpClient.newBuilder();
						newBuilder.connectTimeout(20, TimeUnit.SECONDS);
						newBuilder.readTimeout(20, TimeUnit.SECONDS);
						Request.Builder builder = new Request.Builder().url(url);

						// 头信息
						builder.addHeader("Accept", "*/*");
						builder.addHeader("Accept-Language", "zh-CN");
						builder.addHeader("Referer", url);
						builder.addHeader("Charset", "UTF-8");
						if (!TextUtils.isEmpty(userAgent)) {
							builder.addHeader("User-Agent", userAgent);
						}

						// 读取断点续传信息,endPos=-1为尚未开始下载
						loadRange();

						// 设置header
						String rangeHeaderStr = buildRangeHeader(range);
						// A null header, meaning the size is not yet known, requests the whole
						// file.
						if (!TextUtils.isEmpty(rangeHeaderStr)) {
							builder.addHeader("RANGE", rangeHeaderStr);
						}

						ResponseBody response;
						response = httpClient.newCall(builder.build()).execute().body();

						if (response != null) {
							// request获取range失败
							if (range.getEndPos() < range.getStartPos()) {
								// The total comes from the body length, e.g. 10000 bytes gives end
								// 9999.
								range.setEndPos(response.contentLength() - 1);
							}

							inputStream = response.byteStream();
							BufferedInputStream bufferedInputStream = new BufferedInputStream(
									inputStream);
							byte[] bytes = new byte[bufferSize];
							int len = 0;
							int oldProgress = 0;

							if (inputStream == null) {
								throw new Exception("下载RangeDownloadThread inputStream is null");
							} else {

								// Mode "rwd" writes content synchronously to the device, and
								// seeking to the same nextPos the Range header started from keeps
								// file offsets aligned with the bytes received.
								randomAccessFile = new RandomAccessFile(
										downloadFile, "rwd");
								randomAccessFile
										.seek(range.getNextPos());

								while (true) {
									len = bufferedInputStream.read(bytes);
									if (len > 0) {
										randomAccessFile.write(bytes, 0, len);
										range.addProgress(len);

										Log.d("test2", 
												range.getCurrentPos()
												+ "----"
												+ range.getEndPos());

										// On completion the checkpoint is deleted first, then the
										// partial file takes the final name, and the handler
										// receives the File to install.
										if (range.isComplete()) {
											rangesFile.delete();
											downloadFile.renameTo(targetFile);
											Message msg = downloadHandler
													.obtainMessage(2,
															targetFile);
											downloadHandler.sendMessage(msg);
											break;
										} else {
											// Percent of bytes held over the total length end+1;
											// e.g. current 512000 with end 1023999 gives 50. Only
											// a change in the whole number sends a message, so the
											// notification gets at most about 100 updates.
											int progress = (int) ((double) range
													.getCurrentPos()
													/ (range.getEndPos() + 1) * 100);

											if (progress != oldProgress) {
												Message msg = downloadHandler
														.obtainMessage(
																MESSAGE_PROGRESS,
																progress);
												downloadHandler
														.sendMessage(msg);
												oldProgress = progress;
												
											}

											// 保存断点信息
											saveProgress(range);
										}
									} else {
										break;
									}
								}	
							}

							// Leaving the read loop ends the retry loop too, whether the stream
							// finished or returned no data.
							break;
						}

					} catch (Exception e) {
						// Code 4 cancels the notification; the handler does not display this text.
						Message msg = downloadHandler.obtainMessage(4,
								"下载更新文件失败");
						downloadHandler.sendMessage(msg);
					} finally {
						// Closed on every path so the next attempt opens its own file and stream.
						closeFile();
						closeStream(inputStream);
					}

					// 下载失败,sd卡不可用
					String state = Environment.getExternalStorageState();
					// Without mounted storage the loop stops instead of retrying.
					if (!Environment.MEDIA_MOUNTED.equals(state)) {
						break;
					}

					// 等待一段时间重试
					SystemClock.sleep(2000 * 10);
				}
			}
		}.start();
	}

	/**
	 * Deletes any earlier finished file first, then resumes only when both the checkpoint and the
	 * partial file exist; if just one of them exists it is deleted and the download restarts at 0.
	 */
	private void loadRange() {
		long currentPos = 0;
		long endPos = 0;

		// 搜索apk文件也删除
		if (this.targetFile.exists()) {
			this.targetFile.delete();
		}

		if (rangesFile.exists() && this.downloadFile.exists()) {
			BufferedReader fileReader = null;
			String line = "";
			String rangeStr = "";

			try {
				fileReader = new BufferedReader(new FileReader(rangesFile));

				// Each line gets a leading newline, which the JSON parser accepts as whitespace.
				while ((line = fileReader.readLine()) != null) {
					rangeStr = rangeStr + "\n" + line;
				}

				if (rangeStr.equals("")) {
					currentPos = 0;
				} else {
					JSONObject ranges = new JSONObject(rangeStr);
					currentPos = ranges.getLong("currentPos");
					// A stored end of 9999 becomes 10000 here and 9999 again in the constructor
					// below; with nothing stored the end becomes 0 - 1 = -1.
					endPos = ranges.getLong("endPos") + 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileReader != null) {
						fileReader.close();
					}
				} catch (Exception e2) {
				}
			}
		} else {
			if (rangesFile.exists()) {
				rangesFile.delete();
			} else if (this.downloadFile.exists()) {
				this.downloadFile.delete();
			}

			currentPos = 0;
		}

		Log.d("test2", currentPos + "--------" + endPos);
		range = new DownloadRange(currentPos, endPos - 1);
	}

	/**
	 * Returns null unless the end is set and not behind the start or current position; e.g. next
	 * 4096 with end 9999 gives "bytes=4096-9999".
	 */
	private String buildRangeHeader(DownloadRange range) {
		String rangeHeaderStr = null;

		long startPos = range.getStartPos();
		long endPos = range.getEndPos();
		long currentPos = range.getCurrentPos();
		if (endPos > DownloadRange.UNSET_END && endPos >= startPos
				&& endPos >= currentPos) {
			rangeHeaderStr = "bytes=" + range.getNextPos() + "-" + endPos;
		}

		return rangeHeaderStr;
	}

	/**
	 * Because checkpoints lag by up to two seconds, a resume can re-request bytes already in the
	 * partial file; the seek then overwrites them in place.
	 */
	private void saveProgress(DownloadRange range) {
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastSaveTime > 2000 && !saving) {
			// 同一时间只有一个线程可以写断点文件,2秒写一次断点
			saving = true;
			lastSaveTime = nowTime;

			writeRanges(range.toString());

			saving = false;
		}
	}

	/**
	 * Synchronized on the service; FileOutputStream truncates, so the file holds only the latest
	 * range string in UTF-8. An empty string writes nothing and errors are only logged.
	 */
	private synchronized void writeRanges(String rangeStr) {
		if (!"".equals(rangeStr)) {
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(rangesFile);
				byte[] bytes = rangeStr.getBytes("utf-8");
				fileOutputStream.write(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Close errors are ignored; the field is cleared so each attempt begins with no open file.
	 */
	private void closeFile() {
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
			} catch (Exception e) {
			}
			randomAccessFile = null;
		}
	}

	private void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on the looper given at construction, the one onStartCommand ran on, so notification and
	 * toast work happens there rather than on the download thread.
	 */
	class DownloadHandler extends Handler {
		private Context context;

		public DownloadHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_PROGRESS:// 更新进度条
				remoteViews.setTextViewText(ResourceUtils.getViewId(
						context, "title"), title);

				remoteViews.setTextViewText(
						ResourceUtils.getViewId(context, "tvProcess"),
						" 已下载" + (Integer) msg.obj + " % ");
				remoteViews.setProgressBar(
						ResourceUtils.getViewId(context, "pbDownload"),
						100, (Integer) msg.obj, false);

				notification.contentView = remoteViews;

				// 在状态栏中显示更新后的布局
				notificationManager.notify(notificationId, notification);

				break;
			case 2:// 删除通知
				// Completion removes the notification, starts installation of the finished file
				// and stops the service.
				notificationManager.cancel(notificationId);
				// 启动安装页面
				installApk((File) msg.obj, context);

				// 下载完自己停止
				stopSelf();
				break;

			case 4:// 下载失败的情况,下载失败
				notificationManager.cancel(notificationId);

				break;
			case 0:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 安装apk
	 */
	private void installApk(File file, Context context) {
		// Passes the file's name and its directory separately to ApkUtils.
		ApkUtils.installApk(context, file.getName(), file.getParent());
	}
}
