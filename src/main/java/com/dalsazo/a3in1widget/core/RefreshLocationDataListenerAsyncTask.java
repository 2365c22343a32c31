package com.dalsazo.a3in1widget.core;

import android.os.AsyncTask;
import android.util.Base64;

import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.dalsazo.a3in1widget.util.DAWSUtils;

/**
 * Reads the latest shared data of one location ID from DynamoDB; the caller handles the result in onPostExecute
 */
public class RefreshLocationDataListenerAsyncTask extends AsyncTask<Void, Void, GetItemResult> {

    private final String locationId;

    public RefreshLocationDataListenerAsyncTask(String locationId) {
        this.locationId = locationId;
    }


    /**
     * Read the item of the location ID
     *
     * @return The result, or null when the request failed
     */
    @Override
    protected GetItemResult doInBackground(Void... voids) {
        return DAWSUtils.getDataFromDynamoDBTable(new String(Base64.decode(MyWidgetMiscService.getNativeKey1(), Base64.DEFAULT)), new String(Base64.decode(MyWidgetMiscService.getNativeKey2(), Base64.DEFAULT)), "ap-south-1", "TIOWidget", "locationID", locationId);
    }
}
