/*
 * Holds one download record: a byte range whose end position is inclusive (DownloadTask takes
 * endPos + 1 as the file size), how many bytes of that range are done, and the file name it
 * belongs to. The static key strings name the preference entries DownloadTask uses to save and
 * reload these values.
 */
package com.tallario.utils;

/**
 * 下载实体类
 */

public class DownloadInfo {
	private int threadId;// 下载器id
	private long startPos;// 开始点
	private long endPos;// 结束点
	private long completeSize;// 完成度
	private String name;
	private String label;

	/**
	 * One fixed set of keys, so preferences hold a single record at a time and each save
	 * overwrites the previous one.
	 */
	public static String threadIdKey="DOWNLOAD_THREADID";
	public static String startPosKey="DOWNLOAD_STARTPOS";
	public static String endPosKey="DOWNLOAD_ENDPOS";
	public static String completeSizeKey="DOWNLOAD_COMPLETESIZE";
	public static String nameKey="DOWNLOAD_NAME";
	public static String urlKey="DOWNLOAD_URL";

	public DownloadInfo(int threadId, long startPos, long endPos, long compeleteSize, String name) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = compeleteSize;
		this.name = name;
	}

	/**
	 * Leaves threadId at its default 0, and DownloadTask.loadInfo builds records this way, so
	 * every reloaded record reports thread 0.
	 */
	public DownloadInfo(long startPos, long endPos, long compeleteSize,String name) {
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = compeleteSize;
		this.name = name;
	}

	public DownloadInfo() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setCompleteSize(int completeSize) {
		this.completeSize = completeSize;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	@Override
	public String toString() {
		// Prints the id, range and progress but leaves out name and label.
		return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos + ", endPos=" + endPos + ", compeleteSize=" + completeSize + "]";
	}
}
