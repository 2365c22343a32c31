package com.dalsazo.a3in1widget.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.activity.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TIOWUtils {

    private static final String NOTIFICATION_CHANNEL_ID = "TIOWidgetNotifications";


    /**
     * Path of the customizations.json file in the app's own folder on shared storage
     *
     * @param context Context
     * @return Absolute path of customizations.json
     */
    public static String getCustomizationJsonFilePath(Context context) {
        return new File(context.getExternalFilesDir(null), "customizations.json").getAbsolutePath();
    }


    /**
     * Read the user's customizations from customizations.json
     *
     * @param context Context
     * @return Customizations, an empty map when there is no file or it can't be read
     */
    public static Map<String, Object> readCustomizationJsonFile(Context context) {
        File customizationJsonFile = new File(getCustomizationJsonFilePath(context));
        if (!customizationJsonFile.exists()) {
            return new HashMap<>();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(customizationJsonFile), StandardCharsets.UTF_8)) {
            Map<String, Object> customizations = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {
            }.getType());
            return customizations != null ? customizations : new HashMap<>();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return new HashMap<>();
        }
    }


    /**
     * Write the user's customizations into customizations.json
     *
     * @param context Context
     * @param json    Customizations as JSON
     */
    public static void writeIntoCustomizationsJsonFile(Context context, String json) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getCustomizationJsonFilePath(context)), StandardCharsets.UTF_8)) {
            writer.write(json);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * The user's own location ID, which is the Firebase Installations ID
     *
     * @return Location ID, empty until Firebase has given it
     */
    public static String getMyLocationId() {
        return MainActivity.firebaseUniqueId[0];
    }


    /**
     * Vibrate the phone shortly
     *
     * @param context Context
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
    }


    /**
     * Create the app's notification channel (creating it again changes nothing)
     *
     * @param context Context
     * @return Notification channel ID
     */
    public static String createNotificationChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.notiCategory), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getString(R.string.notiDesc));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        return NOTIFICATION_CHANNEL_ID;
    }


    /**
     * Show a notification with the message
     *
     * @param context    Context
     * @param message    Message to show
     * @param autoCancel Whether the notification goes away once touched
     */
    public static void notify(Context context, String message, boolean autoCancel) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannel(context))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(autoCancel);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per distinct message
        notificationManager.notify(message.hashCode(), builder.build());
    }


    /**
     * Show a notification with the message and open the location on a map
     *
     * @param context Context
     * @param message Message to show
     * @param lat     Latitude
     * @param lng     Longitude
     */
    public static void notifyAndOpenMap(Context context, String message, String lat, String lng) {
        notify(context, message, true);
        Intent mapIntent = getWebIntent("https://maps.google.com/maps?q=" + lat + "," + lng);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start activity from outside an activity
        context.startActivity(mapIntent);
    }


    /**
     * Call the phone number
     *
     * @param context Context
     * @param number  Phone number to call
     */
    public static void call(Context context, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start activity from outside an activity
        context.startActivity(callIntent);
    }


    /**
     * Check that the server the app talks to (the DynamoDB endpoint) answers; must not run on the main thread
     *
     * @return Whether a connection to it could be opened
     */
    public static boolean isConnectedToInternet() {
        try {
            URI endpoint = URI.create(DAWSUtils.getEndpoint("ap-south-1"));
            int port = endpoint.getPort();
            if (port == -1) {
                port = "http".equals(endpoint.getScheme()) ? 80 : 443;
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(endpoint.getHost(), port), 3000);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Intent that opens the URL
     *
     * @param url URL to open
     * @return ACTION_VIEW intent
     */
    public static Intent getWebIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }


    /**
     * Remove all of the app's notifications
     *
     * @param context Context
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
