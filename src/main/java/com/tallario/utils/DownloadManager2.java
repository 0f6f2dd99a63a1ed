/*
 * Wraps one DownloadTask and reports its progress to a listener. start() runs the task's
 * prepare(), which may query the server, on a background AsyncTask. Then, on the main thread, it
 * copies the size, name and bytes already saved, reports the size and calls start3(). The download
 * thread posts one message per chunk with the byte count in arg1. The handler adds that count to
 * completeSize and calls onFinished once the total reaches the file size.
 */
package com.tallario.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.tallario.common.Logger2;

/**
 * 文件下载管理类(单线程)
 */
public class DownloadManager2 {

	private DownloadTask downloader;// 下载任务
	private DownloadListener2 listener;
	private long fileSize;
	private String fileName;
	private long completeSize=0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long length = msg.arg1;
			synchronized (this) {
				completeSize += length;
			}
			if (listener != null)
				listener.onProgress(completeSize);

			// For a record that is already complete, start3 sends a message with arg1 0, so
			// nothing is added and this check alone reports the file finished.
			if (completeSize >= fileSize) {
				if (listener != null)
					listener.onFinished(fileName);
			}
		};
	};

	public DownloadManager2(int threadCount, String savePath, String fileName, String url, Context context) {
		downloader = new DownloadTask(threadCount, url, savePath, fileName, context, handler);

	}

	public void start() {
		new AsyncTask()
		{

			@Override protected Object doInBackground(Object[] params) {
				Logger2.logInfo("LiveMainActivity", "downloadedSize:doInBackground:" + completeSize);
				downloader.prepare();
				return null;
			}

			@Override protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				fileSize=downloader.getFileSize();
				fileName=downloader.getFileName();
				// Starts the running total at the count saved in preferences, so chunk sizes from
				// the new session add onto bytes from earlier ones.
				completeSize=downloader.getCompleteSize();
				Logger2.logInfo("LiveMainActivity", "downloadedSize:onPostExecute:" + completeSize);
				if (listener != null) listener.onSizeKnown(fileSize);
				downloader.start3();
			}
		}.execute();

	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		downloader.pause();
	}

	public void deleteFile() {
		downloader.delete2();
	}

	public void restart() {
		// Clears the stored record and deletes the file first, so prepare() finds no record and
		// fetches the size afresh.
		downloader.delete2();
		start();
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}

	public interface DownloadListener2 {
		void onSizeKnown(long size);

		void onProgress(long progress);

		void onFinished(String fileName);
	}

}
