// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push): the push service
// PushServiceFactory hands out. There is no push server behind it: every call answers its
// callback with success at once and keeps the state (device id, aliases).
// Test hooks: deliverMessage / deliverNotification / openNotification / removeNotification send
// the broadcast the SDK would send, which reaches the app's MessageReceiver declared in the
// manifest (push.AliCloudMessageReceiver) through MessageReceiver.onReceive.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    private String deviceId;
    private final Set<String> aliases = new LinkedHashSet<>();

    public CloudPushService() {
    }

    public synchronized void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        success(callback, deviceId);
    }

    /** Null until register has run. */
    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void addAlias(String alias, CommonCallback callback) {
        aliases.add(alias);
        success(callback, alias);
    }

    /** A null alias removes every alias of the device, as the SDK does. */
    public synchronized void removeAlias(String alias, CommonCallback callback) {
        if (alias == null) {
            aliases.clear();
        } else {
            aliases.remove(alias);
        }
        success(callback, alias);
    }

    public synchronized Set<String> getAliases() {
        return new LinkedHashSet<>(aliases);
    }

    private static void success(CommonCallback callback, String response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    /** Test hook: a pass-through message arrives (MessageReceiver.onMessage). */
    public static void deliverMessage(Context context, String messageId, String title, String content) {
        Intent intent = broadcast(context, MessageReceiver.ACTION_RECEIVE);
        intent.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_MESSAGE);
        intent.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_CONTENT, content);
        context.sendBroadcast(intent);
    }

    /** Test hook: a notification is shown (MessageReceiver.onNotification). */
    public static void deliverNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Intent intent = broadcast(context, MessageReceiver.ACTION_RECEIVE);
        intent.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION);
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_SUMMARY, summary);
        intent.putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap != null ? new HashMap<>(extraMap) : new HashMap<String, String>());
        context.sendBroadcast(intent);
    }

    /** Test hook: the user taps a notification (MessageReceiver.onNotificationOpened); extraMap is JSON. */
    public static void openNotification(Context context, String title, String summary, String extraMap) {
        Intent intent = broadcast(context, MessageReceiver.ACTION_NOTIFICATION_OPENED);
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_SUMMARY, summary);
        intent.putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap);
        context.sendBroadcast(intent);
    }

    /** Test hook: the user swipes a notification away (MessageReceiver.onNotificationRemoved). */
    public static void removeNotification(Context context, String messageId) {
        Intent intent = broadcast(context, MessageReceiver.ACTION_NOTIFICATION_REMOVED);
        intent.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, messageId);
        context.sendBroadcast(intent);
    }

    private static Intent broadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
