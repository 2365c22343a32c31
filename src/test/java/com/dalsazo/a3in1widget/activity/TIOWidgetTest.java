/*
 * Places the home-screen widget through Robolectric's AppWidgetManager shadow after saving
 * settings, then taps its views; their pending intents broadcast back to TIOWidget. The tests
 * check the effects: started activities, ringer mode, torch, Bluetooth, toasts, notifications and
 * the drawn icon. The third button's action and icon follow phoneConfigurationTypeSelected.
 * Settings saved after placing are read by the next tap, so a test can switch cases without
 * placing the widget again. The location tests seed a DynamoDB item and poll with await until the
 * tracking screen is started.
 */
package com.dalsazo.a3in1widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.dalsazo.a3in1widget.AppTestBase;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.core.MyWidgetMiscService;
import com.dalsazo.a3in1widget.util.DAWSUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class TIOWidgetTest extends AppTestBase {
    /**
     * Root view of the placed widget; set by place and read by every tap.
     */
    private View widget;

    /** Saves the settings and places a widget (APPWIDGET_UPDATE -> onUpdate). */
    private void place(String... settings) {
        saveCustomizations(settings);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(TIOWidget.class, R.layout.t_i_o_widget));
    }

    /** Taps a widget button: its PendingIntent sends the broadcast to TIOWidget. */
    private void tap(int id) {
        // performClick returns false when no listener is attached, so tapping a view without a
        // pending intent fails here.
        assertTrue(widget.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon() {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons compare
        // directly to R.mipmap ids.
        return shadowOf(((ImageView) widget.findViewById(R.id.thirdImageButton)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), returning the first value that is
     * neither null nor Boolean.FALSE, or null if none appears.
     */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            T value = what.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void widgetDrawnWithNameIconAndButtons() {
        place("widgetName", "Home", "phoneConfigurationTypeSelected", "Open Maps Navigation");

        assertEquals("Home", ((TextView) widget.findViewById(R.id.widgetTextView)).getText().toString());
        // The navigation setting selects the navigation icon for the third button.
        assertEquals(R.mipmap.widget_icon_navigation, icon());
        for (int id : new int[]{R.id.widgetTextView, R.id.callImageButton, R.id.locationImageButton, R.id.thirdImageButton}) {
            assertTrue(widget.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void nameTapOpensCustomizations() {
        place();
        tap(R.id.widgetTextView);

        assertEquals(CustomizationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callTapCallsSavedNumberOrNotifies() throws InterruptedException {
        place("enableCall", "true", "contactToCall", "12345");
        tap(R.id.callImageButton);
        // Without CALL_PHONE, the tap only posts a notification saying the permission is absent.
        assertTrue(notified(R.string.callingPermissionAbsent));

        grant(Manifest.permission.CALL_PHONE);
        tap(R.id.callImageButton);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345", call.getDataString());

        // Settings are rewritten without placing the widget again; the next tap reads the new
        // values.
        saveCustomizations("enableCall", "false", "contactToCall", "12345");
        tap(R.id.callImageButton);
        assertTrue(notified(R.string.callDisabled));

        // An empty contactToCall counts as having no number.
        saveCustomizations("enableCall", "true", "contactToCall", "");
        tap(R.id.callImageButton);
        assertTrue(notified(R.string.noPhoneNumAdded));
    }

    @Test
    public void ringerTapTogglesNormalAndVibrate() {
        place();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The default phone setting toggles the ringer: the first tap from normal gives vibrate
        // and a vibrate icon.
        tap(R.id.thirdImageButton);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(app.getString(R.string.vibrateOn), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.widget_icon_vibrate, icon());

        tap(R.id.thirdImageButton);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(app.getString(R.string.normalModeOn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void torchTapTogglesTorch() {
        // isTorchOn is static, so it is reset here in case an earlier test left it true.
        TIOWidget.isTorchOn = false;
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0", giving the widget a camera whose torch it can toggle.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        place("phoneConfigurationTypeSelected", "Flashlight On/Off");

        tap(R.id.thirdImageButton);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertEquals(R.mipmap.widget_icon_torch_on, icon());
        tap(R.id.thirdImageButton);
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void wifiTapOpensConnectivityPanel() {
        place("phoneConfigurationTypeSelected", "Wifi On/Off");
        tap(R.id.thirdImageButton);

        assertEquals(Settings.Panel.ACTION_INTERNET_CONNECTIVITY, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothTapTogglesAdapter() {
        place("phoneConfigurationTypeSelected", "Bluetooth On/Off");
        tap(R.id.thirdImageButton);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(app.getString(R.string.bluetoothOn), ShadowToast.getTextOfLatestToast());

        tap(R.id.thirdImageButton);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(app.getString(R.string.bluetoothOff), ShadowToast.getTextOfLatestToast());

        // When Bluetooth is not supported, a tap only shows the not-found toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        tap(R.id.thirdImageButton);
        assertEquals(app.getString(R.string.bluetoothNotFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationTapOpensDirectionsOrNotifies() throws InterruptedException {
        place("phoneConfigurationTypeSelected", "Open Maps Navigation", "mapsNavigationDestinationAddress", "1 Main St, Town");
        tap(R.id.thirdImageButton);
        // The address is URL-encoded (%20 for spaces, %2C for the comma) and dirflg=d asks for
        // driving directions.
        assertEquals("http://maps.google.com/maps?daddr=1%20Main%20St%2C%20Town&dirflg=d",
                shadowOf(app).getNextStartedActivity().getDataString());

        // With no destination address saved, the tap posts a notification instead of opening maps.
        saveCustomizations("phoneConfigurationTypeSelected", "Open Maps Navigation");
        tap(R.id.thirdImageButton);
        assertTrue(notified(R.string.noDestinationAddressFound));
    }

    @Test
    public void locateTapOpensTrackingWithEachIdsData() throws InterruptedException {
        Map<String, AttributeValue> item = new HashMap<>();
        String[] values = {"locationID", "id-a", "latitude", "12.5", "longitude", "77.25", "batteryLevel", "80", "time", "now", "name", "Ann"};
        for (int i = 0; i < values.length; i += 2) {
            item.put(values[i], new AttributeValue().withS(values[i + 1]));
        }
        // The keys from the service are Base64-decoded before use as credentials for the write.
        assertTrue(DAWSUtils.putDataIntoDynamoDBTable(new String(Base64.decode(MyWidgetMiscService.getNativeKey1(), Base64.DEFAULT)),
                new String(Base64.decode(MyWidgetMiscService.getNativeKey2(), Base64.DEFAULT)), "ap-south-1", "TIOWidget", item));
        // IDs to track are separated by newlines; the second one has no stored item.
        place("enableLocationTracking", "true", "locationIdsToTrack", "id-a\nid-unknown", "myLocationId", "me");
        tap(R.id.locationImageButton);

        // The tracking screen is started only after the lookup finishes, so the test polls for it.
        Intent tracking = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LocationTrackingActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("me", tracking.getStringExtra("fireBaseID"));
        List<Map<String, String>> data = new Gson().fromJson(tracking.getStringExtra("locationIdsData"), new TypeToken<List<Map<String, String>>>() {
        }.getType());
        assertEquals("Ann", data.get(0).get("name"));
        assertEquals("12.5", data.get(0).get("latitude"));
        // Entries follow the order of the tracked IDs: the known one carries its stored fields
        // with validId "true", the unknown one only its locId with validId "false".
        assertEquals("true", data.get(0).get("validId"));
        assertEquals("id-unknown", data.get(1).get("locId"));
        assertEquals("false", data.get(1).get("validId"));
    }

    @Test
    public void locateNotifiesTrackingOffNoIdsOrOffline() throws InterruptedException {
        place("enableLocationTracking", "false", "locationIdsToTrack", "id-a");
        tap(R.id.locationImageButton);
        assertTrue(notified(R.string.locationTrackDisabled));

        saveCustomizations("enableLocationTracking", "true", "locationIdsToTrack", "");
        tap(R.id.locationImageButton);
        assertTrue(notified(R.string.noLocationIDsToTrackFound));

        String endpoint = System.getProperty("dynamodb.endpoint");
        // Port 1 on localhost makes the lookup fail to connect, which gives the offline
        // notification; the finally block puts the endpoint back.
        System.setProperty("dynamodb.endpoint", "http://127.0.0.1:1");
        try {
            saveCustomizations("enableLocationTracking", "true", "locationIdsToTrack", "id-a");
            tap(R.id.locationImageButton);
            assertTrue(notified(R.string.offInternet));
        } finally {
            System.setProperty("dynamodb.endpoint", endpoint);
        }
    }
}
