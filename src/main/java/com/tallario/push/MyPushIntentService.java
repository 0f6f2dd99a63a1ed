/*
 * Turns push messages delivered through the Umeng service into system notifications. onMessage
 * parses the JSON body, drops it when Md5Util.isHuaweiPushAvailable reports true, and takes title
 * and summary from the message extras or else from the message's own title and text.
 * showNotification picks the screen a tap opens from the type extra and bumps a stored counter. It
 * then limits how many notifications appear per two-minute window through static fields shared by
 * every instance, posts the notification and broadcasts that counts changed.
 */
package com.tallario.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.tallario.R;
import com.tallario._activity.MainActivity;
import com.tallario._activity.NewsActivityNew;
import com.tallario.common.Logger2;
import com.tallario.common.Md5Util;
import com.tallario.utils.PreferenceUtils;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import java.util.Map;

/**
 * 友盟消息处理类
 */
public class MyPushIntentService extends UmengMessageService {
	private static final String LOG_TAG = MyPushIntentService.class.getName();

    /**
     * Start of the current rate-limit window in epoch milliseconds; 0 means no push has been
     * counted yet in this process.
     */
    private static long lastPushTime;
    private static int pushCountInWindow;

    private final int windowMillis = 2*60*1000;

    @Override
	public void onMessage(Context context, Intent intent) {
		try {
			String message = intent.getStringExtra("body");
			if (Md5Util.isHuaweiPushAvailable(context)) {
                Logger2.logInfo(LOG_TAG, "接收HuaWei Push 禁止友盟信息接收=" + message);
                return;
            }
			// The body is parsed as JSON; malformed or null input throws into the catch below, so
			// nothing is shown.
			UMessage msg=new UMessage(new JSONObject(message));
			String docId = null;
			String type = null;
			String outLink = null;
			String summary=null;
			String title=null;
			String video=null;
			String videoImage=null;
			Map<String,String> map=msg.extra;
			if(map!=null){
				title=map.get("title");
				docId=map.get("docid");
				summary=map.get("summary");
				type=map.get("type");
				outLink=map.get("outlink");
				video=map.get("video");
				videoImage=map.get("image");
			}
			// Without a title in the extras, both title and summary come from the message itself,
			// overwriting any summary from the extras.
			if(title==null){
				title=msg.title;
				summary=msg.text;
			}
			Logger2.logInfo(LOG_TAG, "message=" + message);
			Logger2.logInfo(LOG_TAG, "title="+title);
			Logger2.logInfo(LOG_TAG, "text="+summary+" video:"+video+" image="+videoImage);

			// A notification needs both a title and a summary; otherwise the message is only
			// logged.
			if (title != null && summary != null) {
				Logger2.logInfo(LOG_TAG, "弹出通知");
				showNotification(type, outLink, docId, title, summary,msg.ticker, message,context,video,videoImage);
			}

		}catch (Exception e){
			e.printStackTrace();
			Logger2.logInfo(LOG_TAG, e.getMessage());
		}
	}

	private void showNotification(String type,final String outLink,String docid,String title,String summary,String ticker,String message,Context context,String video,String image){
		try {
			// While ServiceUtils reports a NotificationService running, nothing is posted and no
			// counter is incremented.
			if (ServiceUtils.isServiceRunning(context,NotificationService.class.getName()))
				return;
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext());
			Intent mainIntent = null;
			RemoteViews contentView = new RemoteViews(getBaseContext().getPackageName(), R.layout.notification_view);
			contentView.setTextViewText(R.id.notification_title,title);
			contentView.setTextViewText(R.id.notification_text,summary);
			mBuilder.
					setContentTitle(title).
					setContentText(summary).
					setColor(getResources().getColor(R.color.nd_smallicon_red)).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)).setSmallIcon(R.drawable.nd_48x48).
					setTicker(ticker == null?title:ticker).
					setAutoCancel(true).
					setPriority(Notification.PRIORITY_MAX);
			// Notification id is the current millisecond modulo 1000, so it is always in 0 to 999;
			// two pushes whose times share the last three digits reuse an id, and the later one
			// replaces the earlier.
			int time;
			try {
				time=(int)(System.currentTimeMillis()%1000);
			}catch (Exception e2){
				time=0;
			}
			// Tap target by type: null or "doc" with a docid opens NewsActivityNew with type "6",
			// "video" with a video URL opens it with type "5", "epaper" with an outlink opens
			// MainActivity at that URL, and anything else opens MainActivity plainly and bumps
			// sp_key_pmsg_count instead of sp_key_push_count.
			if((type==null||type.equals("doc"))&&docid!=null){
				mainIntent=new Intent(this, NewsActivityNew.class);
				mainIntent.putExtra("docid", docid);
				mainIntent.putExtra("type", "6");
				mainIntent.putExtra("url", outLink);
				mainIntent.putExtra("nc", true);
				mainIntent.putExtra("tit", title);
				mainIntent.putExtra("msg", message);
				int pushCount= PreferenceUtils.getInt(this,"sp_key_push_count");
				PreferenceUtils.putInt(this,"sp_key_push_count",pushCount+1);
				// A unique action makes each Intent differ under Intent.filterEquals, so each
				// notification gets its own PendingIntent and FLAG_UPDATE_CURRENT does not
				// overwrite an earlier one's extras.
				mainIntent.setAction(System.currentTimeMillis() + "");
			}else if(type!=null&&type.equals("video")&&video!=null){
				mainIntent=new Intent(this, NewsActivityNew.class);
				mainIntent.putExtra("docid", docid);
				mainIntent.putExtra("type", "5");
				mainIntent.putExtra("url", outLink);
				mainIntent.putExtra("nc", true);
				mainIntent.putExtra("video", video);
				mainIntent.putExtra("videoImage", image);
				int pushCount= PreferenceUtils.getInt(this,"sp_key_push_count");
				PreferenceUtils.putInt(this,"sp_key_push_count",pushCount + 1);
				mainIntent.setAction(System.currentTimeMillis()+"");
			}else if(type!=null&&type.equals("epaper")&&outLink!=null){
				mainIntent=new Intent(this, MainActivity.class);
				mainIntent.putExtra("url", outLink);
				mainIntent.putExtra("nc", true);
				mainIntent.putExtra("tit", title);
				mainIntent.putExtra("msg", message);
				int pushCount = PreferenceUtils.getInt(this,
						"sp_key_push_count");
				PreferenceUtils.putInt(this,
						"sp_key_push_count", pushCount + 1);
				mainIntent.setAction(System.currentTimeMillis()+"");
			}else {
				mainIntent=new Intent(this, MainActivity.class);
				mainIntent.putExtra("nc", true);
				int pushCount = PreferenceUtils.getInt(this,
						"sp_key_pmsg_count");
				PreferenceUtils.putInt(this,
						"sp_key_pmsg_count", pushCount + 1);
			}

			// The window is anchored at its first push, not sliding: pushes at 0, 30, 60, 90, 100
			// and 110 s count 1 to 6 and the sixth is dropped; a push at 130 s is over 120000 ms
			// past the anchor, so it starts a new window at 1. Counters above were already bumped
			// for dropped pushes.
			long currentTime = System.currentTimeMillis();
			if(lastPushTime != 0L && currentTime - lastPushTime <= windowMillis)
				pushCountInWindow++;
			else {
				lastPushTime = currentTime;
				pushCountInWindow = 1;
			}
			if(pushCountInWindow > 5)
				//只传递前5个通知
				return;

			TaskStackBuilder mStackBuilder = TaskStackBuilder.create(this);
			mStackBuilder.addParentStack(MainActivity.class);
			if (mainIntent != null) {
				mStackBuilder.addNextIntent(mainIntent);
				PendingIntent resultPendingIntent = mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
			}
			Notification notification=mBuilder.build();
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults=Notification.DEFAULT_ALL;
			notification.icon=R.drawable.ic_launcher;
			notification.when=System.currentTimeMillis();
			notificationManager.notify(time, notification);

			/** 发送广播更新消息数目提示 */
			Intent updateIntent = new Intent();
			// Sent only after a notification was posted, so suppressed or rate-limited pushes
			// never trigger it.
			updateIntent.setAction("action_push_count_update");
			sendBroadcast(updateIntent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
