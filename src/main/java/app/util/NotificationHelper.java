/*
 * A process-wide singleton ContextWrapper that registers notification channels and builds
 * notifications for a print service, an upgrade service and upgrade progress. The constructor
 * registers the upgrade channel on API 26 and later and prepares a reusable upgradeBuilder. The
 * two build methods lazily register a second channel object and return fresh builders for the
 * caller to post. updateProgressNotification changes the shared upgradeBuilder and posts it under
 * one fixed id. Every channel and builder uses the same channel id string, so the system keeps the
 * settings from the first registration, and later registrations can change only the channel's name
 * and description.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalvobex.jolimark_inkjct.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * Created on the first getInstance call, so the first context passed becomes the base for the
     * life of the process.
     */
    private static NotificationHelper instance = null;
    private Context appContext;
    private NotificationManager notificationManager;
    // Android O的channel
    private NotificationChannel channel;
    private NotificationChannel fileChannel;
    private NotificationCompat.Builder upgradeBuilder;
    /**
     * The values are milliseconds: wait 1000, vibrate 500, then pause 2000.
     */
    private long[] vibrationPattern = {1000, 500, 2000};
    /**
     * Fixed id, so each progress update replaces the same notification instead of adding a new
     * one.
     */
    private int notificationId = 10;

    private NotificationHelper(Context base) {
        super(base);
        // Keeps the application context so the builders and PendingIntents do not hold the
        // caller's own context.
        this.appContext = base.getApplicationContext();
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later a notification must name a registered channel, so the channel is
        // created before any builder is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createUpgradeChannel();
        }
        initUpgradeBuilder();
    }

    /**
     * 初始化用于升级的Notification builder.
     */
    private void initUpgradeBuilder() {
        this.upgradeBuilder = new NotificationCompat.Builder(appContext, "com.zalvobex.jolimark");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both branches set priority 0. On API 26 and later the channel importance decides,
            // and priority applies only to older versions.
            upgradeBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else {
            upgradeBuilder.setPriority(0);
        }
        // -1 is NotificationCompat.DEFAULT_ALL, which enables the default sound, vibration and
        // lights.
        upgradeBuilder.setDefaults(-1);
        upgradeBuilder.setVibrate(vibrationPattern);
        upgradeBuilder.setAutoCancel(true);
        upgradeBuilder.setOngoing(false);
        // Together with the fixed notificationId, repeated progress posts alert only the first
        // time.
        upgradeBuilder.setOnlyAlertOnce(true);
        upgradeBuilder.setCategory("alarm");
        upgradeBuilder.setContentText("升级中...");
    }

    @TargetApi(26)
    private void createUpgradeChannel() {
        channel = new NotificationChannel("com.zalvobex.jolimark", "示例应用", NotificationManager.IMPORTANCE_HIGH);
        // Configure the notification channel.
        channel.enableVibration(true);
        channel.setVibrationPattern(vibrationPattern);
        channel.setBypassDnd(true);

        channel.enableLights(false);
        channel.setLightColor(Color.BLUE);
        channel.setShowBadge(false);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setDescription("示例应用");
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Get instance.
     */
    public static NotificationHelper getInstance(Context base) {
        if (instance == null) {
            instance = new NotificationHelper(base);
        }
        return instance;
    }

    /**
     * 创建文件打印的通知
     */
    public NotificationCompat.Builder buildPrintNotification(Intent stopServiceIntent, Intent showServiceIntent, int resId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel object is built and registered once. Later calls only change the
            // description on the kept object.
            if (fileChannel == null) {
                fileChannel = new NotificationChannel("com.zalvobex.jolimark", "示例应用", NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                fileChannel.setBypassDnd(true);
                fileChannel.enableLights(false);
                fileChannel.enableVibration(false);
                fileChannel.setShowBadge(false);
                fileChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                fileChannel.setDescription("文件打印服务");
                notificationManager.createNotificationChannel(fileChannel);
            } else {
                fileChannel.setDescription("文件打印服务");
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.zalvobex.jolimark");
        // Request code 0 with an equal intent returns the same PendingIntent for repeated calls.
        // Here tapping the notification sends the stop intent and dismissing it sends the show
        // intent.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopServiceIntent, 0);
        PendingIntent showPendingIntent = PendingIntent.getActivity(appContext, 0, showServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentTitle("本地文件打印服务");
        builder.setSmallIcon(R.drawable.icon_pwd_hide);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getBaseContext().getResources(), resId));
        // 4 is DEFAULT_LIGHTS and priority 1 is PRIORITY_HIGH. Ongoing with auto-cancel off keeps
        // the notification posted until code cancels it.
        builder.setDefaults(4);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText("请不要关闭");
        builder.setPriority(1);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setContentIntent(stopPendingIntent);
        builder.setDeleteIntent(showPendingIntent);
        return builder;
    }

    /**
     * Create a notication for upgrade.
     */
    public NotificationCompat.Builder buildUpgradeNotification(Intent stopServiceIntent, int resId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (fileChannel == null) {
                fileChannel = new NotificationChannel("com.zalvobex.jolimark", "示例应用", NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                fileChannel.setBypassDnd(true);
                fileChannel.enableLights(false);
                fileChannel.enableVibration(false);
                fileChannel.setShowBadge(false);
                fileChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                fileChannel.setDescription("升级服务");
                notificationManager.createNotificationChannel(fileChannel);
            } else {
                fileChannel.setDescription("升级服务");
            }
        }

        // Unlike the print notification, this one is not ongoing, auto-cancels on tap, and has no
        // delete intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.zalvobex.jolimark");

        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopServiceIntent, 0);

        builder.setContentTitle("示例应用");
        builder.setSmallIcon(R.drawable.icon_pwd_hide);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getBaseContext().getResources(), resId));
        builder.setDefaults(4);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentText("在线升级");
        builder.setPriority(1);
        builder.setOngoing(false);
        builder.setAutoCancel(true);
        builder.setContentIntent(stopPendingIntent);
        return builder;
    }

    /**
     * Upgrade progress notification.
     */
    public void updateProgressNotification(String title, int progress, int maxProgress, PendingIntent intent) {
        // Rebuilds the shared builder if it is missing before use.
        if (upgradeBuilder == null) {
            initUpgradeBuilder();
        }
        NotificationCompat.Builder builder = upgradeBuilder;
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        // Determinate progress: for example, progress 30 with maxProgress 100 shows 30%.
        builder.setProgress(maxProgress, progress, false);
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(intent);
        // The same builder is reused, so fields set in earlier calls stay unless overwritten here.
        // Each call posts under notificationId, replacing the previous progress notification.
        notificationManager.notify(notificationId, upgradeBuilder.build());
    }

}
