package com.dalsazo.a3in1widget.util;

import android.os.Environment;

public class TIOWConstants {

    // Where customizations.json lived before scoped storage, in a folder of its own on shared storage
    public static final String CUSTOMIZATION_JSON_OLD_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TIOWidget/customizations.json";

    // How often the location is shared; "Every 5 minutes" is the default
    public static final String[] FREQUENCIES = {"Every 1 minute", "Every 5 minutes", "Every 15 minutes", "Every 30 minutes", "Every 1 hour"};

    // Phone settings the widget's third button can toggle; the positions are relied upon by the dropdown listener
    public static final String[] PHONE_CONFIGURATION_TYPES = {"Ringer Vibrate On/Off", "Flashlight On/Off", "Wifi On/Off", "Open Maps Navigation"};

    // Phone settings only offered below API 31, appended after PHONE_CONFIGURATION_TYPES
    public static final String[] PHONE_CONFIGURATION_TYPES_PRE_13 = {"Bluetooth On/Off"};
}
