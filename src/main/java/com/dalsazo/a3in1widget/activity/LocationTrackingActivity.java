/*
 * Shows a list of tracked locations passed in as JSON. Swiping a row left refreshes that entry
 * from a remote item store. A Google Play subscription check decides how many locations are
 * allowed and whether ads show. onCreate parses the entries, shows a progress dialog and starts
 * billing; the billing callbacks query the subscription product, the purchase history and the
 * current purchases, set isPremiumUser and then cancel that dialog. Cancelling the dialog is what
 * renders the list, sets up the banner ad and requests a review, so none of these run until
 * billing code cancels it. Firebase Remote Config supplies the free limits, the reset period and a
 * special-user list, and shared preferences keep the premium flag and a per-location usage
 * counter.
 */
package com.dalsazo.a3in1widget.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.core.LocIdsListAdapter;
import com.dalsazo.a3in1widget.core.RefreshLocationDataListenerAsyncTask;
import com.dalsazo.a3in1widget.util.TIOWUtils;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LocationTrackingActivity extends AppCompatActivity {


    /**
     * Entries parsed from the launching intent, one string map per row with fields such as name,
     * time, latitude and longitude; a swipe refresh edits these maps in place by row position.
     */
    List<Map<String, String>> locIdsMetaData = new ArrayList<>();
    LocIdsListAdapter locIdsListAdapter;
    /**
     * Set in onCreate and onResume so billing callbacks and other classes can reach the live
     * instance; it is also the activity passed to launchBillingFlow.
     */
    public static LocationTrackingActivity locationTrackingActivityStatic;
    FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * -1 for premium users, otherwise the free count from remote config; it is handed to the
     * adapter in renderLocIdsList.
     */
    long trackLocIdsAllowed;
    String fireBaseID = "";
    /**
     * Static, so the client and the stored product details outlive a single activity instance;
     * skuDetailsList is replaced only when a product query returns a non-empty result.
     */
    static BillingClient billingClient;
    static List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Set only from the current-purchases query; isPremiumUser() also treats users on the remote
     * special list as premium.
     */
    boolean isPremiumUser = false;
    /**
     * Shown during onCreate; cancelling it is the signal that the billing checks are finished, see
     * createProgressDialog.
     */
    ProgressDialog initiateBillingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Extras carry the entries JSON and fireBaseID; without them the screen has no data and
        // closes.
        if (extras != null) {
            locationTrackingActivityStatic = this;
            // fetchAndActivate runs asynchronously, so reads made before it completes see the XML
            // defaults or values activated earlier.
            firebaseRemoteConfig = setupFirebaseRemoteConfig();
            firebaseRemoteConfig.fetchAndActivate();
            String locationIdsDataStr = extras.getString("locationIdsData");
            fireBaseID = extras.getString("fireBaseID");
            // The TypeToken keeps the generic type, so Gson builds a list of string maps instead
            // of untyped objects.
            locIdsMetaData = new Gson().fromJson(locationIdsDataStr, new TypeToken<List<HashMap<String, String>>>() {
            }.getType());

            setContentView(R.layout.activity_location_tracking);
            setupActionBar();
            initiateBillingDialog = new ProgressDialog(LocationTrackingActivity.this, R.style.MyProgressDialogTheme);
            // The dialog shows at once; the list is not rendered until billing code cancels it.
            createProgressDialog(initiateBillingDialog, R.string.gettingStats);
            TIOWUtils.clearNotifications(locationTrackingActivityStatic);
            // Starts the asynchronous billing chain that ends by cancelling initiateBillingDialog.
            setupBillingClient(getApplicationContext());
        } else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.somethingWentWrong), Toast.LENGTH_LONG).show();
            // Logs a non-fatal report before the screen closes.
            FirebaseCrashlytics.getInstance().recordException(new Exception("locationIdsData is null during opening of LocationTrackingActivity activity"));
            finish();
        }
    }

    private void createProgressDialog(ProgressDialog progressDialog, int messageId) {
        progressDialog.setMessage(getApplicationContext().getString(messageId));
        progressDialog.setIndeterminate(true);
        Objects.requireNonNull(progressDialog.getWindow()).addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //can be used to dim the back area of dialog.
        // This cancel listener drives the next step. Each cancel renders the list, loads or hides
        // ads and asks for a review, using whatever premium state billing has set by then.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                renderLocIdsList();
                setupAds();
                showRateAppDialog(getApplicationContext());
            }
        });
        progressDialog.show();
    }
    /**
     * Requests a ReviewInfo from Play In-App Review and, on success, launches the flow over this
     * activity; a failed request is only logged to Crashlytics.
     */
    private void showRateAppDialog(Context context) {
          ReviewManager manager = ReviewManagerFactory.create(context);
         Task<ReviewInfo> request = manager.requestReviewFlow();
         request.addOnCompleteListener(task -> {
             if (task.isSuccessful()) {
                 // We can get the ReviewInfo object
                 ReviewInfo reviewInfo = task.getResult();
                 manager.launchReviewFlow(LocationTrackingActivity.this, reviewInfo);

             } else {
                    FirebaseCrashlytics.getInstance().log("ReviewInfo request failed");
             }
         });
    }

    private FirebaseRemoteConfig setupFirebaseRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 10 second minimum fetch interval lets fetchAndActivate, which runs again in onResume,
        // reach the server on nearly every call.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(10).build();
        // With defaults set, getLong and getString return the XML values when no fetch has been
        // activated yet.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        return firebaseRemoteConfig;
    }

    private void setupBillingClient(Context context) {
        // Receives purchase updates from the billing client. Only purchases in the PURCHASED state
        // that are not yet acknowledged are handled.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                // Play refunds subscriptions that stay unacknowledged. After a
                                // successful acknowledgement the user is thanked by a notification
                                // and sent to the home screen.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {

                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            TIOWUtils.notify(context, context.getString(R.string.thanksForPurchase), true);
                                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                                            startMain.addCategory(Intent.CATEGORY_HOME);
                                            // NEW_TASK is set because the home intent starts
                                            // outside this activity's task.
                                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(startMain);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };
        // The library requires enablePendingPurchases before build; the listener above receives
        // all purchase updates for this client.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        // The connection is asynchronous; product queries start only once setup reports OK.
        connectToGooglePlayBilling();
    }

    private void connectToGooglePlayBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects at once every time the service drops, with no delay or retry limit.
                connectToGooglePlayBilling();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup result ends the chain here, without any product query.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetails();
                }

            }
        });
    }

    private void getProductDetails() {
        List<String> skuList = new ArrayList<>();
        // The single subscription product id. The same id is matched against owned purchases
        // further down.
        skuList.add("unlimited_locations_tracking");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && skuDetailsList != null
                        && !skuDetailsList.isEmpty()) {
                    // Stored statically for openTrackMulLocPackBuyDialog, which buys the first
                    // entry.
                    LocationTrackingActivity.skuDetailsList = skuDetailsList;
                    // History shows whether the user ever subscribed; only then are current
                    // purchases queried to see whether a subscription is still active.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                    && list != null
                                    && !list.isEmpty()) {
                                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                        // Non-empty current purchases mean an active subscription.
                                        // Each purchase's product ids are scanned for the tracked
                                        // id, and the break leaves only the inner loop over one
                                        // purchase's ids.
                                        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                                && list != null
                                                && !list.isEmpty()) {
                                            //subscription exists
                                            for (Purchase purchase : list) {
                                                if (purchase.getSkus() != null
                                                        && !purchase.getSkus().isEmpty()) {
                                                    for (String sku : purchase.getSkus()) {
                                                        if ("unlimited_locations_tracking".equals(sku)) {
                                                            isPremiumUser = true;
                                                            FirebaseCrashlytics.getInstance().setCustomKey("isPremiumUser", isPremiumUser);
                                                            setPremiumUserInSharedPref(locationTrackingActivityStatic.getApplicationContext());
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            //subscription expired or cancelled
                                            isPremiumUser = false;
                                            // With no active purchase the flag is cleared, but the
                                            // stored value still counts special users as premium.
                                            FirebaseCrashlytics.getInstance().setCustomKey("isPremiumUser", isPremiumUser);
                                            setPremiumUserInSharedPref(locationTrackingActivityStatic.getApplicationContext());
                                        }
                                        // Cancel rather than dismiss, so the OnCancelListener
                                        // renders the list with the final premium state.
                                        initiateBillingDialog.cancel();
                                    }
                                });
                            } else {// There was no previous purchases
                                // A null or empty history means the user never subscribed, so
                                // isPremiumUser stays false and the list is shown.
                                if (list == null || list.size() == 0) {
                                    initiateBillingDialog.cancel();
                                }
                            }
                        }
                    });
                } else {//product info was not found
                    // No product was found, so the purchase checks are skipped and the list is
                    // shown as for a free user.
                    if (skuDetailsList == null || skuDetailsList.size() == 0) {
                        initiateBillingDialog.cancel();
                    }
                }
            }
        });

    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorToolbar)));
        }
    }

    private void renderLocIdsList() {
        if (isPremiumUser()) { //Unlimited location tracking in package 1 (pack1)
            trackLocIdsAllowed = -1;
        } else {
            // Either the fetched remote value or the XML default.
            trackLocIdsAllowed = firebaseRemoteConfig.getLong("track_multiple_locations_freebies_count");
        }
        locIdsListAdapter = new LocIdsListAdapter(locIdsMetaData, trackLocIdsAllowed);
        setupRecyclerView(locIdsListAdapter);
    }

    private void setupRecyclerView(LocIdsListAdapter locIdsListAdapter) {
        RecyclerView locIdsRecyclerView = findViewById(R.id.locIdsRecyclerView);
        // A fixed size lets the RecyclerView skip remeasuring itself when item contents change.
        locIdsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        locIdsRecyclerView.setLayoutManager(layoutManager);
        locIdsRecyclerView.setAdapter(locIdsListAdapter);
        setupSwipeOnRecyclerView(locIdsRecyclerView);
        Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.track_mul_help), Snackbar.LENGTH_SHORT)
                .show();
    }

    public void setupSwipeOnRecyclerView(RecyclerView locIdsRecyclerView) {
        // Allows left swipes only and no drag. A left swipe refreshes that row rather than
        // removing it.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Captured now and reused in the async callback to pick both the row to rebind and
                // its map in locIdsMetaData.
                final int position = viewHolder.getAdapterPosition(); //get position which is swipe

                final LocIdsListAdapter.LocIdViewHolder locIdViewHolder = ((LocIdsListAdapter.LocIdViewHolder) viewHolder);//get view holder item controls

                String uniqueLocationName = (String) locIdViewHolder.locIdText.getText();//get location name

                final Context context = locIdViewHolder.view.getContext();
                if (direction == ItemTouchHelper.LEFT) {
                    // The id is the tail of the displayed text after the last "- " marker,
                    // starting at a fixed offset of three characters from where that marker
                    // begins.
                    String uniqueLocationId = uniqueLocationName.substring(uniqueLocationName.lastIndexOf("- ") + 3);//fetch my location ID from name
                    new RefreshLocationDataListenerAsyncTask(uniqueLocationId) {

                        @Override
                        protected void onPostExecute(GetItemResult response) {
                            // latitude, longitude, batteryLevel and time are read without null
                            // checks. The four optional attributes below fall back to "Unknown",
                            // "false", "false" and "Normal" when the item lacks them.
                            if (response != null
                                    && response.getItem() != null) {
                                String latitude = response.getItem().get("latitude").getS();
                                String longitude = response.getItem().get("longitude").getS();
                                String batteryLevel = response.getItem().get("batteryLevel").getS();
                                String time = response.getItem().get("time").getS();
                                // The nickname comes from the local entry; the remote item is not
                                // consulted for it.
                                String nickName = locIdsMetaData.get(position).get("name");

                                String currentActivity = "Unknown";
                                AttributeValue currentActivityAv = response.getItem().get("currentActivity");
                                if (currentActivityAv != null) {
                                    currentActivity = currentActivityAv.getS();
                                }

                                String powerConnected = "false";
                                AttributeValue powerConnectedAv = response.getItem().get("powerConnected");
                                if (powerConnectedAv != null) {
                                    powerConnected = powerConnectedAv.getS();
                                }

                                String isWIFIOn = "false";
                                AttributeValue wifiAv = response.getItem().get("isWIFIOn");
                                if (wifiAv != null) {
                                    isWIFIOn = wifiAv.getS();
                                }

                                String ringerMode = "Normal";
                                AttributeValue ringerModeAV = response.getItem().get("ringerMode");
                                if (ringerModeAV != null) {
                                    ringerMode = ringerModeAV.getS();
                                }
                                // Time serves as the change marker. If the fetched time string
                                // equals the stored one, the map is left untouched and the
                                // no-updates message shows; otherwise every field is overwritten.
                                if (!time.equals(locIdsMetaData.get(position).get("time"))) {
                                    locIdsMetaData.get(position).put("latitude", latitude);
                                    locIdsMetaData.get(position).put("longitude", longitude);
                                    locIdsMetaData.get(position).put("batteryLevel", batteryLevel);
                                    locIdsMetaData.get(position).put("time", time);
                                    locIdsMetaData.get(position).put("name", nickName);
                                    locIdsMetaData.get(position).put("currentActivity", currentActivity);
                                    locIdsMetaData.get(position).put("powerConnected", powerConnected);
                                    locIdsMetaData.get(position).put("isWIFIOn", isWIFIOn);
                                    locIdsMetaData.get(position).put("ringerMode", ringerMode);
                                    Snackbar
                                            .make(findViewById(android.R.id.content), context.getString(R.string.refreshed), Snackbar.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Snackbar
                                            .make(findViewById(android.R.id.content), context.getString(R.string.no_updates_to_location), Snackbar.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                Snackbar
                                        .make(findViewById(android.R.id.content), context.getString(R.string.somethingWentWrong), Snackbar.LENGTH_SHORT)
                                        .show();
                            }
                            // Runs for every outcome, success or failure, so the swiped row is
                            // rebound and slides back into place.
                            locIdsListAdapter.notifyItemChanged(position);
                        }
                    }.execute(null, null);
                } else {
                    // Any other direction just rebinds the row to restore it.
                    locIdsListAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                LocIdsListAdapter.LocIdViewHolder locIdViewHolder = ((LocIdsListAdapter.LocIdViewHolder) viewHolder);
                Context context = locIdViewHolder.view.getContext();
                // Draws the background colour and the refreshing label behind the row while it
                // moves.
                new RecyclerViewSwipeDecorator.Builder(context, c, recyclerView, viewHolder, dX, dY,
                        actionState, isCurrentlyActive)
                        .addBackgroundColor(ContextCompat.getColor(context, R.color.myBackgroundColor))
                        .setSwipeLeftLabelColor(context.getColor(R.color.myTextViewTextColor))
                        .addSwipeLeftLabel(context.getString(R.string.refreshing))
                        .create()
                        .decorate();
                // Passing a quarter of dX moves the row only a quarter of the finger's travel; for
                // example, a 400 px drag shifts it 100 px.
                super.onChildDraw(c, recyclerView, viewHolder, dX / 4, dY, actionState, isCurrentlyActive);
            }

        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(locIdsRecyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this instance as the static reference each time it returns to the front.
        locationTrackingActivityStatic = this;
        // Refreshes remote config on each return; new values apply the next time they are read,
        // such as at the next freebies check.
        firebaseRemoteConfig.fetchAndActivate();
        TIOWUtils.clearNotifications(getApplicationContext());
        // On the first resume after onCreate the adapter is not set yet, so only the animation
        // controller is installed.
        runAnimation();
    }


    private void runAnimation() {
        LayoutAnimationController animationController = AnimationUtils.
                loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        RecyclerView locIdsRecyclerView = findViewById(R.id.locIdsRecyclerView);
        locIdsRecyclerView.setLayoutAnimation(animationController);
        // notifyDataSetChanged rebinds every row, and scheduleLayoutAnimation replays the
        // fall-down animation on them.
        if (locIdsRecyclerView.getAdapter() != null) {
            locIdsRecyclerView.getAdapter().notifyDataSetChanged();
            locIdsRecyclerView.scheduleLayoutAnimation();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back button.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public so code outside this class can open the purchase offer. It relies on skuDetailsList
     * holding at least one product from getProductDetails.
     */
    public void openTrackMulLocPackBuyDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_buy_packs, viewGroup, false);
        //Now we need an AlertDialog.Builder object
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
                .setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        // Sets the window's slide animation before the dialog is shown.
        Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//can be used to dim the back area of dialog.

        TextView packNameTextView = dialogView.findViewById(R.id.packNameTextView);
        TextView packDescTextView = dialogView.findViewById(R.id.packDescTextView);
        Button packButton = dialogView.findViewById(R.id.buyButton);
        packNameTextView.setText(dialogView.getContext().getString(R.string.pack1Name));
        packDescTextView.setText(dialogView.getContext().getString(R.string.pack1Desc));
        packButton.setText(dialogView.getContext().getString(R.string.buyAt));

        //Now we need to set the function of the button
        packButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offer dialog is closed before the Play purchase flow starts.
                alertDialog.cancel();// cancel the dialog
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                // The result arrives in the PurchasesUpdatedListener built in setupBillingClient.
                billingClient.launchBillingFlow(locationTrackingActivityStatic, billingFlowParams);
            }
        });

        //finally show the dialog
        alertDialog.show();
    }

    private void setupAds() {
        AdView locationTrackBannerAdView = findViewById(R.id.locationTrackBannerAdView);

        // Premium users get no ad; GONE hides the banner and collapses its space.
        if (!isPremiumUser()) {
            // The completion listener is empty, so the ad request is sent without waiting for
            // initialization to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            locationTrackBannerAdView.loadAd(adRequest);
        } else {
            locationTrackBannerAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Matches fireBaseID as a whole token inside the remote special_user_list string, so a hit
     * inside a longer id does not count.
     */
    private boolean isUserSomeOneSpecial() {
        String specialUserEmails = firebaseRemoteConfig.getString("special_user_list");
        // indexOf finds an empty string at every position, so an empty id is rejected before the
        // search.
        if (fireBaseID == null || fireBaseID.isEmpty()) {
            return false;
        }
        int index = specialUserEmails.indexOf(fireBaseID);
        while (index >= 0) {
            int end = index + fireBaseID.length();
            if ((index == 0 || !isIdChar(specialUserEmails.charAt(index - 1)))
                    && (end == specialUserEmails.length() || !isIdChar(specialUserEmails.charAt(end)))) {
                return true;
            }
            // Resumes one past the last hit, so overlapping occurrences are also checked.
            index = specialUserEmails.indexOf(fireBaseID, index + 1);
        }
        return false;
    }

    private static boolean isIdChar(char c) {
        // Letters, digits and the characters @ . _ - + count as part of an id; anything else, such
        // as a comma or a space, separates entries.
        return Character.isLetterOrDigit(c) || "@._-+".indexOf(c) >= 0;
    }

    /**
     * Counts uses of a free per-location action within a time window set in remote config; when
     * checkOnly is false, a passing check also records one use.
     */
    public boolean isPerLocationFreebiesRemaining(Context context, boolean checkOnly) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalsazo.a3in1widget.prefs", Context.MODE_PRIVATE);
        // The counter starts at 1, meaning the next use is the first one.
        int multipleTrackFreebiesUsed = sharedPreferences.getInt("MULTIPLE_LOCATION_TRACK_FREEBIES_COUNT", 1);
        // The default of 1 ms after the epoch makes the first difference huge, so the window
        // resets on first use.
        long mUpdatedTime = sharedPreferences.getLong("UpdatedTime", 1);
        long differenceMilli = (System.currentTimeMillis() - mUpdatedTime);
        // reset time is configured in minutes
        long resetLimitationsMilli = firebaseRemoteConfig.getLong("limitation_reset_time") * 60000L;
        // For example, limitation_reset_time 60 gives 3,600,000 ms; two hours since the last
        // update gives 7,200,000 / 3,600,000 = 2, which is at least 1, so the counter resets.
        if ((differenceMilli / resetLimitationsMilli) >= 1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("MULTIPLE_LOCATION_TRACK_FREEBIES_COUNT", 1);
            editor.putLong("UpdatedTime", System.currentTimeMillis());
            editor.apply();
            // apply updates the in-memory preferences at once, so reading back here returns 1.
            multipleTrackFreebiesUsed = sharedPreferences.getInt("MULTIPLE_LOCATION_TRACK_FREEBIES_COUNT", 1);
        }
        // With per_location_track_freebies_count 3, counter values 1, 2 and 3 pass, and each
        // non-checkOnly call raises the counter. A fourth call within the window sees 4 and
        // returns false.
        if (multipleTrackFreebiesUsed <= firebaseRemoteConfig.getLong("per_location_track_freebies_count")) {
            if (!checkOnly) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("MULTIPLE_LOCATION_TRACK_FREEBIES_COUNT", multipleTrackFreebiesUsed + 1);
                // Each recorded use also restamps the time, so the reset period counts from the
                // latest use, not the first.
                editor.putLong("UpdatedTime", System.currentTimeMillis());
                editor.apply();
            }
            return true;
        }
        return false;
    }

    /**
     * True for an active subscription or for membership in the remote special list; the list check
     * reruns on every call against the current config.
     */
    private boolean isPremiumUser() {
        return isPremiumUser || isUserSomeOneSpecial();
    }
    private void setPremiumUserInSharedPref(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.dalsazo.a3in1widget.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the combined value, so a special user is saved as premium even without a
        // subscription.
        editor.putBoolean("IS_PREMIUM_USER", isPremiumUser());
        editor.apply();
    }
}
