/*
 * Reads text aloud through a speech synthesizer created once per instance and records page-visit
 * analytics under the given page name. Each speak call resets the voice, speed, volume and cloud
 * engine, then starts playback with a listener that only logs events. Pause, resume and stop
 * control the same synthesizer. Stop also destroys it, so it must be the last playback call.
 */
package com.tallario.common;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;

import com.tallario.utils.ToastUtils;

public class ReadAloudController {
	
	private SpeechSynthesizer synthesizer;
	private Context context;
	private String pageName;
	public ReadAloudController(Context context,String pageName){
		this.context = context;
		this.pageName = pageName;
		synthesizer = SpeechSynthesizer.createSynthesizer(context, null);
	}
	//朗读
	public void speak(String speed){
		FlowerCollector.onEvent(context, "dubao_play");
		// 设置参数
		synthesizer.setParameter(
				"voice_name",
				"xiaoyu");
		// Speed is fixed at "78" here; the method's argument does not set it.
		synthesizer.setParameter("speed",
				"78");
		synthesizer.setParameter("volume",
				"80");
		synthesizer.setParameter("engine_type",
				"cloud");

		// The argument is passed as the text to synthesize. Zero means success, and only other
		// codes besides 21001 produce a toast.
		int code = synthesizer.startSpeaking(speed, listener);
		// 成功(0)或错误码 21001 时不提示
		if (code != 0 && code != 21001) {
			ToastUtils.showToast(context, "语音合成失败,错误码: " + code);
		}
	}
	/**
	 *暂停
	 */
	public void pause(){
		synthesizer.pauseSpeaking();
	}
	/**
	 * 继续播放
	 */
	public void resume(){
		synthesizer.resumeSpeaking();
	}
	/**
	 * 退出
	 */
	public void stop(){
		synthesizer.stopSpeaking();
		// No method creates a new synthesizer after this, so this instance cannot play again.
		synthesizer.destroy();
	}
	
	
	
	/**
	 * 统计离开页面次数
	 */
	public void recordPageLeave(){
		// 开放统计 移动数据统计分析
		FlowerCollector.onPageEnd(pageName);  
		// Leaving calls onPageEnd before onPause, the reverse of the onResume-then-onPageStart
		// order used on entry.
		FlowerCollector.onPause(context);
	}
	/**
	 * 统计进入页面次数
	 */
	public void recordPageEnter(){
		// 开放统计 移动数据统计分析
		FlowerCollector.onResume(context);
		// 开放统计 移动数据统计分析
		FlowerCollector.onPageStart(pageName);
		
	}
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * speak passes it to startSpeaking.
	 */
	private SynthesizerListener listener = new SynthesizerListener() {
		
		@Override
		public void onSpeakResumed() {
			// 恢复播放后的操作
			
			Logger2.logDebug("ReadNewspagerUtils", "onSpeakResumed");
		}
		
		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {
			Logger2.logDebug("ReadNewspagerUtils", "onSpeakProgress");
			
		}
		
		@Override
		public void onSpeakPaused() {
			//暂停播放后的操作
			Logger2.logDebug("ReadNewspagerUtils", "onSpeakPaused");
		}
		
		@Override
		public void onSpeakBegin() {
			//开始播放的操作
			Logger2.logDebug("ReadNewspagerUtils", "onSpeakBegin");
		}
		
		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
			Logger2.logDebug("ReadNewspagerUtils", "onEvent");
			
		}
		
		@Override
		public void onCompleted(SpeechError arg0) {
			Logger2.logDebug("ReadNewspagerUtils", "onCompleted");
		}
		
		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
			Logger2.logDebug("ReadNewspagerUtils", "onBufferProgress");
			
		}
	};
}
