/*
 * Started service that parses the push JSON in the UmengMsg extra into a MessageBean, posts it
 * wrapped in a PushBean to the default EventBus, and shows a notification that opens
 * MessageDetailActivity. Each start is handled and then stopped at once. A missing extra or bad
 * JSON ends the start without any event or notification. A static counter gives each notification
 * its own id and pending-intent request code.
 */
package com.dorridex.shopping.function.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.set.MessageDetailActivity;
import com.dorridex.shopping.bean.MessageBean;
import com.dorridex.shopping.bean.PushBean;
import com.dorridex.shopping.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

/**
 * 收到推送消息（extra "UmengMsg"，消息的 JSON）：以 PushBean 发到 EventBus，并显示通知，点击打开消息详情
 */
public class MyNotificationService extends Service {

    private static final String CHANNEL_ID = "push";
    /**
     * Process-wide counter that starts again at 0 when the process restarts; it serves as both the
     * notification id and the PendingIntent request code.
     */
    private static int notificationId = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String msg = intent == null ? null : intent.getStringExtra("UmengMsg");
        LogUtil.getInstance().log("test", "MyNotificationService--" + msg);
        MessageBean messageBean = null;
        try {
            // Gson returns null for a null or empty string, so a missing extra ends in the same
            // silent stop as bad JSON.
            messageBean = new Gson().fromJson(msg, MessageBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (messageBean != null) {
            PushBean pushBean = new PushBean();
            pushBean.setMessageBean(messageBean);
            EventBus.getDefault().post(pushBean);
            showNotification(messageBean);
        }
        // stopSelf(startId) stops the service only if no later start has arrived, so overlapping
        // pushes are all handled.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(MessageBean bean) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it unchanged, so this can run for
            // every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.push_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = MessageDetailActivity.getStartIntent(this, bean);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A distinct request code per notification keeps FLAG_UPDATE_CURRENT from replacing the
        // extras in earlier notifications' intents, so each notification opens its own message.
        notificationId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(bean.getTitle())
                .setContentText(Html.fromHtml("" + bean.getContent()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
