/*
 * Prepares each run before BelnoLin starts. It reads the server URL from the SDK's properties
 * asset and starts the loopback server on that URL's port. It then resets Config.error, gives the
 * package a signing certificate, and gives the SIM an operator and IMEI. Next it creates the SDK
 * service and registers its binder, and only then sets up the activity. The order matters:
 * service_execute needs the service created, and bindService needs the binder registered, before
 * BelnoLin's startup reaches either. await lets tests wait for replies that arrive from other
 * threads.
 */
package com.BelnoLin.FreeDream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pelvevo.sdk.core.Config;
import com.pelvevo.sdk.core.service;

import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

/** The host's part, as Android would do it: the SDK server where the settings point, the SDK service, the signing certificate and SIM, then BelnoLin. */
final class Host {
    /**
     * Hex of the signature bytes; StartTest expects Sdk.md5 to be the MD5 of exactly these bytes.
     */
    static final String CERT = "cafebabe";
    /**
     * The server's base URL; SdkJobsTest builds the APK download URL from it.
     */
    static String url;
    /**
     * The created service, so tests can check whether it stopped itself.
     */
    static service svc;

    static ActivityController<BelnoLin> start(String operator) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Properties settings = new Properties();
        settings.load(app.getAssets().open(Config.config_file_name));
        url = settings.getProperty("url");
        // SdkServer.start does nothing once a server is running, so later starts share the first
        // server and everything it has recorded.
        SdkServer.start(URI.create(url).getPort());
        // A start_app reply sets Config.error to -1, so the static is reset before each start.
        Config.error = 0;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(CERT)};
        // device is also called by SdkJobsTest to change the IMEI, which the server uses as the
        // player's identity.
        device(operator, "860000000000001");
        Intent i = new Intent(app, service.class);
        // Creating the service runs onCreate, which stores it as service.running.
        svc = Robolectric.buildService(service.class, i).create().get();
        // Robolectric does not create services on bindService; this makes binding an intent for
        // service.class connect to svc with its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, service.class), svc.onBind(i));
        // setup() runs the activity through create, start and resume, where it binds the service
        // and sends its first commands.
        return Robolectric.buildActivity(BelnoLin.class).setup();
    }

    static void device(String operator, String imei) {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setDeviceId(imei);
    }

    /** Lets the main looper deliver what the SDK's worker and the server send, until done (5 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // A 5000 ms deadline, after which the wait fails rather than hangs.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Broadcasts and posts from the worker and server threads reach the main looper, and
            // only run when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps 10 ms between checks so the worker and the HTTP server threads can make
            // progress.
            Thread.sleep(10);
        }
    }
}
