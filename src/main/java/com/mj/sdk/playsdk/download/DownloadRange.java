/*
 * Tracks an inclusive, zero-based byte interval and the index of the last byte written, for
 * resumable downloads; toString gives the text the service saves and later parses.
 */
package com.mj.sdk.playsdk.download;

public class DownloadRange {
	public static final int UNSET_START = -1;
	public static final int UNSET_END = -1;
	// 含1
	private long startPos = 0;
	// 含1
	private long endPos = UNSET_END;
	// 含1，从0开始
	private long currentPos = UNSET_START;

	public DownloadRange() {
	}

	/**
	 * Treats the argument as a length and marks the range fully written: 1000 gives endPos 999 and
	 * currentPos 999.
	 */
	public DownloadRange(long endPos) {
		this.startPos = 0;
		this.endPos = endPos - 1;
		this.currentPos = endPos - 1;
	}

	/**
	 * currentPos starts one before startPos, so nothing counts as written and getNextPos returns
	 * startPos.
	 */
	public DownloadRange(long startPos, long endPos) {
		this.startPos = startPos;
		this.endPos = endPos;
		this.currentPos = startPos - 1;
	}

	public DownloadRange(long startPos, long endPos, long currentPos) {
		this.startPos = startPos;
		this.endPos = endPos;
		this.currentPos = currentPos;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public long getCurrentPos() {
		return currentPos;
	}

	/*
	 * 获取下次开始下载的位置,从0开始,含1
	 */
	public long getNextPos() {
		return currentPos + 1;
	}

	/**
	 * 已下载的大小，currentpos从0开始
	 */
	public long getDownloadedLength() {
		return currentPos - startPos + 1;
	}

	/**
	 * 总大小
	 */
	public long getTotalLength() {
		return endPos - startPos + 1;
	}

	/**
	 * Clamps the value to endPos; addProgress does not clamp.
	 */
	public void setCurrentPos(long currentPos) {
		if (currentPos > endPos) {
			this.currentPos = endPos;
		} else {
			this.currentPos = currentPos;
		}
	}

	public void addProgress(long length) {
		currentPos = currentPos + length;
	}

	/**
	 * Requires endPos above 0, so an unset range or a one-byte range never reports complete.
	 */
	public boolean isComplete() {
		return endPos > 0 && currentPos >= endPos;
	}

	public void finishAtCurrent() {
		if (isStarted()) {
			this.endPos = currentPos;
		}
	}

	public boolean isStarted() {
		return currentPos >= 0;
	}

	@Override
	public String toString() {
		return "{startPos:" + startPos + ",currentPos:" + currentPos
				+ ",endPos:" + endPos + "}";
	}
}
