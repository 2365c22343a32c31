package com.dalsazo.a3in1widget.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.core.MyWidgetMiscService;
import com.dalsazo.a3in1widget.util.DAWSUtils;
import com.dalsazo.a3in1widget.util.TIOWUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Implementation of App Widget functionality.
 */
@SuppressWarnings("ALL")
public class TIOWidget extends AppWidgetProvider {

    // for keeping the chosen toggle button action status (whether ON or OFF)
    static boolean isTorchOn;
    static boolean isWifiOn;
    static boolean isBluetoothOn;
    static Optional<String> fireBaseID;


    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = setupBoxes(context);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    /**
     * Set up all the boxes we can use in this widget
     *
     * @param context Context
     * @return Returns the RemoteViews containing boxes, which will be used by widget
     */
    private static RemoteViews setupBoxes(Context context) {
        // Get the relevant root layout
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.t_i_o_widget);
        Map<String, Object> customizations = TIOWUtils.readCustomizationJsonFile(context);
        // Setup the widget's name box
        setupWidgetName(context, views, customizations);
        // Setup the call image button
        setupCallImageButton(context, views);
        // Setup the location image button
        setupLocationImageButton(context, views);
        // Setup the third image button
        setupThirdImageButton(context, views, customizations);
        // Need to get the FireBase ID for the user from customization.json file so that it can be sent to LocationTrackingActivity
        fireBaseID = Optional.ofNullable(customizations.get("myLocationId")).map(Object::toString);
        return views;
    }


    /**
     * For the widget name button,we can set text and if we click the text, we set onclick action to redirect to customizations page
     * That is, whenever we want to modify user's customization like maps navigation destination, we click on the widget's name and it redirects to customizations page
     *
     * @param context        Context
     * @param views          RemoteViews object, which will be used to modify widget layout ui
     * @param customizations Widget customizations
     */
    private static void setupWidgetName(Context context, RemoteViews views, Map<String, Object> customizations) {
        if (null != customizations.get("widgetName") && !customizations.get("widgetName").toString().isEmpty()) {
            views.setTextViewText(R.id.widgetTextView, customizations.get("widgetName").toString());
        }
        Intent buttonIntent = new Intent(context, TIOWidget.class);
        buttonIntent.setAction("ActionWidgetNameTextView");
        PendingIntent widgetNamePendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widgetTextView, widgetNamePendingIntent);
    }


    /**
     * For call image button, we set the onclick on it
     *
     * @param context Context
     * @param views   RemoteViews object, which will be used to modify widget layout ui
     */
    private static void setupCallImageButton(Context context, RemoteViews views) {
        Intent buttonIntent = new Intent(context, TIOWidget.class);
        buttonIntent.setAction("ActionCallImageButton");
        PendingIntent callingButtonPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.callImageButton, callingButtonPendingIntent);
    }


    /**
     * For the image button on the third block or the right of the widget, we toggle the phone setting feature chosen by the user.
     *
     * @param context        Context
     * @param views          RemoteViews object, which will be used to modify widget layout ui
     * @param customizations Widget customizations
     */
    private static void setupThirdImageButton(Context context, RemoteViews views, Map<String, Object> customizations) {
        // Get the phone feature the user wants to toggle on/off from widget; ringer mode is the default
        String phoneSetting = (String) customizations.get("phoneConfigurationTypeSelected");
        if (null == phoneSetting || phoneSetting.isEmpty() || phoneSetting.equals("Ringer Vibrate On/Off")) {
            setupRingerImageButton(context, views);
        } else if (phoneSetting.equals("Flashlight On/Off")) {
            setUpTorchImageButton(context, views, customizations);
        } else if (phoneSetting.equals("Wifi On/Off")) {
            setUpThirdImageButtonToggle(context, views, customizations, R.mipmap.widget_icon_wifi, R.mipmap.widget_icon_wifi, isWifiOn, "ActionWifiImageButton");
        } else if (phoneSetting.equals("Bluetooth On/Off")) {
            setUpThirdImageButtonToggle(context, views, customizations, R.mipmap.widget_icon_bluetooth, R.mipmap.widget_icon_bluetooth, isBluetoothOn, "ActionBluetoothImageButton");
        } else if (phoneSetting.equals("Open Maps Navigation")) {
            setUpThirdImageButtonToggle(context, views, customizations, R.mipmap.widget_icon_navigation, R.mipmap.widget_icon_navigation, false, "ActionNavigationImageButton");
        }
    }


    /**
     * For the ring mode setting button, we can let user toggle setting between vibrate (when the device vibrates when getting a call) or default ring tune mode
     *
     * @param context Context
     * @param views   RemoteViews object, which will be used to modify widget layout ui
     */
    private static void setupRingerImageButton(Context context, RemoteViews views) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int iconID;
        if (AudioManager.RINGER_MODE_VIBRATE == Objects.requireNonNull(am).getRingerMode()) {
            iconID = R.mipmap.widget_icon_vibrate;
        } else {
            iconID = R.mipmap.widget_icon_normal;
        }
        views.setImageViewResource(R.id.thirdImageButton, iconID);

        Intent buttonIntent = new Intent(context, TIOWidget.class);
        buttonIntent.setAction("ActionRingerImageButton");

        PendingIntent ringerPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.thirdImageButton, ringerPendingIntent);
    }


    /**
     * Setup torch button on the third image button
     */
    private static void setUpTorchImageButton(Context context, RemoteViews views, Map<String, Object> customizations) {
        int iconID;
        if (isTorchOn) {
            iconID = R.mipmap.widget_icon_torch_on;
        } else {
            iconID = R.mipmap.widget_icon_torch_off;
        }

        views.setImageViewResource(R.id.thirdImageButton, iconID);

        Intent buttonIntent = new Intent(context, TIOWidget.class);
        buttonIntent.setAction("ActionTorchImageButton");

        PendingIntent torchPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.thirdImageButton, torchPendingIntent);
    }


    /**
     * Setup the location image button
     *
     * @param context Context
     * @param views   RemoteViews object, which will be used to modify widget layout ui
     */
    private static void setupLocationImageButton(Context context, RemoteViews views) {
        Intent buttonIntent = new Intent(context, TIOWidget.class);
        buttonIntent.setAction("ActionLocationTextView");
        PendingIntent locationPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.locationImageButton, locationPendingIntent);
    }


    /**
     * Styling and setting a setup that is ON or OFF style for a phone setting for the third image button and setting on click filter to the third image button for the phone setting
     *
     * @param context        Context
     * @param views          RemoteViews object, which will be used to modify widget layout ui
     * @param customizations Widget customizations
     * @param offIcon        Off icon mipmap resource
     * @param onIcon         On icon mipmap resource
     * @param onOffFlag      Whether the on icon is shown
     * @param actionFilter   Action filer for current phone setting
     */
    private static void setUpThirdImageButtonToggle(Context context, RemoteViews views, Map<String, Object> customizations,
                                                    final int offIcon, final int onIcon, boolean onOffFlag, final String actionFilter) {
        int iconID;
        if (onOffFlag) {
            iconID = onIcon;
        } else {
            iconID = offIcon;
        }

        views.setImageViewResource(R.id.thirdImageButton, iconID);

        Intent buttonIntent = new Intent(context, TIOWidget.class);
        buttonIntent.setAction(actionFilter);

        PendingIntent togglePendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.thirdImageButton, togglePendingIntent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }


    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Map<String, Object> customizations = TIOWUtils.readCustomizationJsonFile(context);

        /*
         ----------------------------------------------------------------------------------------------------------------------------------------
         ---------------- Below are the section dealing with when user clicks on our widget and what action should happen --------
         ----------------------------------------------------------------------------------------------------------------------------------------
        */

        String action = intent.getAction();

        // If widget name touch detected
        if ("ActionWidgetNameTextView".equals(action)) {
            Intent i = new Intent(context, CustomizationsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required for any intent that is launched outside the context of an activity
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

            // If call image button is pressed
        } else if ("ActionCallImageButton".equals(action)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted; So
                TIOWUtils.notify(context, context.getString(R.string.callingPermissionAbsent), true);
            } else {
                TIOWUtils.vibrate(context);
                String phoneNumber = (String) customizations.get("contactToCall");
                String callEnabled = (String) customizations.get("enableCall");

                if (null != callEnabled && callEnabled.equals("true")) {
                    if (null != phoneNumber && !phoneNumber.isEmpty()) {
                        Toast.makeText(context, context.getString(R.string.calling) + phoneNumber, Toast.LENGTH_LONG).show();
                        TIOWUtils.call(context, phoneNumber);
                    } else {
                        TIOWUtils.notify(context, context.getString(R.string.noPhoneNumAdded), true);
                    }
                } else {
                    TIOWUtils.notify(context, context.getString(R.string.callDisabled), true);
                }
            }

            // If the ringer image button is pressed
        } else if ("ActionRingerImageButton".equals(action)) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (AudioManager.RINGER_MODE_NORMAL == Objects.requireNonNull(am).getRingerMode()) {
                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                Toast.makeText(context, context.getString(R.string.vibrateOn), Toast.LENGTH_SHORT).show();
            } else if (AudioManager.RINGER_MODE_VIBRATE == Objects.requireNonNull(am).getRingerMode()) {
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                Toast.makeText(context, context.getString(R.string.normalModeOn), Toast.LENGTH_SHORT).show();
            }

            // If the torch image button is pressed
        } else if ("ActionTorchImageButton".equals(action)) {
            TIOWUtils.vibrate(context);
            isTorchOn = !isTorchOn;
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], isTorchOn);
            } catch (CameraAccessException e) {
                isTorchOn = !isTorchOn;
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // If the wifi image button is pressed
        } else if ("ActionWifiImageButton".equals(action)) {
            TIOWUtils.vibrate(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent panel = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                panel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(panel);
            } else {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                isWifiOn = wifiManager.isWifiEnabled();
                wifiManager.setWifiEnabled(!isWifiOn);
                Toast.makeText(context, isWifiOn ? context.getString(R.string.wifiOff) : context.getString(R.string.wifiOn), Toast.LENGTH_SHORT).show();
            }

            // If the bluetooth image button is pressed
        } else if ("ActionBluetoothImageButton".equals(action)) {
            TIOWUtils.vibrate(context);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == mBluetoothAdapter) {
                // Device does not support Bluetooth
                Toast.makeText(context, context.getString(R.string.bluetoothNotFound), Toast.LENGTH_SHORT).show();
            }
            else if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
                Toast.makeText(context, context.getString(R.string.bluetoothOn), Toast.LENGTH_SHORT).show();
            } else {
                mBluetoothAdapter.disable();
                Toast.makeText(context, context.getString(R.string.bluetoothOff), Toast.LENGTH_SHORT).show();
            }

            // If the location image button is pressed
        } else if ("ActionLocationTextView".equals(action)) {
            TIOWUtils.vibrate(context);
            String locationIDsToTrack = (String) customizations.get("locationIdsToTrack");
            String locationTrackingEnabled = (String) customizations.get("enableLocationTracking");
            if (locationTrackingEnabled != null && locationTrackingEnabled.equals("true")) {
                if (locationIDsToTrack != null && !locationIDsToTrack.isEmpty()) {
                    String[] locationsIDs = locationIDsToTrack.split("\n");

                    // Network calls should happen on a separate thread
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            List<Map<String, String>> locationIdsData = new ArrayList<>();
                            if (TIOWUtils.isConnectedToInternet()) {
                                TIOWUtils.notify(context, context.getString(R.string.tracking), true);
                                //loop for each locationIDsToTrack
                                for (String locID : locationsIDs) {
                                    Map<String, String> locatedIds = new HashMap<>();

                                    GetItemResult locatedData = DAWSUtils.getDataFromDynamoDBTable(new String(Base64.decode(MyWidgetMiscService.getNativeKey1(), Base64.DEFAULT)), new String(Base64.decode(MyWidgetMiscService.getNativeKey2(), Base64.DEFAULT)), "ap-south-1", "TIOWidget", "locationID", locID);
                                    // locationID itself may be invalid, then data will be null
                                    if (locatedData != null && locatedData.getItem() != null) {
                                        String latitude = locatedData.getItem().get("latitude").getS();
                                        String longitude = locatedData.getItem().get("longitude").getS();
                                        String batteryLevel = locatedData.getItem().get("batteryLevel").getS();
                                        String currentActivity = (null == locatedData.getItem().get("currentActivity") ? "Unknown" : locatedData.getItem().get("currentActivity").getS());
                                        String time = locatedData.getItem().get("time").getS();
                                        String name = locatedData.getItem().get("name").getS();
                                        String powerConnected = (null == locatedData.getItem().get("powerConnected") ? "false" : locatedData.getItem().get("powerConnected").getS());
                                        String isWIFIOn = (null == locatedData.getItem().get("isWIFIOn") ? "false" : locatedData.getItem().get("isWIFIOn").getS());
                                        String ringerMode = (null == locatedData.getItem().get("ringerMode") ? "Normal" : locatedData.getItem().get("ringerMode").getS());

                                        locatedIds.put("locId", locID);
                                        locatedIds.put("latitude", latitude);
                                        locatedIds.put("longitude", longitude);
                                        locatedIds.put("batteryLevel", batteryLevel);
                                        locatedIds.put("currentActivity", currentActivity);
                                        locatedIds.put("time", time);
                                        locatedIds.put("name", name);
                                        locatedIds.put("powerConnected", powerConnected);
                                        locatedIds.put("isWIFIOn", isWIFIOn);
                                        locatedIds.put("ringerMode", ringerMode);
                                        locatedIds.put("validId", "true");
                                    } else {
                                        locatedIds.put("validId", "false");
                                        locatedIds.put("locId", locID);
                                    }
                                    locationIdsData.add(locatedIds);
                                }
                                if (locationIdsData.size() < 0) {
                                    if (Boolean.valueOf(locationIdsData.get(0).get("validId"))) {
                                        String latitude = locationIdsData.get(0).get("latitude");
                                        String longitude = locationIdsData.get(0).get("longitude");
                                        String batteryLevel = locationIdsData.get(0).get("batteryLevel");
                                        String currentActivity = locationIdsData.get(0).get("currentActivity");
                                        String time = locationIdsData.get(0).get("time");
                                        String name = locationIdsData.get(0).get("name");

                                        if (null != latitude && null != longitude) {
                                            String toastMessage = context.getString(R.string.locationToastMessage1) + name + context.getString(R.string.locationToastMessage2) + time + "\n"
                                                    + name + context.getString(R.string.locationToastMessage3) + batteryLevel + "%\n"
                                                    + name + context.getString(R.string.locationToastMessage3) + currentActivity;
                                            TIOWUtils.notifyAndOpenMap(context, toastMessage, latitude, longitude);
                                        } else {
                                            TIOWUtils.notify(context, context.getString(R.string.cantGetLocation), true);
                                        }
                                    } else {
                                        TIOWUtils.notify(context, locationIdsData.get(0).get("locId") + context.getString(R.string.locationIDNotFound), true);
                                    }
                                } else if (locationIdsData.size() >= 1) {
                                    Intent locationTrackingIntent = new Intent(context, LocationTrackingActivity.class);
                                    locationTrackingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start activity from outside an activity
                                    locationTrackingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    locationTrackingIntent.putExtra("locationIdsData", new GsonBuilder().disableHtmlEscaping().create().toJson(locationIdsData));
                                    locationTrackingIntent.putExtra("fireBaseID", fireBaseID.orElse(""));
                                    context.startActivity(locationTrackingIntent);
                                }
                            } else {
                                TIOWUtils.notify(context, context.getString(R.string.offInternet), true);
                            }
                        }
                    });
                    thread.start();
                } else {
                    TIOWUtils.notify(context, context.getString(R.string.noLocationIDsToTrackFound), true);
                }
            } else {
                TIOWUtils.notify(context, context.getString(R.string.locationTrackDisabled), true);
            }

            // If the navigation image button is pressed
        } else if ("ActionNavigationImageButton".equals(action)) {
            TIOWUtils.vibrate(context);
            String destinationAddress = (String) customizations.get("mapsNavigationDestinationAddress");

            if (null != destinationAddress && !destinationAddress.isEmpty()) {
                Intent mapIntent = TIOWUtils.getWebIntent("http://maps.google.com/maps?daddr=" + Uri.encode(destinationAddress) + "&dirflg=d");
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start activity from outside an activity
                context.startActivity(mapIntent);
            } else {
                TIOWUtils.notify(context, context.getString(R.string.noDestinationAddressFound), true);
            }
        }

        // Refresh after every widget click
        ComponentName componentName = new ComponentName(context, TIOWidget.class);
        int[] allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        this.onUpdate(context, AppWidgetManager.getInstance(context), allWidgetIds);
    }
}
