/*
 * Handles Umeng notification clicks. onCreate logs the "docid" extra and reuses the same intent,
 * extras included, to start NewsActivityNew. onMessage only logs the "body" extra.
 */
package com.tallario._activity;

import android.content.Intent;
import android.os.Bundle;

import com.tallario.common.Logger2;
import com.umeng.message.UmengNotifyClickActivity;

public class NewsActivityPush extends UmengNotifyClickActivity {
    private static String logTag = NewsActivityPush.class.getName();


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Logger2.logInfo(logTag, intent.getStringExtra("docid"));
        // The intent is retargeted rather than copied, so every push extra reaches
        // NewsActivityNew.
        intent.setClass(this,NewsActivityNew.class);
        startActivity(intent);

    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        Logger2.logInfo(logTag, body);
    }
}
