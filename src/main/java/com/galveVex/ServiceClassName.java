package com.galveVex;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Html;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ServiceClassName extends Service {

    private Handler mHandler = new Handler();
    // timer handling
    private Timer mTimer = null;

    public static String MainURL = "https://iot.example/";

    public static final String PushPath = "iot/superlift/push/";

    /**
     * Counted in timer ticks of one second. The server can change it through PoolInterval.
     */
    public static long NOTIFY_INTERVAL = 10; // 10 seconds

    /**
     * Ticks since the last poll.
     */
    public static long NOTIFY_PASSED = 0;

    public static boolean isURLbusy = false;

    /**
     * Epoch seconds of the last tick seen in the foreground, sent as ft.
     */
    public static long LastFGTime = 0;
    /**
     * Text accumulated across polls: plain entries are joined with " | " and HTML entries with
     * "<br>".
     */
    public static String LastNotificationTEXT = "";
    public static String LastNotificationTEXTHTML = "";

    class TimeDisplayTimerTask extends TimerTask {

        private boolean isAppInForeground() {
            boolean isMainActive=false;
            try {
                Context ctx = getApplicationContext();
                // Before API 21, the package of the top running task decides foreground. The
                // comparison ignores case.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    ActivityManager activityManager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                    ComponentName componentInfo = tasks.get(0).topActivity;
                    isMainActive = componentInfo.getPackageName().toLowerCase().equals(ctx.getPackageName().toLowerCase());
                } else {
                    // From API 21 on, the importance of this process decides; foreground or
                    // visible both count.
                    ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
                    ActivityManager.getMyMemoryState(appProcessInfo);
                    if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) { //App is foreground
                        isMainActive = true;
                    } else {
                        //App is background
                        isMainActive = false;
                    }
                    PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
                    powerMgr.isInteractive();
                }
            } catch (Exception e){
                // Any failure counts as background, so polling goes on.
                return false;
            }

            return isMainActive;
        }
        public String getCookie(String siteName,String CookieName){
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(siteName);
            if (cookies == null || cookies.isEmpty()) {
                return "";
            }
            String[] temp=cookies.split(";");
            for (String ar1 : temp ){
                // Entries after ';' start with a space, hence the trim. Requiring '=' stops "PSH"
                // from matching a longer name such as "PSHX".
                if(ar1.trim().startsWith(CookieName + "=")){
                    // Takes the text between the first and second '='. For example, "PSH=a=b"
                    // gives "a".
                    String[] temp1=ar1.split("=", -1);
                    return temp1[1];
                }
            }
            return "";
        }

        @Override
        public void run() {
            // run on another thread
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    new AsyncCallWS().execute();
                }

            });

        }

        private class AsyncCallWS extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Timer ticks once per second, so this polls on every NOTIFY_INTERVAL-th tick.
                // With interval 10, ticks 1 to 9 return and tick 10 polls, then the counter
                // restarts.
                NOTIFY_PASSED++;
                if (NOTIFY_PASSED < NOTIFY_INTERVAL) return null;
                NOTIFY_PASSED = 0;
                boolean isForeground = isAppInForeground();
                // if the app is foreground then do nothing
                if (isForeground) {
                    // While in the foreground, only the time is recorded and notifications are
                    // removed; no request is made.
                    LastFGTime = System.currentTimeMillis()/1000;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    //cancel previous notifications
                    return null;
                }
                try {

                    boolean HasConnection = checkNetworkConnection();
                    // The counter is already reset, so the next attempt comes a full interval
                    // later.
                    if (HasConnection == false) {
                        return null;
                    }

                    String PSHCookieValue=getCookie(MainURL,"PSH");
                    // Without a PSH cookie for the site there is no id to send, so nothing is
                    // polled.
                    if (PSHCookieValue.isEmpty() ) return null;
                    if (isURLbusy) return null;
                    // Offset in seconds for the current instant, including daylight saving. UTC+2
                    // gives 7200 and UTC-5 gives -18000.
                    long tzoffset = TimeZone.getDefault().getOffset(new Date().getTime())/1000;
                    // ts and ft are epoch seconds. ft stays 0 until the app has been seen in the
                    // foreground since the process started.
                    String FullPushURL = MainURL + PushPath + "?psh=" + PSHCookieValue + "&ts=" + System.currentTimeMillis()/1000 + "&tz=" + tzoffset + "&ft=" + LastFGTime;

                    // The timer keeps spawning tasks every second while a slow request is pending.
                    // This flag makes those tasks return until the fetch finishes or throws.
                    isURLbusy = true; //prevent multiple call in case of a return or if the Query String Fetch takes way too long
                    String PushMessages = GetSSLPushData(FullPushURL);
                    isURLbusy = false;

                    if (PushMessages == null || PushMessages == "") return null;

                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(PushMessages);
                        // Only a positive value replaces the interval; zero or negative keeps the
                        // current one. The unit is timer ticks, one per second.
                        if (jsonObj.has("PoolInterval")) {
                            if (jsonObj.getLong("PoolInterval") > 0) {
                                NOTIFY_INTERVAL = jsonObj.getLong("PoolInterval");
                            }
                        }
                        // This resets the text even when the response carries no Title and Text.
                        if (jsonObj.has("ClearOldNotifications")) {
                            if (jsonObj.getString("ClearOldNotifications").equals("1")) {
                                LastNotificationTEXT = "";
                                LastNotificationTEXTHTML = "";
                            }
                        }

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        if (jsonObj.has("ClearAll")) {
                            if (jsonObj.getString("ClearAll").equals("1")) {
                                notificationManager.cancelAll();
                                LastNotificationTEXT = "";
                                LastNotificationTEXTHTML = "";
                            }
                        }
                        // A notification is built only when both Title and Text are present.
                        if (jsonObj.has("Title") && jsonObj.has("Text")) {
                            // Accumulation rule: with ClearOldNotifications present and not "1",
                            // new text is appended to the old text. With the key absent, the new
                            // text replaces it.
                            if (jsonObj.has("ClearOldNotifications")) {
                                if (jsonObj.getString("ClearOldNotifications").equals("1")) {
                                    LastNotificationTEXT = "";
                                    LastNotificationTEXTHTML = "";
                                } else {
                                    //append text
                                    if (!LastNotificationTEXT.isEmpty()) {
                                        LastNotificationTEXT += " | ";
                                    }
                                    if (!LastNotificationTEXTHTML.isEmpty()) {
                                        LastNotificationTEXTHTML += "<br>";
                                    }
                                }
                            } else {
                                LastNotificationTEXT = "";
                                LastNotificationTEXTHTML = "";
                            }
                            LastNotificationTEXT += jsonObj.getString("Text");
                            // The HTML buffer grows only when TextHTML is sent, so it can hold
                            // fewer entries than the plain text.
                            if (jsonObj.has("TextHTML")) {
                                LastNotificationTEXTHTML += jsonObj.getString("TextHTML");
                            }

                            Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

                            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);

                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification
                            // share one PendingIntent, refreshed on each build.
                            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(contentIntent);
                            mBuilder.setSmallIcon(R.drawable.ic_stat_name);
                            mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.ic_launcher));
                            mBuilder.setAutoCancel(true);
                            // ARGB colour, then LED on for 1000 ms and off for 100 ms.
                            mBuilder.setLights(255,1000,100);

                            if (jsonObj.has("NotificationSound")) {
                                if (jsonObj.getString("NotificationSound").equals("1")) {
                                    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    mBuilder.setSound(defaultSoundUri);
                                }
                            }

                            if (jsonObj.has("OnlyAlertOnce")) {
                                if (jsonObj.getString("OnlyAlertOnce").equals("1")) {
                                    mBuilder.setOnlyAlertOnce(true);
                                }
                            }

                            if (jsonObj.has("TextHTML")) {
                                mBuilder.setStyle(new Notification.BigTextStyle().bigText(Html.fromHtml(LastNotificationTEXTHTML)));
                            } else {
                                mBuilder.setStyle(new Notification.BigTextStyle()
                                        .bigText(LastNotificationTEXT));
                            }

                            mBuilder.setContentTitle(jsonObj.getString("Title"));
                            mBuilder.setContentText(LastNotificationTEXT).build();
                            mBuilder.setTicker(jsonObj.getString("Text"));

                            // Channels are required from Android O on. Creating an existing
                            // channel id again changes nothing, so this can run on every
                            // notification.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String NOTIFICATION_CHANNEL_ID = "centurion.garagedoors";
                                String channelName = "Door Alerts";

                                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                                notificationManager.createNotificationChannel(notificationChannel);

                                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                            }

                            // ClearAll is checked again after building. When it is "1", nothing is
                            // shown and the accumulated text is dropped.
                            if (jsonObj.has("ClearAll") && jsonObj.getString("ClearAll").equals("1")) {
                                notificationManager.cancelAll();
                                LastNotificationTEXT = "";
                                LastNotificationTEXTHTML = "";
                            } else {
                                // Issue the notification.
                                notificationManager.notify(jsonObj.has("NID") ? jsonObj.getInt("NID") : 0, mBuilder.build());
                            }
                            // END Display notification
                        }
                    } catch (Exception e) {
                        // Any JSON or notification error ends this cycle. Changes made before the
                        // error, such as a new interval or cleared text, are kept.
                        return null;
                    }
                } catch (IOException e) {
                    // Reset so the next cycle can fetch again after a network error.
                    isURLbusy = false;
                    return null;
                }

                return null;

            }

            private String convertInputStreamToString(InputStream inputStream) throws IOException {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                String result = "";
                // readLine drops line terminators, so the lines are joined without newlines.
                while ((line = bufferedReader.readLine()) != null)
                    result += line;
                inputStream.close();

                return result;
            }

            // Download the page and return its contents

            public String GetSSLPushData(String requestUrl) throws IOException {
                String retVal = "";
                InputStream is = null;
                URL url = new URL(requestUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                is = urlConnection.getInputStream();
                if (is != null) {
                    try {
                        retVal = convertInputStreamToString(is);
                    } finally {
                        is.close();
                    }
                }
                return retVal;
            }


            public boolean checkNetworkConnection() {
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // No active network, or one that is not connected, counts as offline.
                boolean isConnected = false; // Assume "no connection" by default
                if (networkInfo != null && // connected to the internet
                        (networkInfo.isConnected())) {
                    isConnected = true;
                }
                return isConnected;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }
    }

    @Override
    public void onCreate() {

        // cancel if already existed
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }
        // schedule task
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, 1000); // 1 sec
    }

    @Override
    public void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }
}
