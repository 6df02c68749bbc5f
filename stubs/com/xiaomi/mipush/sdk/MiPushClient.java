// Stand-in for the Xiaomi push SDK (not served by any registry): the client the app registers with. It answers
// the app's PushMessageReceiver as the push service does, with a "register" command result whose token it
// works out from the app's id, key and package and the device.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        String app = appId + ":" + appKey + ":" + context.getPackageName();
        ArrayList<String> arguments = new ArrayList<>();
        // The token is made on the device here; the real SDK gets it from Xiaomi's push service.
        arguments.add(UUID.nameUUIDFromBytes((app + ":" + Build.FINGERPRINT).getBytes()).toString());
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("command", "register").putStringArrayListExtra("command_arguments", arguments)
                .putExtra("result_code", 0L));
    }
}
