/*
 * Runs the settings screen for the home-screen widget. It binds the form views, restores them from
 * the customization JSON file, and on save writes them back as a flat string map. Saving also
 * restarts or stops the background service and the alarm, and the help dialog that follows pushes
 * an update broadcast to every placed widget. Order in onCreate matters: the static activity
 * reference and the listeners are set before saved values are applied, so restoring a switch runs
 * the same visibility and permission logic as a user tap. Permission prompts, the contact picker
 * and settings screens start from listeners, and their results return through
 * onRequestPermissionsResult and onActivityResult.
 */
package com.dalsazo.a3in1widget.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;

import com.github.jinatonic.confetti.CommonConfetti;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.core.MyWidgetBroadcastReceiver;
import com.dalsazo.a3in1widget.core.MyWidgetMiscService;
import com.dalsazo.a3in1widget.util.TIOWConstants;
import com.dalsazo.a3in1widget.util.TIOWUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Views are looked up once in populateFieldsObjects and kept in package-private fields. Every
 * listener and the save path read them directly, so they must be assigned before setupFields runs.
 */
public class CustomizationsActivity extends AppCompatActivity {

    /**
     * Call shortcut: the switch gates the contact field and the picker icon, and its state is
     * saved under "enableCall".
     */
    SwitchMaterial enableCallSwitch;
    TextInputEditText contactToCallEditText;
    TextInputLayout contactEditTextLayout;
    ImageView pickContactImage;

    /**
     * Location tracking: the switch only toggles whether the ids-to-track field is shown. The
     * field text is saved whatever the switch state.
     */
    SwitchMaterial enableLocTrackSwitch;
    TextInputLayout locationIdToTrackTextLayout;
    TextInputEditText locationIdsToTrackEditText;

    /**
     * Location sharing: the switch shows the own-id field, share icon, frequency, name and
     * no-notification views together. Its checked state decides whether save starts the service
     * and alarm.
     */
    SwitchMaterial enableLocShareSwitch;
    TextInputLayout myLocationIdTextLayout;
    TextInputEditText myLocationIdEditText;
    ImageView shareIDImage;

    /**
     * Phone configuration choice. The destination field below is shown only for list position 3,
     * or for a restored value of "Open Maps Navigation".
     */
    AutoCompleteTextView phoneConfigurationDropDown;
    TextInputLayout mapsNavigationDestinationTextLayout;
    TextInputEditText mapsNavigationDestinationTextEdit;

    /**
     * Sharing frequency drop-down, and the display name that is stored under the key "name".
     */
    TextInputLayout frequencyTextLayout;
    AutoCompleteTextView shareLocationFrequencyDropDown;
    TextInputLayout locationNameTextLayout;
    TextInputEditText locationNameTextEdit;

    /**
     * The two no-notification views are shown and hidden together with the sharing switch.
     */
    TextInputEditText widgetNameEditText;
    TextView noNotificationTextView;
    LinearLayout noNotificationsButtonsLayout;

    /**
     * Progress dialog shown while saving. A new one is created on each save click.
     */
    ProgressDialog dialog;

    private InterstitialAd mInterstitialAd;

    /**
     * customizationsActivityStatic must be set before any listener requests permissions.
     * populateFieldsObjects must fill the fields before setupFields attaches to them. Listeners
     * must exist before fillFieldsWithDefaultOrSavedValues calls setChecked, so that restored
     * switches trigger their visibility and permission logic.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customizations);
        customizationsActivityStatic = this;
        setupActionBar();

        populateFieldsObjects();
        setupFields(getApplicationContext());
        fillFieldsWithDefaultOrSavedValues(getApplicationContext());
        // Ads come last and depend only on the banner view and the premium preference.
        setupAds();
    }

    /**
     * Shows the up arrow, which onOptionsItemSelected handles, and paints the bar in the toolbar
     * colour.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorToolbar)));
        }
    }

    /**
     * Binds every form view once. All later methods read these fields and assume the layout
     * contains each id.
     */
    private void populateFieldsObjects() {
        widgetNameEditText = findViewById(R.id.widgetNameTextEdit);

        enableCallSwitch = findViewById(R.id.enableCallSwitch);
        contactToCallEditText = findViewById(R.id.contactEditText);
        contactEditTextLayout = findViewById(R.id.contactEditTextLayout);
        pickContactImage = findViewById(R.id.pickContactImage);

        enableLocTrackSwitch = findViewById(R.id.enableLocTrackSwitch);
        locationIdToTrackTextLayout = findViewById(R.id.locationIDToTrackTextLayout);
        locationIdsToTrackEditText = findViewById(R.id.locationIdsToTrackTextEdit);

        enableLocShareSwitch = findViewById(R.id.enableLocShareSwitch);
        myLocationIdTextLayout = findViewById(R.id.myLocationIDTextLayout);
        myLocationIdEditText = findViewById(R.id.myLocationIDEditText);
        shareIDImage = findViewById(R.id.shareIDImage);

        frequencyTextLayout = findViewById(R.id.frequencyTextLayout);
        shareLocationFrequencyDropDown = findViewById(R.id.locationShareFrequencyDropDown);
        locationNameTextLayout = findViewById(R.id.locationIdNameTextLayout);
        locationNameTextEdit = findViewById(R.id.locationIdNameTextEdit);
        noNotificationTextView = findViewById(R.id.noNotificationText);
        noNotificationsButtonsLayout = findViewById(R.id.noNotificationButtonsLayout);

        phoneConfigurationDropDown = findViewById(R.id.phoneConfigurationDropDown);
        mapsNavigationDestinationTextLayout = findViewById(R.id.mapsNavigationDestinationTextLayout);
        mapsNavigationDestinationTextEdit = findViewById(R.id.mapsNavigationDestinationTextEdit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves exactly like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches listeners and adapters only; field values are filled afterwards. This way the
     * adapters exist before restored drop-down text is set.
     */
    private void setupFields(Context context) {
        setupSwitches(context);
        setupPickContactsButton();
        setupShareButton();
        setupDropDowns();
        setupNoNotificationsButtons();
        setupSaveButton();
    }

    private void setupSwitches(Context context) {
        enableCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton widget, boolean checked) {
                // Calling and contact reading must both be granted. If either is missing, both are
                // requested with code 2 and the switch is forced back off, so the user must toggle
                // it again after granting.
                if ((ContextCompat.checkSelfPermission(widget.getContext(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(widget.getContext(), Manifest.permission.READ_CONTACTS)
                                != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(CustomizationsActivity.customizationsActivityStatic, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS}, 2);
                    // Setting false here re-enters this listener only when the switch was on.
                    // Turning off a switch that is already off fires no callback.
                    enableCallSwitch.setChecked(false);
                } else {
                    // With both permissions held, the contact field and picker follow the switch
                    // state, including when it is turned off.
                    contactEditTextLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
                    pickContactImage.setVisibility(checked ? View.VISIBLE : View.GONE);
                }
            }
        });

        enableLocTrackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton widget, boolean checked) {
                // Showing the tracking field needs no permission.
                locationIdToTrackTextLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        enableLocShareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton widget, boolean checked) {
                // Background location and activity recognition are only part of the check from
                // API 29. Lower versions have neither permission.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(widget.getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) ||
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(widget.getContext(), Manifest.permission.ACTIVITY_RECOGNITION)
                                != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(widget.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(widget.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED)) {
                    // The switch is reverted before any prompt, so it stays on only when every
                    // needed permission is already granted.
                    enableLocShareSwitch.setChecked(false);

                    // From API 29 two paths run here: a missing background location opens the
                    // disclosure dialog, and a missing activity recognition is requested at
                    // runtime with code 1. Below API 29, fine and coarse location are requested
                    // directly with code 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ContextCompat.checkSelfPermission(widget.getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            openLocationAccessDisclosurePopup();
                        }
                        if (ContextCompat.checkSelfPermission(widget.getContext(), Manifest.permission.ACTIVITY_RECOGNITION)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CustomizationsActivity.customizationsActivityStatic, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 1);
                        }
                    } else {
                        ActivityCompat.requestPermissions(CustomizationsActivity.customizationsActivityStatic, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                } else {
                    // All sharing-related views share one visibility, so the section appears or
                    // disappears as a block.
                    myLocationIdTextLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
                    shareIDImage.setVisibility(checked ? View.VISIBLE : View.GONE);
                    frequencyTextLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
                    locationNameTextLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
                    noNotificationTextView.setVisibility(checked ? View.VISIBLE : View.GONE);
                    noNotificationsButtonsLayout.setVisibility(checked ? View.VISIBLE : View.GONE);

                    // Each time the switch changes while permissions are held, the own-id field is
                    // refilled from the saved file. It falls back to TIOWUtils.getMyLocationId()
                    // when no id was saved, replacing whatever was typed.
                    Map<String, Object> customizationJsonFileMap = TIOWUtils.readCustomizationJsonFile(context);
                    myLocationIdEditText.setText(customizationJsonFileMap.get("myLocationId") != null ?
                            (String) customizationJsonFileMap.get("myLocationId") : TIOWUtils.getMyLocationId());
                }
            }
        });
    }

    /**
     * Shows a rounded dialog about location access. OK closes it and opens this app's system
     * details page, where the user can change its permissions; Cancel only closes it. Neither
     * button turns the sharing switch back on.
     */
    private void openLocationAccessDisclosurePopup() {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        // Inflated against the content root for layout params but not attached; the dialog
        // attaches it through setView.
        View dialogView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_location_access_disclosure, viewGroup, false);

        AlertDialog builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
                .setView(dialogView)
                .create();

        // The window exists once create() has run, so the slide animation and dim flag are set
        // before show().
        Objects.requireNonNull(builder.getWindow()).getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        builder.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Button b = dialogView.findViewById(R.id.okButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();

                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI selects which app's details page opens.
                i.setData(Uri.parse("package:com.dalsazo.a3in1widget"));
                startActivity(i);
            }
        });

        b = dialogView.findViewById(R.id.cancelButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });


        builder.show();
    }

    /**
     * Request code that lets onActivityResult recognise the contact-picker result.
     */
    static int CONTACT_PICK_REQUEST_CODE = 1234;

    private void setupPickContactsButton() {
        pickContactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // setType clears the contacts URI set in the constructor, so the pick is resolved
                // by the phone content type alone. The picker then returns a phone-number data
                // row.
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(i, CONTACT_PICK_REQUEST_CODE);
            }
        });
    }

    /**
     * Acts only on a successful contact pick. The returned row URI is queried for all columns, and
     * the first row's number is copied into the contact field. A cancelled pick leaves the field
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACT_PICK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri contactData = data.getData();
                CursorLoader loader = new CursorLoader(CustomizationsActivity.this, Objects.requireNonNull(contactData), null, null, null, null);
                // loadInBackground is called directly, so the query runs synchronously on the
                // calling thread.
                Cursor c = loader.loadInBackground();

                if (Objects.requireNonNull(c).moveToFirst()) {
                    TextInputEditText contactEditText = findViewById(R.id.contactEditText);

                    // getColumnIndex gives -1 for an absent column. A phone data row carries
                    // NUMBER, which is why the picker is restricted to the phone type.
                    String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // A null number leaves any existing text in place.
                    if (phoneNumber != null) {
                        contactEditText.setText(phoneNumber);
                    }
                }
                // The cursor is closed whether or not a row was found.
                c.close();
            }
        }
    }

    /**
     * Shares the current own-id text as plain text through the system chooser.
     */
    private void setupShareButton() {
        ImageView i = findViewById(R.id.shareIDImage);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLocationIdShareMessage returns the id unchanged, so the shared text is
                // exactly the field contents.
                String shareText = getLocationIdShareMessage(myLocationIdEditText.getText().toString());

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                v.getContext().startActivity(Intent.createChooser(sendIntent, v.getContext().getString(R.string.shareTitle)));
            }
        });
    }

    /**
     * Both drop-downs are selection-only. TYPE_NULL and a hidden cursor keep the keyboard away, so
     * values come only from the adapters.
     */
    private void setupDropDowns() {
        ArrayAdapter<String> freqArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_simple_spinner_dropdown_item, TIOWConstants.FREQUENCIES);
        shareLocationFrequencyDropDown.setAdapter(freqArrayAdapter);
        shareLocationFrequencyDropDown.setTextColor(getColor(R.color.colorPrimary));
        shareLocationFrequencyDropDown.setCursorVisible(false);
        shareLocationFrequencyDropDown.setInputType(InputType.TYPE_NULL);

        String[] phoneConfigurations = TIOWConstants.PHONE_CONFIGURATION_TYPES;
        // Before API 31 the extra configuration types are appended after the base list. Base
        // entries keep the same index on every version, and appended entries start at the base
        // list's length.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            phoneConfigurations = Stream.concat(Arrays.stream(phoneConfigurations), Arrays.stream(TIOWConstants.PHONE_CONFIGURATION_TYPES_PRE_13)).toArray(String[]::new);
        }
        ArrayAdapter<String> phoneConfigurationsArrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.my_simple_spinner_dropdown_item, phoneConfigurations);
        phoneConfigurationDropDown.setAdapter(phoneConfigurationsArrayAdapter);
        phoneConfigurationDropDown.setTextColor(getColor(R.color.colorPrimary));
        phoneConfigurationDropDown.setCursorVisible(false);
        phoneConfigurationDropDown.setInputType(InputType.TYPE_NULL);
        phoneConfigurationDropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mapsNavigationDestinationTextLayout.setVisibility(View.GONE);
                if (position == 2) {
                    if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.CHANGE_WIFI_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // The choice stays selected whatever the user answers to the prompt.
                        ActivityCompat.requestPermissions(CustomizationsActivity.customizationsActivityStatic, new String[]{Manifest.permission.CHANGE_WIFI_STATE}, 1);
                    }
                } else if (position == 3) {
                    mapsNavigationDestinationTextLayout.setVisibility(View.VISIBLE);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    if (position == 4) {
                        if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.BLUETOOTH)
                                != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.BLUETOOTH_ADMIN)
                                        != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CustomizationsActivity.customizationsActivityStatic, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, 1);
                        }
                    }
                }
            }
        });

        // Starts hidden; fillFieldsWithDefaultOrSavedValues shows it again for a restored maps
        // choice.
        mapsNavigationDestinationTextLayout.setVisibility(View.GONE);
    }

    /**
     * Both buttons sit in the no-notifications section that the sharing switch shows.
     */
    private void setupNoNotificationsButtons() {
        setupBatteryOptimisationButton();
        setupAutoStartManagerSettingsButton();
    }

    private void setupBatteryOptimisationButton() {
        Button b = findViewById(R.id.batteryOptimisationButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system list of battery-optimisation exemptions.
                startActivity(new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            }
        });
    }

    /**
     * Tries a fixed list of device-specific startup-manager screens in order and opens the first
     * one that resolves. If none resolves, or a lookup or launch throws, a toast says no manager
     * was found.
     */
    private void setupAutoStartManagerSettingsButton() {
        Button b = findViewById(R.id.autoStartManagerButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent[] intents = new Intent[]{
                            new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                                    "com.miui.permcenter.autostart.AutoStartManagementActivity")),
                            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe",
                                    "com.letv.android.letvsafe.AutobootManageActivity")),
                            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")),
                            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.optimize.process.ProtectActivity")),
                            new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                                    "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")),
                            new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                                    "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
                            new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                                    "com.coloros.safecenter.startupapp.StartupAppListActivity")),
                            new Intent().setComponent(new ComponentName("com.iqoo.secure",
                                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
                            new Intent().setComponent(new ComponentName("com.iqoo.secure",
                                    "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")),
                            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager",
                                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
                            new Intent().setComponent(new ComponentName("com.samsung.android.lool",
                                    "com.samsung.android.sm.ui.battery.BatteryActivity")),
                            new Intent().setComponent(new ComponentName("com.htc.pitroad",
                                    "com.htc.pitroad.landingpage.activity.LandingPageActivity")),
                            new Intent().setComponent(new ComponentName("com.asus.mobilemanager",
                                    "com.asus.mobilemanager.MainActivity")),
                            new Intent().setComponent(new ComponentName("com.transsion.phonemanager",
                                    "com.itel.autobootmanager.activity.AutoBootMgrActivity"))
                    };

                    for (int i = 0; i < intents.length; i++) {
                        Intent intent = intents[i];
                        // resolveActivity returns null when that component is not installed, so
                        // only screens present on this device are launched. The first hit wins,
                        // and the return skips the toast.
                        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            startActivity(intent);
                            return;
                        }
                    }
                } catch (Exception e) {
                    // The exception is printed and reported to Crashlytics, then control falls
                    // through to the toast.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                Toast.makeText(v.getContext(), v.getContext().getString(R.string.noAutoStartMangerFound), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * On save it vibrates first. Below API 29 it stops with a toast unless both storage
     * permissions are held. Otherwise it shows a progress dialog, writes the settings, opens the
     * add-widget help and closes the progress dialog.
     */
    private void setupSaveButton() {
        Button b = findViewById(R.id.saveButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TIOWUtils.vibrate(v.getContext());

                // From API 29 the storage check is skipped entirely.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && ((ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED))) {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.storagePermissionAbsent), Toast.LENGTH_LONG).show();
                } else {
                    dialog = new ProgressDialog(v.getContext(), R.style.MyProgressDialogTheme);
                    dialog.setMessage(v.getContext().getString(R.string.savingCustomizations));
                    dialog.setIndeterminate(true);
                    Objects.requireNonNull(dialog.getWindow()).addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();

                    // Saving runs synchronously, so the help dialog opens only after the file,
                    // service and alarm changes are done.
                    saveCurrentValuesToCustomizationJson(v.getContext());

                    openHowToAddWidgetHelp();

                    // The progress dialog is cancelled as soon as the help dialog is shown, not
                    // when the help dialog is dismissed.
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * One-shot burst of red, yellow and green confetti over the given container.
     */
    private void showConfetti(ViewGroup viewGroup) {
        CommonConfetti.rainingConfetti(viewGroup, new int[]{Color.RED, Color.YELLOW, Color.GREEN})
                .oneShot();
    }

    /**
     * Celebrates the save and explains how to add the widget. Its OK button refreshes placed
     * widgets and goes to the home screen.
     */
    private void openHowToAddWidgetHelp() {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.dialog_add_widget_help, viewGroup, false);

        showConfetti(viewGroup);

        AlertDialog builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
                .setView(dialogView)
                .create();

        Objects.requireNonNull(builder.getWindow()).getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        builder.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Button b = dialogView.findViewById(R.id.OkButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();

                // Explicit update broadcast to the TIOWidget provider, carrying every id it has
                // placed so each instance redraws with the new settings. With none placed, the id
                // array is empty.
                Intent intent = new Intent(v.getContext(), TIOWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        AppWidgetManager.getInstance(CustomizationsActivity.this.getApplication())
                                .getAppWidgetIds(new ComponentName(CustomizationsActivity.this.getApplication(), TIOWidget.class)));
                sendBroadcast(intent);

                // Sends the user to the launcher, where the widget can be added. NEW_TASK starts
                // home in its own task.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
        });

        builder.show();
    }

    /**
     * The share text is the id exactly as typed, with no prefix or formatting.
     */
    private String getLocationIdShareMessage(String myLocationId) {
        return myLocationId;
    }

    /**
     * Collects every field as a string, whatever the switch states, into an insertion-ordered map
     * so the JSON keeps this key order. Booleans are stored as "true" or "false", which
     * fillFieldsWithDefaultOrSavedValues reads back as booleans. Service and alarm changes happen
     * before the file is written.
     */
    private void saveCurrentValuesToCustomizationJson(Context context) {
        Map<String, String> customizationsDataJsonMap = new LinkedHashMap<>();

        // requireNonNull throws if a field has no Editable. Only the destination field falls back
        // to empty text.
        customizationsDataJsonMap.put("widgetName", Objects.requireNonNull(widgetNameEditText.getText()).toString());

        customizationsDataJsonMap.put("enableCall", String.valueOf(enableCallSwitch.isChecked()));
        customizationsDataJsonMap.put("contactToCall", Objects.requireNonNull(contactToCallEditText.getText()).toString());

        customizationsDataJsonMap.put("enableLocationTracking", String.valueOf(enableLocTrackSwitch.isChecked()));
        customizationsDataJsonMap.put("locationIdsToTrack", Objects.requireNonNull(locationIdsToTrackEditText.getText()).toString());

        customizationsDataJsonMap.put("enableLocationSharing", String.valueOf(enableLocShareSwitch.isChecked()));
        customizationsDataJsonMap.put("myLocationId", Objects.requireNonNull(myLocationIdEditText.getText()).toString());
        customizationsDataJsonMap.put("locationShareFrequency", Objects.requireNonNull(shareLocationFrequencyDropDown.getText()).toString());
        customizationsDataJsonMap.put("name", Objects.requireNonNull(locationNameTextEdit.getText()).toString());

        customizationsDataJsonMap.put("phoneConfigurationTypeSelected", Objects.requireNonNull(phoneConfigurationDropDown.getText()).toString());
        customizationsDataJsonMap.put("mapsNavigationDestinationAddress", (mapsNavigationDestinationTextEdit.getText() != null ?
                mapsNavigationDestinationTextEdit.getText() : "").toString());

        // With sharing on, the service is stopped before being started, so a running instance is
        // destroyed and created again, and the alarm is re-armed. With sharing off, both are
        // stopped.
        if (enableLocShareSwitch.isChecked()) {
            stopService();
            startService();
            createAlarm();
        } else {
            stopService();
            stopAlarm();
        }

        // disableHtmlEscaping keeps characters such as <, >, & and = literal in the saved JSON
        // instead of writing unicode escapes.
        Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
        String jsonMapData = GSON.toJson(customizationsDataJsonMap);
        // The full JSON goes into the Crashlytics log, so later crash reports carry the saved
        // settings.
        FirebaseCrashlytics.getInstance().log("Customization JSON - " + jsonMapData);

        TIOWUtils.writeIntoCustomizationsJsonFile(context, jsonMapData);
    }

    /**
     * Builds a PendingIntent with the same receiver, action and request code 0 as createAlarm, so
     * it matches the registered one. FLAG_CANCEL_CURRENT voids the earlier token, and AlarmManager
     * then cancels by intent equality.
     */
    private void stopAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, MyWidgetBroadcastReceiver.class);
        i.setAction("AlarmIntent");

        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        pi.cancel();
        am.cancel(pi);
    }

    /**
     * Schedules a single exact alarm that fires even in Doze. The offset is 120000 * 60 =
     * 7,200,000 ms, which is two hours from now. FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent with the same action and code, and FLAG_MUTABLE states the mutability that API 31 and
     * later require.
     */
    private void createAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, MyWidgetBroadcastReceiver.class);
        i.setAction("AlarmIntent");

        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        // RTC_WAKEUP uses wall-clock time, which matches System.currentTimeMillis(), and wakes the
        // device.
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 120000 * 60, pi);
    }

    /**
     * Both helpers build an explicit intent for the service on the application context. They
     * overload the platform startService and stopService names with no-argument versions.
     */
    private void startService() {
        Intent serviceIntent = new Intent(this.getApplicationContext(), MyWidgetMiscService.class);
        startService(serviceIntent);
    }

    private void stopService() {
        Intent serviceIntent = new Intent(this.getApplicationContext(), MyWidgetMiscService.class);
        stopService(serviceIntent);
    }

    /**
     * Most recently created instance. Listeners pass it as the activity for permission requests,
     * so onCreate sets it before any listener is attached.
     */
    static CustomizationsActivity customizationsActivityStatic;

    /**
     * An empty map from the file means nothing was saved yet, so only defaults apply. Setting a
     * switch to true runs its listener, which may reveal its section or revert the switch if
     * permissions are missing. Setting false on a switch already off runs nothing, hence the
     * explicit hiding below.
     */
    private void fillFieldsWithDefaultOrSavedValues(Context context) {
        Map<String, Object> customizationJsonFileMap = TIOWUtils.readCustomizationJsonFile(context);

        if (!customizationJsonFileMap.isEmpty()) {
            widgetNameEditText.setText(customizationJsonFileMap.get("widgetName") != null ?
                    (String) customizationJsonFileMap.get("widgetName") : "");

            // A missing key yields null, and Boolean.valueOf and parseBoolean both turn null into
            // false.
            enableCallSwitch.setChecked(Boolean.valueOf((String) customizationJsonFileMap.get("enableCall")));
            contactToCallEditText.setText(customizationJsonFileMap.get("contactToCall") != null ?
                    (String) customizationJsonFileMap.get("contactToCall") : "");

            enableLocTrackSwitch.setChecked(Boolean.parseBoolean((String) customizationJsonFileMap.get("enableLocationTracking")));
            locationIdsToTrackEditText.setText(customizationJsonFileMap.get("locationIdsToTrack") != null ?
                    (String) customizationJsonFileMap.get("locationIdsToTrack") : "");

            enableLocShareSwitch.setChecked(Boolean.parseBoolean((String) customizationJsonFileMap.get("enableLocationSharing")));
            myLocationIdEditText.setText(customizationJsonFileMap.get("myLocationId") != null ?
                    (String) customizationJsonFileMap.get("myLocationId") : TIOWUtils.getMyLocationId());
            // An absent frequency falls back to "Every 5 minutes". Passing false to setText keeps
            // the drop-down from filtering its list on the restored text.
            shareLocationFrequencyDropDown.setText(customizationJsonFileMap.get("locationShareFrequency") != null ?
                    (String) customizationJsonFileMap.get("locationShareFrequency") : "Every 5 minutes", false);
            locationNameTextEdit.setText(customizationJsonFileMap.get("name") != null ?
                    (String) customizationJsonFileMap.get("name") : "");

            // An absent phone configuration falls back to "Ringer Vibrate On/Off".
            phoneConfigurationDropDown.setText(customizationJsonFileMap.get("phoneConfigurationTypeSelected") != null ?
                    (String) customizationJsonFileMap.get("phoneConfigurationTypeSelected") : "Ringer Vibrate On/Off", false);
            mapsNavigationDestinationTextEdit.setText(customizationJsonFileMap.get("mapsNavigationDestinationAddress") != null ?
                    (String) customizationJsonFileMap.get("mapsNavigationDestinationAddress") : "");
        } else {
            enableCallSwitch.setChecked(false);

            enableLocTrackSwitch.setChecked(false);

            enableLocShareSwitch.setChecked(false);

            phoneConfigurationDropDown.setText("Ringer Vibrate On/Off", false);
        }

        // These blocks hide each section whose switch ended off. They cover the case where the
        // switch was already off and no listener ran.
        if (!enableCallSwitch.isChecked()) {
            contactEditTextLayout.setVisibility(View.GONE);
            pickContactImage.setVisibility(View.GONE);
        }

        if (!enableLocTrackSwitch.isChecked()) {
            locationIdToTrackTextLayout.setVisibility(View.GONE);
        }

        if (!enableLocShareSwitch.isChecked()) {
            myLocationIdTextLayout.setVisibility(View.GONE);
            // While sharing is off, the id field is reset to TIOWUtils.getMyLocationId() and the
            // frequency to its default, overwriting saved values in the form. The file changes
            // only on the next save.
            myLocationIdEditText.setText(TIOWUtils.getMyLocationId());
            shareIDImage.setVisibility(View.GONE);
            frequencyTextLayout.setVisibility(View.GONE);
            locationNameTextLayout.setVisibility(View.GONE);
            noNotificationTextView.setVisibility(View.GONE);
            noNotificationsButtonsLayout.setVisibility(View.GONE);
            shareLocationFrequencyDropDown.setText("Every 5 minutes", false);
        }

        // The maps destination field is revealed by matching the restored text, because no item
        // click happens on load.
        if (phoneConfigurationDropDown.getText().toString().equals("Open Maps Navigation")) {
            mapsNavigationDestinationTextLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only for request code 3 with a granted first permission. In that case it turns the
     * sharing switch on, which reruns the switch's listener and its full permission check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case (3): {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableLocShareSwitch.setChecked(true);
                }
            }
        }
    }

    private void setupAds() {
        // Only users without the premium flag initialise the ads SDK and load the banner; premium
        // users never touch it.
        SharedPreferences spf = this.getSharedPreferences("com.dalsazo.a3in1widget.prefs", MODE_PRIVATE);
        AdView mAdView = findViewById(R.id.settingsBannerAdView);

        if (!spf.getBoolean("IS_PREMIUM_USER", false)) {
            // The initialisation callback is empty, and the banner request is issued right after
            // without waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            // Premium users get no banner space at all.
            mAdView.setVisibility(View.GONE);
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.show(CustomizationsActivity.this);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }


}
