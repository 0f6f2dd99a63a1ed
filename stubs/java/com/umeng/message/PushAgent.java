// Stand-in for the Umeng push agent: keeps the app's message handler and service class; deliver (for tests) hands a message to them
// when the app has registered and push is enabled.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private Class<? extends UmengMessageService> serviceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    private MessageSharedPrefs prefs() {
        return MessageSharedPrefs.getInstance(context);
    }

    public void register(IUmengRegisterCallback callback) {
        String token = prefs().getRegistrationId();
        if (token == null) {
            // The token is a random value made and kept on the device, not issued by the Umeng
            // server as in the real SDK, and the callbacks run at once rather than later.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().setRegistrationId(token);
        }
        if (callback != null) {
            callback.onSuccess(token);
            callback.onRegistered(token);
        }
    }

    public String getRegistrationId() {
        String token = prefs().getRegistrationId();
        return token == null ? "" : token;
    }

    public boolean isRegistered() {
        return prefs().getRegistrationId() != null;
    }

    public boolean isEnabled() {
        return prefs().isEnabled();
    }

    public void enable() {
        enable(null);
    }

    public void enable(IUmengCallback callback) {
        prefs().setIsEnabled(true);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void disable() {
        disable(null);
    }

    public void disable(IUmengCallback callback) {
        prefs().setIsEnabled(false);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /**
     * The handler is dropped, whereas the real SDK calls it when a notification is tapped.
     */
    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public void deliver(String body) throws JSONException {
        UMessage msg = new UMessage(new JSONObject(body));
        if (!isEnabled() || !isRegistered()) {
            return;
        }
        if (serviceClass != null) {
            context.startService(new Intent(context, serviceClass).putExtra("body", body));
        } else if (messageHandler != null) {
            messageHandler.handleMessage(context, msg);
        }
    }
}
