package com.dalsazo.a3in1widget.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsazo.a3in1widget.R;
import com.dalsazo.a3in1widget.activity.LocationTrackingActivity;
import com.dalsazo.a3in1widget.util.TIOWUtils;

import java.util.List;
import java.util.Map;

/**
 * Lists the tracked location IDs with their last shared data; tapping a row opens its location on a map
 */
public class LocIdsListAdapter extends RecyclerView.Adapter<LocIdsListAdapter.LocIdViewHolder> {

    private final List<Map<String, String>> locIdsMetaData;
    // How many rows may be opened without using a freebie; -1 means unlimited
    private final long trackLocIdsAllowed;

    public static class LocIdViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView locIdNameText;
        public TextView locIdText;
        public TextView locIdTimeText;
        public TextView locIdBatteryText;
        public TextView locIdCurrentActivityText;
        public TextView locIdWIFIText;
        public TextView locIdRingerStateText;

        // view is the row's card (locIdCardLinearLayout)
        public LocIdViewHolder(View view) {
            super(view);
            this.view = view;
            locIdNameText = view.findViewById(R.id.locIdNameTextView);
            locIdText = view.findViewById(R.id.locIdTextView);
            locIdTimeText = view.findViewById(R.id.locIdTimeTextView);
            locIdBatteryText = view.findViewById(R.id.locIdBattery);
            locIdCurrentActivityText = view.findViewById(R.id.locIdCurrentActivity);
            locIdWIFIText = view.findViewById(R.id.locIdWIFI);
            locIdRingerStateText = view.findViewById(R.id.locIdRingerState);
        }
    }

    public LocIdsListAdapter(List<Map<String, String>> locIdsMetaData, long trackLocIdsAllowed) {
        this.locIdsMetaData = locIdsMetaData;
        this.trackLocIdsAllowed = trackLocIdsAllowed;
    }


    @NonNull
    @Override
    public LocIdViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.locids_list, parent, false);
        return new LocIdViewHolder(view);
    }


    /**
     * Show the data of one location ID; an ID that has no shared data is marked as not existing
     */
    @Override
    public void onBindViewHolder(@NonNull LocIdViewHolder holder, int position) {
        Map<String, String> locIdMetaData = locIdsMetaData.get(position);
        Context context = holder.view.getContext();

        // The ID goes last, after "- " and a line break; the swipe refresh reads it back from there
        holder.locIdText.setText(context.getString(R.string.locationIdHint) + " - \n" + locIdMetaData.get("locId"));

        if ("true".equals(locIdMetaData.get("validId"))) {
            holder.locIdNameText.setText(locIdMetaData.get("name"));
            holder.locIdTimeText.setText(locIdMetaData.get("time"));
            holder.locIdBatteryText.setText(locIdMetaData.get("batteryLevel") + "%" + ("true".equals(locIdMetaData.get("powerConnected")) ? " \u26A1" : ""));
            holder.locIdCurrentActivityText.setText(locIdMetaData.get("currentActivity"));
            holder.locIdWIFIText.setText("true".equals(locIdMetaData.get("isWIFIOn")) ? context.getString(R.string.wifiOn) : context.getString(R.string.wifiOff));
            holder.locIdRingerStateText.setText(locIdMetaData.get("ringerMode"));
        } else {
            holder.locIdNameText.setText(context.getString(R.string.locationIdTrackDoesnotExist));
            holder.locIdTimeText.setText("");
            holder.locIdBatteryText.setText("");
            holder.locIdCurrentActivityText.setText("");
            holder.locIdWIFIText.setText("");
            holder.locIdRingerStateText.setText("");
        }

        holder.view.setOnClickListener(v -> openLocation(v.getContext(), holder.getBindingAdapterPosition()));
    }


    /**
     * Open the location of the row on a map while the limits allow, else offer the pack to buy
     *
     * @param context  Context
     * @param position Row position
     */
    private void openLocation(Context context, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Map<String, String> locIdMetaData = locIdsMetaData.get(position);
        if (!"true".equals(locIdMetaData.get("validId"))) {
            return;
        }
        if (trackLocIdsAllowed == -1 || position < trackLocIdsAllowed
                || LocationTrackingActivity.locationTrackingActivityStatic.isPerLocationFreebiesRemaining(context, false)) {
            context.startActivity(TIOWUtils.getWebIntent("https://maps.google.com/maps?q=" + locIdMetaData.get("latitude") + "," + locIdMetaData.get("longitude")));
        } else {
            LocationTrackingActivity.locationTrackingActivityStatic.openTrackMulLocPackBuyDialog();
        }
    }


    @Override
    public int getItemCount() {
        return locIdsMetaData.size();
    }
}
