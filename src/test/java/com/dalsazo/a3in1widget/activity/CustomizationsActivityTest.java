/*
 * Drives the customisations screen under Robolectric: each test builds the activity, clicks views,
 * idles the main looper, and then checks texts, visibility, switch states, requested permissions
 * and started intents. Settings are seeded with saveCustomizations and read back with
 * TIOWUtils.readCustomizationJsonFile. Permissions come from grant in AppTestBase and must be in
 * place before the click that needs them. Each call to start replaces the field a, so the helpers
 * always act on the newest activity. The tests cover restoring saved values, permission gating for
 * calling and location sharing, the phone-setting dropdown, and saving, which starts or stops the
 * background service and its alarm.
 */
package com.dalsazo.a3in1widget.activity;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsazo.a3in1widget.AppTestBase;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.core.MyWidgetMiscService;
import com.dalsazo.a3in1widget.util.TIOWUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class CustomizationsActivityTest extends AppTestBase {
    /**
     * The four location-related permissions granted together so location sharing can be switched
     * on; with only the two location ones granted, the activity asks for activity recognition
     * instead.
     */
    static final String[] LOC = {ACCESS_BACKGROUND_LOCATION, ACTIVITY_RECOGNITION, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    CustomizationsActivity a;

    void start() {
        // setup runs create, start, resume and visible, so views are laid out and restored values
        // are shown before any assertion.
        a = Robolectric.buildActivity(CustomizationsActivity.class, new Intent(app, CustomizationsActivity.class)).setup().get();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as a permission request or
        // dialog, before the test reads any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String texts(int... ids) {
        StringBuilder s = new StringBuilder();
        // Each text is followed by '|', so an empty field still leaves a separator: an empty
        // contact, then "Ringer Vibrate On/Off", then "Every 5 minutes" gives "|Ringer Vibrate
        // On/Off|Every 5 minutes|".
        for (int id : ids) s.append(((TextView) a.findViewById(id)).getText()).append('|');
        return s.toString();
    }

    String visible(int... ids) {
        StringBuilder s = new StringBuilder();
        // One character per id, 'V' for VISIBLE and '-' for INVISIBLE or GONE alike; for FIELDS,
        // "V-VVV" means every field but the tracking one is shown.
        for (int id : ids) s.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
        return s.toString();
    }

    boolean checked(int id) {
        return ((Checkable) a.findViewById(id)).isChecked();
    }

    String[] lastAsked() {
        // Only the most recent request is returned; earlier requests made in the same test are not
        // seen here.
        return shadowOf(a).getLastRequestedPermission().requestedPermissions;
    }

    Intent next() {
        // Each call consumes one recorded activity start, in the order the starts happened.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The order here fixes the meaning of each character from visible(): call, tracking, sharing
     * ID, sharing buttons, navigation destination.
     */
    static final int[] FIELDS = {R.id.contactEditTextLayout, R.id.locationIDToTrackTextLayout, R.id.myLocationIDTextLayout,
            R.id.noNotificationButtonsLayout, R.id.mapsNavigationDestinationTextLayout};

    @Test
    public void savedValuesRestoredElseDefaultsAndOffSwitchFieldsHidden() {
        start();
        // With no saved settings the contact is empty and the two dropdowns show their defaults.
        assertEquals("|Ringer Vibrate On/Off|Every 5 minutes|", texts(R.id.contactEditText, R.id.phoneConfigurationDropDown, R.id.locationShareFrequencyDropDown));
        // No switch is on and the default phone setting is not navigation, so all five dependent
        // layouts are hidden.
        assertEquals("-----", visible(FIELDS));

        // Permissions are granted before the second start, so the switch checks below are made
        // with them in place.
        grant(CALL_PHONE, READ_CONTACTS);
        grant(LOC);
        saveCustomizations("widgetName", "Home", "enableCall", "true", "contactToCall", "123", "enableLocationTracking", "false",
                "locationIdsToTrack", "x", "enableLocationSharing", "true", "myLocationId", "me", "locationShareFrequency", "Every 1 hour",
                "name", "Bob", "phoneConfigurationTypeSelected", "Open Maps Navigation", "mapsNavigationDestinationAddress", "Paris");
        start();
        assertEquals("Home|123|x|me|Every 1 hour|Bob|Open Maps Navigation|Paris|", texts(R.id.widgetNameTextEdit, R.id.contactEditText,
                R.id.locationIdsToTrackTextEdit, R.id.myLocationIDEditText, R.id.locationShareFrequencyDropDown, R.id.locationIdNameTextEdit,
                R.id.phoneConfigurationDropDown, R.id.mapsNavigationDestinationTextEdit));
        // Call and sharing are on, tracking is off, and the navigation setting shows the
        // destination field, giving "V-VVV".
        assertEquals("V-VVV", visible(FIELDS));
        assertTrue(checked(R.id.enableCallSwitch) && checked(R.id.enableLocShareSwitch) && !checked(R.id.enableLocTrackSwitch));
    }

    /**
     * Answers every query, whatever its URI, projection or selection, with one row holding one
     * phone number in the Phone.NUMBER column, so a picked contact always resolves to "+1 555
     * 0100".
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER});
            c.addRow(new Object[]{"+1 555 0100"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void callSwitchNeedsPermissionsAndPickedContactFillsNumber() {
        start();
        click(R.id.enableCallSwitch);
        // Without CALL_PHONE and READ_CONTACTS the switch stays off and those two permissions are
        // requested instead.
        assertFalse(checked(R.id.enableCallSwitch));
        assertArrayEquals(new String[]{CALL_PHONE, READ_CONTACTS}, lastAsked());

        grant(CALL_PHONE, READ_CONTACTS);
        click(R.id.enableCallSwitch);
        assertEquals("V", visible(R.id.contactEditTextLayout));
        click(R.id.pickContactImage);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The pick intent asks for phone entries by MIME type rather than whole contacts.
        assertEquals(Phone.CONTENT_TYPE, pick.intent.getType());
        // The provider must be registered under the contacts authority before the result is
        // delivered, as the returned data URI points there.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("+1 555 0100|", texts(R.id.contactEditText));
    }

    @Test
    public void locationSharingGatedThenIdSharedAndSettingsButtonsOpenTheirScreens() {
        // Set before start, because the share button sends this ID as text.
        MainActivity.firebaseUniqueId[0] = "my-id";
        start();
        // Android 9 has no activity recognition permission: location alone lets sharing be switched on
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Forced to Android 9 inside try, and the finally block sets 35 for the rest of the test
        // even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            click(R.id.enableLocShareSwitch);
            assertTrue(checked(R.id.enableLocShareSwitch));
            // Switched back off so the next click starts from the off state.
            click(R.id.enableLocShareSwitch);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // At level 35, location alone is not enough: the switch stays off and only activity
        // recognition is requested.
        click(R.id.enableLocShareSwitch);
        assertFalse(checked(R.id.enableLocShareSwitch));
        assertArrayEquals(new String[]{ACTIVITY_RECOGNITION}, lastAsked());
        // Pressing OK on the explanation dialog opens this app's details screen in system
        // settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        Intent details = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app.getPackageName(), details.getAction() + " " + details.getDataString());

        grant(LOC);
        click(R.id.enableLocShareSwitch);
        // With all four permissions, switching sharing on shows the sharing ID field and the
        // notification buttons.
        assertEquals("VV", visible(R.id.myLocationIDTextLayout, R.id.noNotificationButtonsLayout));
        click(R.id.shareIDImage);
        // The started intent is a chooser; the actual send intent is wrapped in EXTRA_INTENT.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain my-id", send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.batteryOptimisationButton);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next().getAction());

        click(R.id.autoStartManagerButton);
        // With no auto-start manager screen installed, the button only shows a toast.
        assertEquals(app.getString(R.string.noAutoStartMangerFound), ShadowToast.getTextOfLatestToast());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // With both screens present, the button opens the one from the second package added.
        pm.addActivityIfNotPresent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));
        pm.addActivityIfNotPresent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
        click(R.id.autoStartManagerButton);
        assertEquals("com.letv.android.letvsafe", next().getComponent().getPackageName());
    }

    /**
     * Opens the dropdown, idles so the popup list is built, then clicks the item at position as a
     * user tap would, passing position as both the position and the id.
     */
    void choose(int position) {
        ((AutoCompleteTextView) a.findViewById(R.id.phoneConfigurationDropDown)).showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void phoneSettingDropdownActsOnThePositionPicked() {
        start();
        choose(3);
        // Position 3 is navigation, which shows the destination field; position 2 is Wifi, which
        // hides it again and asks for CHANGE_WIFI_STATE.
        assertEquals("V", visible(R.id.mapsNavigationDestinationTextLayout));
        choose(2);
        assertEquals("-", visible(R.id.mapsNavigationDestinationTextLayout));
        assertArrayEquals(new String[]{CHANGE_WIFI_STATE}, lastAsked());
        assertEquals("Wifi On/Off|", texts(R.id.phoneConfigurationDropDown));
    }

    @Test
    public void saveWritesEveryFieldAndStartsOrStopsSharing() {
        grant(LOC);
        start();
        ((TextView) a.findViewById(R.id.widgetNameTextEdit)).setText("Home");
        click(R.id.enableLocShareSwitch);
        // Only the name and the sharing switch were changed, yet all eleven fields are saved.
        click(R.id.saveButton);
        Map<String, Object> saved = TIOWUtils.readCustomizationJsonFile(app);
        assertEquals(11, saved.size());
        // Every value is stored as a string, booleans included, as "true" below shows.
        assertTrue(saved.values().stream().allMatch(v -> v instanceof String));
        assertEquals("Home true", saved.get("widgetName") + " " + saved.get("enableLocationSharing"));
        ShadowApplication sa = shadowOf(app);
        assertEquals(MyWidgetMiscService.class.getName(), sa.getNextStartedService().getComponent().getClassName());
        // The stopped-service record from this save is discarded, so the later assertNotNull
        // refers only to the second save.
        sa.getNextStoppedService();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        long inTwoHours = System.currentTimeMillis() + 2 * 3600000L;
        // With sharing on, one alarm is set about two hours ahead, give or take a minute.
        assertEquals(inTwoHours, alarms.getNextScheduledAlarm().getTriggerAtMs(), 60000);

        // A widget with id 7 is bound before OK is pressed, so the update broadcast has an id to
        // carry.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, TIOWidget.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
        // Only the most recent broadcast is checked; it must be APPWIDGET_UPDATE for id 7,
        // followed by a jump to the home screen.
        Intent update = sa.getBroadcastIntents().get(sa.getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertArrayEquals(new int[]{7}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));

        click(R.id.enableLocShareSwitch);
        click(R.id.saveButton);
        // Turning sharing off and saving writes "false", stops the service, starts none and leaves
        // no alarm scheduled.
        assertEquals("false", TIOWUtils.readCustomizationJsonFile(app).get("enableLocationSharing"));
        assertNotNull(sa.getNextStoppedService());
        assertNull(sa.peekNextStartedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
