/*
 * Runs on the IntentService worker thread for each alarm that AlarmReceiver forwards. It rebuilds
 * the RetTimer from its JSON extra and posts a reminder only if the timer's end date has not
 * passed. The notification quotes the task title and repeat interval and opens MainActivity with
 * the task's pid. onHandleIntent stores the alarm's NotifyId in a field, and sendNotification
 * reads it as both the notification id and the request code.
 */
package com.TelnoFen.node.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetTimer;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SchedulingService extends IntentService {

    private NotificationManager mNotificationManager;
    int notifyId;

    final String[] TaskTypeStrings = {"跑腿", "技术", "美食", "出行", "交友", "赚钱", "人脉", "资源", "物资", "其它"};
    /**
     * Indexed by eTime - 1, matching AlarmReceiver's intervals of 1, 3, 6, 24 and 48 hours.
     */
    final String[] RetTimeNotifys = {
            "每1小时提醒",
            "每3小时提醒",
            "每6小时提醒",
            "每天提醒",
            "每48小时提醒"};

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

    public SchedulingService() {
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String retimerStr = intent.getStringExtra(RetTimer.class.getName());
        // Intents without the RetTimer JSON extra are dropped.
        if(!TextUtils.isEmpty(retimerStr)) {
            // Falls back to 1 when NotifyId is absent.
            notifyId = intent.getIntExtra("NotifyId",1);
            RetTimer retTimer = new Gson().fromJson(retimerStr,RetTimer.class);
            try {
                Date endTime = dateFormat.parse(retTimer.eDate);
                // A reminder still shows up to and including eDate itself. An unparseable eDate
                // drops it without notifying.
                if(endTime.getTime() >= System.currentTimeMillis()){
                    sendNotification(retTimer);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(RetTimer retTimer) {
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Intent activityintent = new Intent(this, MainActivity.class);
        activityintent.putExtra("taskId", retTimer.pid);
        // The reminder's own notifyId as request code keeps each reminder's taskId apart under
        // FLAG_UPDATE_CURRENT.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId,activityintent, PendingIntent.FLAG_UPDATE_CURRENT);
        // eTime must be 1 to 5 for the interval lookup to succeed.
        String content = "根据您的设定，提醒您完成任务："+ retTimer.title +
                "（"+RetTimeNotifys[retTimer.eTime -1 ] +"一次）";

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentTitle(getString(R.string.notify_task_title))
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content));

        mBuilder.setContentIntent(contentIntent);
        // Using the alarm number as the id means repeated firings of one alarm replace their own
        // notification, while different alarms show side by side.
        mNotificationManager.notify(notifyId, mBuilder.build());
    }
}
