package com.dalsazo.a3in1widget;

public final class R {
    private R() {}

    public static final class anim {
        public static int item_animation_fall_down = 0x7f010023;
        public static int layout_animation_fall_down = 0x7f010024;

        private anim() {}
    }


    public static final class color {
        public static int colorAccent = 0x7f060036;
        public static int colorPrimary = 0x7f060037;
        public static int colorPrimaryDark = 0x7f060038;
        public static int colorToolbar = 0x7f060039;
        public static int mtrl_textinput_default_box_stroke_color = 0x7f0602fb;
        public static int myBackgroundColor = 0x7f060300;
        public static int myBlack = 0x7f060301;
        public static int myBlue = 0x7f060302;
        public static int myButtonLabelColor = 0x7f060303;
        public static int myForegroundColor = 0x7f060304;
        public static int myGrey = 0x7f060305;
        public static int myOffWhite = 0x7f060306;
        public static int myTextLabelColor = 0x7f060307;
        public static int myTextViewTextColor = 0x7f060308;
        public static int myTitleColor = 0x7f060309;
        public static int myWhite = 0x7f06030a;
        public static int myYellow = 0x7f06030b;

        private color() {}
    }


    public static final class dimen {
        public static int box_inset_layout_padding = 0x7f070053;
        public static int button_height = 0x7f070056;
        public static int inner_frame_layout_padding = 0x7f0700ac;
        public static int widget_margin = 0x7f07032f;

        private dimen() {}
    }


    public static final class drawable {
        public static int example_appwidget_preview = 0x7f0800d7;
        public static int ic_launcher_background = 0x7f0800df;
        public static int ic_launcher_foreground = 0x7f0800e0;
        public static int rounded_button = 0x7f080131;
        public static int shape = 0x7f080132;
        public static int widget_icon = 0x7f080136;
        public static int widget_preview = 0x7f080137;

        private drawable() {}
    }


    public static final class id {
        public static int OkButton = 0x7f0a0007;
        public static int autoStartManagerButton = 0x7f0a005b;
        public static int batteryOptimisationButton = 0x7f0a005e;
        public static int buyButton = 0x7f0a006f;
        public static int callImageButton = 0x7f0a0071;
        public static int cancelButton = 0x7f0a0073;
        public static int contactEditText = 0x7f0a008b;
        public static int contactEditTextLayout = 0x7f0a008c;
        public static int enableCallSwitch = 0x7f0a00c0;
        public static int enableLocShareSwitch = 0x7f0a00c1;
        public static int enableLocTrackSwitch = 0x7f0a00c2;
        public static int frequencyTextLayout = 0x7f0a00d9;
        public static int letsStartButton = 0x7f0a0102;
        public static int locIdBattery = 0x7f0a0109;
        public static int locIdCardLinearLayout = 0x7f0a010a;
        public static int locIdCurrentActivity = 0x7f0a010b;
        public static int locIdNameTextView = 0x7f0a010c;
        public static int locIdRingerState = 0x7f0a010d;
        public static int locIdTextView = 0x7f0a010e;
        public static int locIdTimeTextView = 0x7f0a010f;
        public static int locIdWIFI = 0x7f0a0110;
        public static int locIdsRecyclerView = 0x7f0a0111;
        public static int locationIDToTrackTextLayout = 0x7f0a0112;
        public static int locationIdNameTextEdit = 0x7f0a0113;
        public static int locationIdNameTextLayout = 0x7f0a0114;
        public static int locationIdsToTrackTextEdit = 0x7f0a0115;
        public static int locationImageButton = 0x7f0a0116;
        public static int locationShareFrequencyDropDown = 0x7f0a0117;
        public static int locationTrackBannerAdView = 0x7f0a0118;
        public static int mainPageBannerAdView = 0x7f0a011a;
        public static int mapsNavigationDestinationTextEdit = 0x7f0a011b;
        public static int mapsNavigationDestinationTextLayout = 0x7f0a011c;
        public static int myLocationIDEditText = 0x7f0a0159;
        public static int myLocationIDTextLayout = 0x7f0a015a;
        public static int noNotificationButtonsLayout = 0x7f0a0165;
        public static int noNotificationText = 0x7f0a0166;
        public static int okButton = 0x7f0a0170;
        public static int packDescTextView = 0x7f0a0185;
        public static int packNameTextView = 0x7f0a0186;
        public static int phoneConfigurationDropDown = 0x7f0a0192;
        public static int phoneConfigurationTextLayout = 0x7f0a0193;
        public static int pickContactImage = 0x7f0a0194;
        public static int rootView = 0x7f0a01a4;
        public static int saveButton = 0x7f0a01a8;
        public static int settingsBannerAdView = 0x7f0a01c0;
        public static int shareIDImage = 0x7f0a01c1;
        public static int thirdImageButton = 0x7f0a0207;
        public static int toolbar = 0x7f0a020d;
        public static int welcomeTextView = 0x7f0a022a;
        public static int widgetNameTextEdit = 0x7f0a022d;
        public static int widgetTextView = 0x7f0a022e;

        private id() {}
    }


    public static final class layout {
        public static int activity_customizations = 0x7f0d001c;
        public static int activity_location_tracking = 0x7f0d001d;
        public static int activity_main = 0x7f0d001e;
        public static int dialog_add_widget_help = 0x7f0d0032;
        public static int dialog_buy_packs = 0x7f0d0033;
        public static int dialog_location_access_disclosure = 0x7f0d0034;
        public static int locids_list = 0x7f0d0035;
        public static int my_simple_spinner_dropdown_item = 0x7f0d0069;
        public static int t_i_o_widget = 0x7f0d0074;

        private layout() {}
    }


    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
        public static int icon_contact = 0x7f0f0002;
        public static int icon_share = 0x7f0f0003;
        public static int icon_troubleshoot = 0x7f0f0004;
        public static int widget_icon = 0x7f0f0005;
        public static int widget_icon_bluetooth = 0x7f0f0006;
        public static int widget_icon_calculator = 0x7f0f0007;
        public static int widget_icon_call = 0x7f0f0008;
        public static int widget_icon_location = 0x7f0f0009;
        public static int widget_icon_mute = 0x7f0f000a;
        public static int widget_icon_navigation = 0x7f0f000b;
        public static int widget_icon_nfc = 0x7f0f000c;
        public static int widget_icon_normal = 0x7f0f000d;
        public static int widget_icon_torch_off = 0x7f0f000e;
        public static int widget_icon_torch_on = 0x7f0f000f;
        public static int widget_icon_vibrate = 0x7f0f0010;
        public static int widget_icon_wifi = 0x7f0f0011;

        private mipmap() {}
    }


    public static final class string {
        public static int addWidgetHelp1 = 0x7f12001b;
        public static int addWidgetHelp2 = 0x7f12001c;
        public static int add_widget = 0x7f12001d;
        public static int appNameIconDesc = 0x7f12001f;
        public static int app_name = 0x7f120020;
        public static int appwidget_text = 0x7f120022;
        public static int autoStartManagerSettings = 0x7f120023;
        public static int batteryOptimiseSettings = 0x7f120024;
        public static int batterySaverSettings = 0x7f120025;
        public static int bluetoothNotFound = 0x7f120026;
        public static int bluetoothOff = 0x7f120027;
        public static int bluetoothOn = 0x7f120028;
        public static int buy = 0x7f12002f;
        public static int buyAt = 0x7f120030;
        public static int buy_pack_1 = 0x7f120031;
        public static int callDisabled = 0x7f120032;
        public static int callImageDesc = 0x7f120033;
        public static int callSettings = 0x7f120034;
        public static int calling = 0x7f120035;
        public static int callingPermissionAbsent = 0x7f120036;
        public static int cancel = 0x7f120037;
        public static int cantGetLocation = 0x7f120038;
        public static int changeWidgetName = 0x7f120039;
        public static int com_crashlytics_android_build_id = 0x7f12003e;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12003f;
        public static int completingPurchase = 0x7f120052;
        public static int configurePhoneSettings = 0x7f120053;
        public static int contactIconDesc = 0x7f120057;
        public static int customize = 0x7f120059;
        public static int defaultWidgetName = 0x7f12005a;
        public static int default_web_client_id = 0x7f12005b;
        public static int destinationName = 0x7f12005c;
        public static int enableCallingSwtich = 0x7f12005d;
        public static int enableLocationShareSwtich = 0x7f12005e;
        public static int enableLocationTrackSwtich = 0x7f12005f;
        public static int firebase_database_url = 0x7f120068;
        public static int gcm_defaultSenderId = 0x7f120069;
        public static int gettingStats = 0x7f12006a;
        public static int google_api_key = 0x7f12006b;
        public static int google_app_id = 0x7f12006c;
        public static int google_crash_reporting_api_key = 0x7f12006d;
        public static int google_storage_bucket = 0x7f12006e;
        public static int letStart = 0x7f120072;
        public static int locationAccessContent = 0x7f120073;
        public static int locationAccessTitle = 0x7f120074;
        public static int locationCustomName = 0x7f120075;
        public static int locationIDNotFound = 0x7f120076;
        public static int locationIdHint = 0x7f120077;
        public static int locationIdTrackDoesnotExist = 0x7f120078;
        public static int locationImageDesc = 0x7f120079;
        public static int locationPermissionNotShared = 0x7f12007a;
        public static int locationSettings = 0x7f12007b;
        public static int locationToastMessage1 = 0x7f12007c;
        public static int locationToastMessage2 = 0x7f12007d;
        public static int locationToastMessage3 = 0x7f12007e;
        public static int locationToastMessage4 = 0x7f12007f;
        public static int locationTrackDisabled = 0x7f120080;
        public static int myLocationIDHint = 0x7f1200e5;
        public static int noAutoStartMangerFound = 0x7f1200e9;
        public static int noDestinationAddressFound = 0x7f1200ea;
        public static int noLocationIDsToTrackFound = 0x7f1200eb;
        public static int noNotificationText = 0x7f1200ec;
        public static int noPhoneNumAdded = 0x7f1200ed;
        public static int no_updates_to_location = 0x7f1200ee;
        public static int normalModeOn = 0x7f1200ef;
        public static int notiCategory = 0x7f1200f0;
        public static int notiDesc = 0x7f1200f1;
        public static int offInternet = 0x7f1200f5;
        public static int offInternetForLocationShared = 0x7f1200f6;
        public static int off_location = 0x7f1200f7;
        public static int ok = 0x7f1200ff;
        public static int okay = 0x7f120100;
        public static int onBoardMessage = 0x7f120101;
        public static int pack1Bought = 0x7f120102;
        public static int pack1Desc = 0x7f120103;
        public static int pack1Name = 0x7f120104;
        public static int packDescription = 0x7f120105;
        public static int packName = 0x7f120106;
        public static int phoneConfigurationButtonHint = 0x7f12010c;
        public static int phoneNumberWidget = 0x7f12010d;
        public static int pickContact = 0x7f12010e;
        public static int project_id = 0x7f12010f;
        public static int refreshed = 0x7f120110;
        public static int refreshing = 0x7f120111;
        public static int save = 0x7f120119;
        public static int savingCustomizations = 0x7f12011a;
        public static int shareIconDesc = 0x7f12011f;
        public static int shareLocationFrequency = 0x7f120120;
        public static int shareLocationFrequencyHint = 0x7f120121;
        public static int shareMessage1 = 0x7f120122;
        public static int shareMessage2 = 0x7f120123;
        public static int shareTitle = 0x7f120124;
        public static int somethingWentWrong = 0x7f120127;
        public static int storagePermissionAbsent = 0x7f120129;
        public static int thanksForPurchase = 0x7f12012a;
        public static int thirdImageDesc = 0x7f12012b;
        public static int title_activity_location_tracking = 0x7f12012c;
        public static int title_activity_troubleshoot = 0x7f12012d;
        public static int track_mul_help = 0x7f12012e;
        public static int tracking = 0x7f12012f;
        public static int troubleshootIconDesc = 0x7f120130;
        public static int vibrateOn = 0x7f120131;
        public static int welcome = 0x7f120133;
        public static int welcomeBack = 0x7f120134;
        public static int widgetCustomName = 0x7f120135;
        public static int wifiOff = 0x7f120136;
        public static int wifiOn = 0x7f120137;
        public static int youAreSharingYourLocation = 0x7f12013a;
        public static int yourLocationId = 0x7f12013b;

        private string() {}
    }


    public static final class style {
        public static int AppTheme = 0x7f13000b;
        public static int AppTheme_NoActionBar = 0x7f13000c;
        public static int ExposedDropdownMenuStyle = 0x7f130125;
        public static int MyProgressDialogTheme = 0x7f13013a;
        public static int MyRounded_MaterialComponents_MaterialAlertDialog = 0x7f13013b;
        public static int ShapeAppearanceOverlay_App_CustomDialog_Rounded = 0x7f130186;
        public static int SlidingDialogAnimation = 0x7f13019a;
        public static int TextInputLayoutStyle = 0x7f130213;

        private style() {}
    }


    public static final class xml {
        public static int remote_config_defaults = 0x7f150003;
        public static int t_i_o_widget_info = 0x7f150004;

        private xml() {}
    }
}
