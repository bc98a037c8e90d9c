/*
 * Schedules repeating reminders for RetTimer entries with AlarmManager and forwards each firing to
 * SchedulingService while holding a wake lock. Each scheduled alarm gets a number, starting from
 * AlarmStart in the NodeAlarmManager preferences, and the last number is recorded as AlarmEnd.
 * cancleAllAlarm must run before startAlarm, because it is the only place alarmMgr is set. It
 * cancels the numbers from AlarmStart up to AlarmEnd and then moves AlarmStart up to AlarmEnd.
 */
package com.TelnoFen.node.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.TelnoFen.node.bean.RetTimer;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    AlarmManager alarmMgr;
    public static final int BasePengingId = 100;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    /**
     * Repeat intervals indexed by eTime - 1: 1, 3, 6, 24 and 48 hours in milliseconds.
     */
    long[] intevalTimes = {
            1 * 1000L * 60 * 60, //1小时
            3 * 1000L * 60 * 60, //3小时
            6 * 1000L * 60 * 60, //6小时
            24 * 1000L * 60 * 60,//天
            48 * 1000L * 60 * 60};//48小时
    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent keeps its extras, including the RetTimer JSON and NotifyId, and is
        // redirected to SchedulingService.
        ComponentName comp = new ComponentName(context.getPackageName(), SchedulingService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }

    public void startAlarm(Context context,List<RetTimer> retTimers){
        // Does nothing while alarmMgr is still null.
        if(alarmMgr != null) {
            List<Intent> alarmIntents = new ArrayList<>();
            SharedPreferences sharedPreferences = context.getSharedPreferences("NodeAlarmManager", Context.MODE_PRIVATE);
            int alarmStart = sharedPreferences.getInt("AlarmStart",BasePengingId);
            for (int i = 0 ;i<retTimers.size();i++) {
                RetTimer retTimer = retTimers.get(i);
                long timeMill = getTimeFromRetTimer(retTimer);
                // A zero time means no step falls before eDate, or the dates did not parse. Such a
                // timer gets no alarm and uses up no number.
                if(timeMill!=0){
                    Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
                    alarmIntent.setAction(String.valueOf(alarmStart));
                    // Action and data both carry the alarm number, so the intents differ under
                    // Intent equality even though every PendingIntent uses request code 0. Without
                    // that, FLAG_UPDATE_CURRENT would reuse one PendingIntent and each new alarm
                    // would replace the last.
                    alarmIntent.setData(Uri.parse("custom://"+alarmStart));// reset alarm or no(method is ok)
                    alarmIntent.putExtra(RetTimer.class.getName(),new Gson().toJson(retTimer));
                    alarmIntent.putExtra("NotifyId",alarmStart);
                    alarmIntents.add(alarmIntent);
                    PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmStart++;
                    // The first firing is the step computed by getTimeFromRetTimer, and it then
                    // repeats at the interval picked by eTime.
                    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, timeMill, intevalTimes[retTimer.eTime-1], alarmPendingIntent);
                }
            }
            // AlarmEnd records one past the last number used, which gives cancleAllAlarm its
            // range.
            sharedPreferences.edit().putInt("AlarmEnd",alarmStart).commit();
        }
    }

    public void cancleAllAlarm(Context context){
        alarmMgr = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sharedPreferences = context.getSharedPreferences("NodeAlarmManager", Context.MODE_PRIVATE);
        int alarmStart = sharedPreferences.getInt("AlarmStart", AlarmReceiver.BasePengingId);
        int alarmEnd = sharedPreferences.getInt("AlarmEnd",AlarmReceiver.BasePengingId);
        // Rebuilds each intent with the same component, action and data so that it matches the
        // scheduled PendingIntent and can be cancelled. Extras play no part in that match.
        for(int i =alarmStart ;i<alarmEnd;i++){
            Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
            alarmIntent.setAction(String.valueOf(i));
            alarmIntent.setData(Uri.parse("custom://"+i));
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(alarmPendingIntent);
        }
        // Moving AlarmStart to AlarmEnd makes the next startAlarm continue numbering above the
        // cancelled range.
        sharedPreferences.edit().putInt("AlarmStart", alarmEnd).commit();
    }

    /**
     * Returns the next step after now on a grid that starts at date and is spaced by eTime's
     * interval. It returns 0 if that step is after eDate or if eTime is 6 or more. Example: date
     * 08:00, now 10:30 and eTime 2 (3 hours) give times 0 and a result of 11:00; with eDate 10:45
     * the result is 0.
     */
    public long getTimeFromRetTimer(RetTimer retTimer){
        long timeMill = 0;
        long currentTime = System.currentTimeMillis();

        long[] offsetTimes = {
                1 * 1000L * 60 * 60, //1小时
                3 * 1000L * 60 * 60, //3小时
                6 * 1000L * 60 * 60, //6小时
                24 * 1000L * 60 * 60,//天
                48 * 1000L * 60 * 60};//48小时

        long startTime = currentTime;
        long endTime = currentTime;
        try {
            Date startTimeDate = dateFormat.parse(retTimer.date);
            startTime = startTimeDate.getTime();
            Date endTimeDate = dateFormat.parse(retTimer.eDate);
            endTime = endTimeDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(retTimer.eTime<6){
            long offsetTime = offsetTimes[retTimer.eTime-1];
            // Integer division truncates toward zero, so a date in the future also works. With
            // date 4 hours ahead and a 3-hour step, times is -1 and the result is date itself.
            int times = (int)((currentTime - startTime) / offsetTime);
            timeMill = startTime + offsetTime*(times+1);
            if(timeMill>endTime){
                timeMill = 0;
            }
        }
        return timeMill;
    }


}
