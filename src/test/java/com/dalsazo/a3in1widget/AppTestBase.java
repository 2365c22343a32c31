package com.dalsazo.a3in1widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.dalsazo.a3in1widget.util.TIOWUtils;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared Robolectric setup: the host parts a phone would bring (Firebase's init provider, which Robolectric does not
 * create) and the local DynamoDB replacement of stubs/dynamodb, started once per test JVM on a loopback port, with
 * the app's endpoint setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpHost() throws IOException {
        startLocalDynamoDB();
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
    }

    @After
    public void tearDownHost() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Starts stubs/dynamodb/server.js unless the endpoint setting is already there; it ends with this JVM. */
    public static synchronized void startLocalDynamoDB() throws IOException {
        if (System.getProperty("dynamodb.endpoint") != null) {
            return;
        }
        Process server = new ProcessBuilder("node", "stubs/dynamodb/server.js", System.getProperty("dynamodb.port", "0"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("dynamodb.endpoint", "http://127.0.0.1:" + line.split(" ")[1]);
        System.setProperty("dynamodb.accessKey", "local");
        System.setProperty("dynamodb.secretKey", "local");
    }

    /** Writes customizations.json as the settings screen does: every value a string. */
    protected void saveCustomizations(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        TIOWUtils.writeIntoCustomizationsJsonFile(app, new Gson().toJson(map));
    }

    /** Whether a notification with the message is posted, waiting up to 10 s for the app's background threads. */
    protected boolean notified(int message) throws InterruptedException {
        for (int t = 0; t < 100; t++) {
            for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                if (app.getString(message).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }
}
