/*
 * Turns JPush custom messages into a system notification that opens MainActivity. onReceive copies
 * the message, title and extra JSON fields from the broadcast into a Message holder.
 * sendNotification then builds the notification and puts the link fields on the launch intent.
 * Every notification and its PendingIntent use the fixed number MessageActivityFlag, so a new
 * message replaces the one shown and overwrites the pending extras.
 */
package com.TelnoFen.node.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

    NotificationManager mNotificationManager;
    public static final int MessageActivityFlag = 1;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Only custom message broadcasts are handled, and any other action is ignored.
        if (intent.getAction().equals("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
            String content =bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);

            Message msg = new Message();
            msg.msg_content = content;
            msg.title = title;
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // UrlID and UrlType default to "1" when their key is missing. When extra is absent or
            // not valid JSON, both stay null.
            if(extra!=null){
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    msg.urlid =jsonObject.optString("UrlID","1");
                    msg.urltype= jsonObject.optString("UrlType","1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            sendNotification(context, msg);
        }
    }

    /**
     * Holder for the fields carried from onReceive to sendNotification.
     */
    class Message {
        String title;
        String msg_content;
        String urlid;
        String urltype;
    }

    private void sendNotification(Context context, Message msg) {
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // now, when the notification is selected, send the pending intent to start the activity above the app timeline.
        Intent activityintent = new Intent(context, MainActivity.class);
        activityintent.putExtra("flag",MessageActivityFlag);
        activityintent.putExtra("UrlID",msg.urlid);
        activityintent.putExtra("UrlType",msg.urltype);
        // The Title extra carries the message body, not its title.
        activityintent.putExtra("Title",msg.msg_content);

        PendingIntent contentIntent = PendingIntent.getActivity(context, MessageActivityFlag,
                activityintent, PendingIntent.FLAG_UPDATE_CURRENT);
        // build a notification, and set the notificaiton's content intent to the pending intent constructed above.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentTitle(msg.title)
                .setContentText(msg.msg_content)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg.msg_content));
        // Tapping launches MainActivity with the extras above, and auto-cancel removes the
        // notification on tap.
        mBuilder.setContentIntent(contentIntent);
        // send the notification
        mNotificationManager.notify(MessageActivityFlag, mBuilder.build());
    }

}
