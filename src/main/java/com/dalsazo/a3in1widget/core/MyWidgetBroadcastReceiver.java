/*
 * Restarts location sharing when the "AlarmIntent" broadcast arrives. It rereads
 * customizations.json and starts MyWidgetMiscService in the foreground only if sharing is still
 * enabled.
 */
package com.dalsazo.a3in1widget.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.dalsazo.a3in1widget.util.TIOWUtils;

import java.util.Map;

/**
 * Receives the alarm set by the customizations page and starts the location sharing service again
 */
public class MyWidgetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("AlarmIntent".equals(intent.getAction())) {
            Map<String, Object> customizations = TIOWUtils.readCustomizationJsonFile(context);
            // Values are compared as text, so a missing file (an empty map) or any value other
            // than "true" leaves the service unstarted.
            if ("true".equals(customizations.get("enableLocationSharing"))) {
                ContextCompat.startForegroundService(context, new Intent(context, MyWidgetMiscService.class));
            }
        }
    }
}
