/*
 * Runs a foreground service that keeps an ongoing, low-importance notification with a custom
 * layout whose text opens SplashActivity when tapped. Each onStartCommand rebuilds the
 * notification, posts it under id 1000 and promotes the service to the foreground with it. A
 * service launched through startForegroundService, as WorkerMnr launches it, must do this soon
 * after starting. LocalBinder hands the service object to clients bound in the same process.
 */
package pixel.art.paint.color.by.number.draw;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;

public class MyNotification extends Service {

    private IBinder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("WorkManager", "MyNotifications onStartCommand");
        showNotificationBar(this);
        // The default return of Service.onStartCommand is START_STICKY, so the system may restart
        // the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    // native状态栏，类似于微信，保持一个提示，点击后进入程序
    public void showNotificationBar(Context context) {
        Log.e("WorkManager", "MyNotifications createBar");
        // 自定义view
        RemoteViews view = new RemoteViews(this.getPackageName(), R.layout.layout_notification_bar);
        view.setOnClickPendingIntent(R.id.bar_txt, createPendingIntent(MyNotification.this, HomeActivity.class.getName(), 10));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notification_bar")
                .setSmallIcon(R.drawable.noti_icon)
                .setOngoing(true)
                .setCustomContentView(view)
                .setContent(view);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; re-creating one with the same id does not add a second
        // channel, so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notification_bar", "MyNotificationBar", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        // notify and startForeground share id 1000, so they show one notification, not two.
        notificationManager.notify(1000, builder.build());
        startForeground(1000, builder.build());
    }

    public class LocalBinder extends Binder {
        public MyNotification getService() {
            return MyNotification.this;
        }
    }

    /**
     * From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
     * FLAG_UPDATE_CURRENT makes a repeat call with the same request code reuse the existing intent
     * with updated extras.
     */
    public static PendingIntent createPendingIntent(Context context, String targetClassName, int requestCode) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, intentFlag);
    }
}
