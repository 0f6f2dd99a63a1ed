/*
 * Serializable base recording, via updateInitTime, the millisecond time its content was loaded.
 */
package com.tallario.bean;

import java.io.Serializable;

public class ContentBean implements Serializable {
	/**
	 * 载入时间
	 */
	public long initTime;

	public void updateInitTime() {
		initTime = System.currentTimeMillis();
	}
}
