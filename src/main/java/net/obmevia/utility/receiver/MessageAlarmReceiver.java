/*
 * On an alarm broadcast, fetches the message list for the account of config "0" in a background
 * task and registers this receiver as its listener. taskSuccess counts messages that are unread or
 * not yet stored locally and, if there are any, posts one notification that opens the message
 * list. The Context from onReceive is kept in a field because the callback runs later and needs
 * it. The failure callbacks do nothing.
 */
package net.obmevia.utility.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.Res;

import net.obmevia.aws.ansytask.GetMessageListTask;
import net.obmevia.aws.ansytask.tasklistener.AsynTaskListener;
import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.sqlite.helper.MessageInfoHelper;
import net.obmevia.aws.view.message.MessageInfoList;
import net.obmevia.aws.view.message.MessageInfoModel;
import net.obmevia.aws.view.message.activity.MessageInfoListActivity;

public class MessageAlarmReceiver extends BroadcastReceiver implements AsynTaskListener {

	/**
	 * Set by each onReceive and read by taskSuccess to query the database and build the
	 * notification.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Receive", getClass().getName() + "-----start");
		this.context = context;
		ApiConfig apicfg = ASUSWebstorage.getApiCfg("0");
		// With no stored user id no task is started, so no notification can follow.
		if (apicfg!=null && apicfg.userid!=null && apicfg.userid.length()>0) {
			GetMessageListTask task = new GetMessageListTask(context, apicfg);
			task.setAsynTaskInterface(this);
			task.execute(null, (Void[])null);
		}
	}

	@Override
	public void taskSuccess(Object tag, Object result) {
		int unreadCount = 0;
		if(((MessageInfoList)result).models!=null && !((MessageInfoList)result).models.isEmpty()){
			for(int i=0;i<((MessageInfoList)result).models.size();i++){
				MessageInfoModel model = ((MessageInfoList)result).models.get(i);
				// A message counts if it is unread or missing from the local table; e.g. one read
				// and stored, one unread, one read but not stored gives a count of 2.
				if(!model.isRead() || !MessageInfoHelper.isMessageInfoExist(this.context, model.getEntryId())){
					unreadCount++;
				}
			}
		}
		if(unreadCount>0){
			Intent it = new Intent(this.context, MessageInfoListActivity.class);
			it.putExtra("from_notifi", true);
			// FLAG_IMMUTABLE is needed for PendingIntents on newer platform versions; the extra
			// lets the activity know it was opened from the notification.
			PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, it, PendingIntent.FLAG_IMMUTABLE);
			NotificationManager mNotificationMgr = (NotificationManager)this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification.setLatestEventInfo is gone since API 23; API 26+ also needs a channel.
			String title = this.context.getString(Res.string.notification_bar_title_new_message);
			Notification.Builder builder = new Notification.Builder(this.context);
			// From API 26 a notification needs a channel; creating the "message" channel again
			// with the same id does not add a second one.
			if (Build.VERSION.SDK_INT >= 26) {
				mNotificationMgr.createNotificationChannel(new NotificationChannel("message", title, NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this.context, "message");
			}
			Notification mNotification = builder.setSmallIcon(Res.drawable.noti_bar_message_icon)
					.setTicker(title).setWhen(System.currentTimeMillis()).setContentTitle(title)
					.setContentText(String.format(this.context.getString(Res.string.notification_bar_content_new_message), unreadCount))
					.setContentIntent(contentIntent).build();
			// Plain assignment sets FLAG_AUTO_CANCEL as the only flag, so tapping the notification
			// dismisses it.
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			// The icon resource id serves as the notification id, so each new post replaces the
			// earlier message notification instead of stacking.
			mNotificationMgr.notify(Res.drawable.noti_bar_message_icon, mNotification);
		}
	}

	/**
	 * A failed fetch shows nothing; the next alarm tries again.
	 */
	@Override
	public void taskFail(Object tag) {
	}

	@Override
	public void taskOtherProblem(Object tag, Object result) {
	}
	
}
