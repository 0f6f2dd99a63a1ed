/*
 * Downloads one file from a URL into savePath/fileName with a single HTTP range request, and keeps
 * its range and progress in preferences so a later run can resume. prepare() must run first, off
 * the main thread, because initFile opens a connection. It reloads the record, deletes a file
 * saved under another name, and then either rebuilds the record from the server or takes the size
 * and progress from the record. start3() then either reports that the download is complete or, on
 * Wi-Fi and when not already running, starts a DownloadThread. That thread writes chunks at the
 * resume offset, posts each chunk's size to the handler and saves the new count. The shared state
 * field lets pause() stop the thread after its current chunk.
 */
package com.tallario.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tallario.common.Logger2;
import com.tallario.common.StringUtils;
import com.tallario.common.NetworkInfo2;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

	private int threadCount;
	private String url;
	private String savePath;
	private String fileName;
	private Context context;
	private Handler handler;
	private DownloadInfo downloadInfo;
	private long fileSize;
	private int completeSize = 0;
	private DownloadState state = DownloadState.Ready;

	private final static String TAG = DownloadTask.class.getSimpleName();

	private enum DownloadState
	{
		Downloading, Pause, Ready
	};

	public DownloadTask(int threadCount, String url, String savePath, String fileName, Context context, Handler
			handler) {
		this.threadCount = threadCount;
		this.url = url;
		this.savePath = savePath;
		this.context = context;
		this.handler = handler;
		this.fileName = fileName;
	}

	// 读取或初始化下载记录
	public void prepare() {
		Logger2.logInfo("LiveMainActivity", "ready");
		completeSize = 0;
		// A null name returns whatever record is stored, whatever file it names.
		downloadInfo = loadInfo(null);
		if (downloadInfo == null) {
			Logger2.logInfo("LiveMainActivity", "无下载数据，初始化");
			initFile();
		} else {

			String oldName = downloadInfo.getName();
			// A record stored under another name belongs to an older file; deleteVersion clears
			// that record, because the names match, and deletes its file.
			if (!StringUtils.isEmpty(oldName) && !oldName.equals(fileName)) {
				Logger2.logInfo("LiveMainActivity", "有旧版本下载，删除：old=" + oldName + ":new=" + fileName);
				deleteVersion(oldName);
			}
			File file = new File(savePath + "/" + fileName);
			// A record with no file behind it cannot be resumed, so the record is cleared and a
			// new one is built from the server.
			if (!file.exists()) {
				Logger2.logInfo("LiveMainActivity", "ready !file.exists()");
				clearInfo(null);// 删除下载记录
				initFile();// 初始化
			} else {
				// The stored end position, the last byte index, gives the size on resume, so no
				// request is made.
				fileSize = downloadInfo.getEndPos() + 1;
				Logger2.logInfo("LiveMainActivity", "ready file.exists():" + file.getPath() + " endPos=" + fileSize +
						" file.length()=" + file.length());
				// 获取已下载的大小
				completeSize += downloadInfo.getCompleteSize();
				Logger2.logInfo("LiveMainActivity", "ready file.exists()globalCompelete:" + completeSize);
			}
		}
	}

	public void start3() {
		Logger2.logInfo("LiveMainActivity", "start");
		// When prepare left no record, for instance because the server gave no content length,
		// nothing starts.
		if (downloadInfo != null) {
			// 如果已经下载完成
			if (completeSize >= fileSize) {
				// With arg1 0 the manager's handler adds no bytes but re-checks the total, so the
				// listener still receives onProgress and onFinished.
				Message message = Message.obtain();
				message.what = 0;
				message.obj = url;
				message.arg1 = 0;
				handler.sendMessage(message);

				return;
			} else if (!NetworkInfo2.isWifi(context)) {
				Logger2.logInfo("LiveMainActivity", "非WIFI，中断start");
				return;// 非WIFI状态下不下载
			} else {
				if (state == DownloadState.Downloading) {
					Logger2.logInfo("LiveMainActivity", "Downloading，中断start");
					return;// 正在下载中，不重复启动
				} else {
					state = DownloadState.Downloading;
					Logger2.logInfo("LiveMainActivity", "startThread");
					// The thread resumes the stored range completeSize bytes past its start;
					// reloaded records carry thread id 0.
					DownloadThread downloadThread = new DownloadThread(downloadInfo.getThreadId(), downloadInfo
							.getStartPos(), downloadInfo.getEndPos(), downloadInfo.getCompleteSize(), url);
					downloadThread.start();
				}
			}
		}
	}

	// 暂停下载
	public void pause() {
		// Only sets the flag: the thread sees it after its next chunk and stops. Because Pause is
		// not Downloading, a later start3 can launch a new thread.
		state = DownloadState.Pause;
	}

	public void delete2() {
		// A null name clears whatever record is stored, then the current file is deleted.
		resetRecord();
		new File(savePath + "/" + fileName).delete();
	}

	/**
	 * 删除某一版本
	 */
	public void deleteVersion(String oldName) {
		// The stored record is cleared only if it names oldName; the file is deleted in either
		// case.
		clearInfo(oldName);
		new File(savePath + "/" + oldName).delete();
	}

	/**
	 * 重置下载记录
	 */
	public void resetRecord() {
		clearInfo(null);
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	// 下载的线程类
	private class DownloadThread extends Thread {
		private int threadId;
		private long startPos;
		private long endPos;
		private String url;
		private long completed;
		private long length;

		public DownloadThread(int threadId, long startPos, long endPos, long completeSize, String url) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			// The size of the range, counting both ends: start 0 and end 999 give 1000 bytes.
			this.length = this.endPos - this.startPos + 1;
			this.url = url;
			this.completed = completeSize;

		}

		@Override
		public void run() {
			RandomAccessFile raf = null;
			HttpURLConnection connection = null;
			InputStream is = null;
			try {
				// "rwd" makes each write to the file's content reach storage synchronously, which
				// keeps the file in step with the count saved after each chunk.
				raf = new RandomAccessFile(savePath + "/" + fileName, "rwd");
				// The seek and the Range header use the same offset, so the stream lines up with
				// the file: start 0, completed 4096 and end 9999 ask for "bytes=4096-9999".
				raf.seek(startPos + completed);
				URL mUrl = new URL(url);
				connection = (HttpURLConnection) mUrl.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Range", "bytes=" + (startPos + completed) + "-" + endPos);

				is = connection.getInputStream();
				byte buffer[] = new byte[16048];
				int read = 0;
				while ((read = is.read(buffer)) != -1) {
					raf.write(buffer, 0, read);
					completed += read;
					// 发送消息
					Message message = Message.obtain();
					// what carries the thread id and arg1 carries the bytes in this chunk, which
					// the manager adds to its total.
					message.what = threadId;
					message.obj = url;
					message.arg1 = read;
					handler.sendMessage(message);

					// Saves the count after every chunk, so a killed process resumes from the last
					// chunk written.
					updateProgress(threadId, completed, url);
					Logger2.logInfo("LiveMainActivity", "Threadid::" + threadId + "    compelete::" + completed +
							"    total::" + length);

					// Stops once the whole range is written, or once pause() or another caller has
					// changed state.
					if (completed >= length || state != DownloadState.Downloading) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Only Downloading is turned back to Ready, so a Pause set during the run stays
				// visible.
				if (state == DownloadState.Downloading) {
					state = DownloadState.Ready;
				}
				try {
					if (is != null)
						is.close();
					raf.close();
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Gets the length from the server, creates the directory and the file, sizes the file to that
	 * length and saves a fresh record. On any exception, or a length of zero or less, downloadInfo
	 * is left null.
	 */
	private void initFile() {
		Logger2.logInfo("LiveMainActivity", "initFirst:1:" + fileSize);
		try {
			URL mUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			// getContentLength() returns -1 when the size is unknown; no record is saved then.
			fileSize = connection.getContentLength();
			Logger2.logInfo("LiveMainActivity", "initFirst:2:" + savePath + " size:" + fileSize);
			if (fileSize <= 0) {
				connection.disconnect();
				downloadInfo = null;
				return;
			}

			File save=new File(savePath);
			if (!save.exists()) {
				try {

					// mkdir creates only the last directory level, and its result is only logged.
					Logger2.logInfo("LiveMainActivity", "initFirst:3:mkdir:" + save.mkdir());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			File file = new File(save, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			// 本地访问文件
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			// The file is given its full length up front, so writes at any offset land in place.
			accessFile.setLength(fileSize);
			accessFile.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			downloadInfo = null;
			return;
		}
		// The record covers the last of threadCount equal shares: fileSize 1000 with threadCount 3
		// gives a range of 333 and a record for bytes 666 to 999; with threadCount 1 it covers 0
		// to 999.
		long range = fileSize / threadCount;
		downloadInfo = new DownloadInfo(threadCount - 1, range * (threadCount - 1), fileSize -
				1, 0, fileName);
		saveInfo(downloadInfo);
	}

	/**
	 * Saves the range, the progress and the name; the thread id is not stored.
	 */
	public  void saveInfo(DownloadInfo downloadInfo) {
		Logger2.logInfo("LiveMainActivity", "insertInfos::" + downloadInfo.getStartPos());
		PreferenceUtils.putLong(context, DownloadInfo.startPosKey, downloadInfo.getStartPos());
		PreferenceUtils.putLong(context, DownloadInfo.endPosKey, downloadInfo.getEndPos());
		PreferenceUtils.putLong(context, DownloadInfo.completeSizeKey, downloadInfo.getCompleteSize());
		PreferenceUtils.putString(context, DownloadInfo.nameKey, downloadInfo.getName());
	}

	public  DownloadInfo loadInfo(String name) {
		long startPos = PreferenceUtils.getLong(context, DownloadInfo.startPosKey, 0L);
		long endPos = PreferenceUtils.getLong(context, DownloadInfo.endPosKey, 0L);
		long completeSize = PreferenceUtils.getLong(context, DownloadInfo.completeSizeKey, 0L);
		String name2 = PreferenceUtils.getString(context, DownloadInfo.nameKey);
		DownloadInfo downloadInfo = null;
		// Returns null when no name is stored, or when a name is given and differs from the stored
		// one.
		if (name == null && !StringUtils.isEmpty(name2)) {
			downloadInfo = new DownloadInfo( startPos, endPos,
					completeSize, name2);
		} else if (name != null && !StringUtils.isEmpty(name2) && name.equals(name2)) {
			downloadInfo = new DownloadInfo( startPos, endPos,
					completeSize, name2);
		}

		return downloadInfo;
	}

	// 保存下载进度
	public  void updateProgress(int threadId, long completed, String url) {
		// Only the completed count is rewritten; the range and the name stay as saveInfo left
		// them.
		PreferenceUtils.putLong(context, DownloadInfo.completeSizeKey, completed);
	}

	// 清除下载记录
	public  void clearInfo(String name) {
		String name2 = PreferenceUtils.getString(context, DownloadInfo.nameKey);
		// Clears when no name is given, or when the given name equals the stored one.
		if ((!StringUtils.isEmpty(name) && name2 != null && name2.length() > 0 && name2.equals(name)) || StringUtils
				.isEmpty(name)) {
			PreferenceUtils.putLong(context, DownloadInfo.startPosKey, 0L);
			PreferenceUtils.putLong(context, DownloadInfo.endPosKey, 0L);
			PreferenceUtils.putLong(context, DownloadInfo.completeSizeKey, 0L);
			PreferenceUtils.putString(context, DownloadInfo.nameKey, "");
		}
	}

}
