/*
 * recordEvent counts a named event through Umeng's MobclickAgent. reportShare posts the shared
 * item's id, the channel and the saved token to docShareUrl. The reply is only logged, so callers
 * never learn whether the report succeeded.
 */
package com.tallario.common;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallario._activity.BaseActivity;
import com.tallario._activity.NanDuApplication;
import com.tallario.utils.NanduClient;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

/**
 * Records a share as an event and reports it to the server.
 */
public class ShareStatistics {

	public static void recordEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void reportShare(String shareId, String channel, NanDuApplication application, BaseActivity activity) {
		RequestParams params = new RequestParams();
		params.put("id", shareId);
		params.put("channel", channel);
		// Without an application, an empty token is still sent.
		params.put("token", application == null ? "" : application.getSavedToken());
		NanduClient.post(AppConstants.docShareUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform charset and logged only while debugging is
				// on.
				Logger2.logInfo("ShareStatistics", "reportShare " + (responseBody == null ? "" : new String(responseBody)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Logger2.logInfo("ShareStatistics", "reportShare failed " + statusCode);
			}
		});
	}
}
