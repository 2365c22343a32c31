package com.dalsazo.a3in1widget.util;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class DAWSUtils {

    /**
     * The DynamoDB endpoint: the "dynamodb.endpoint" setting, else the region's own endpoint
     *
     * @param region AWS region, e.g. ap-south-1
     * @return Endpoint URL
     */
    public static String getEndpoint(String region) {
        return System.getProperty("dynamodb.endpoint", "https://dynamodb." + region + ".amazonaws.com");
    }


    /**
     * Build a DynamoDB client for the given keys, talking to the endpoint of the region
     */
    private static AmazonDynamoDBClient getClient(String accessKey, String secretKey, String region) {
        ClientConfiguration clientConfiguration = new ClientConfiguration()
                .withConnectionTimeout(5000)
                .withSocketTimeout(5000)
                .withMaxErrorRetry(1);
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(new BasicAWSCredentials(accessKey, secretKey), clientConfiguration);
        client.setEndpoint(getEndpoint(region));
        return client;
    }


    /**
     * Get the item whose key keyName has the value keyValue from a DynamoDB table
     *
     * @return The result (its item is null when there is no such key), or null when the request fails
     */
    public static GetItemResult getDataFromDynamoDBTable(String accessKey, String secretKey, String region, String tableName, String keyName, String keyValue) {
        try {
            Map<String, AttributeValue> key = new HashMap<>();
            key.put(keyName, new AttributeValue().withS(keyValue));
            GetItemRequest request = new GetItemRequest().withTableName(tableName).withKey(key);
            return getClient(accessKey, secretKey, region).getItem(request);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }


    /**
     * Put an item into a DynamoDB table, replacing any item with the same key
     *
     * @return Whether the item was written
     */
    public static boolean putDataIntoDynamoDBTable(String accessKey, String secretKey, String region, String tableName, Map<String, AttributeValue> item) {
        try {
            PutItemRequest request = new PutItemRequest().withTableName(tableName).withItem(item);
            getClient(accessKey, secretKey, region).putItem(request);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }
}
