/*
 * Sends the SDK's JSON commands to the SDK server from one background thread, one at a time and in
 * the order they arrive. Sdk hands a command to service_execute, which queues it on the worker of
 * the instance saved in onCreate; execute then fetches an APK directly, or adds the device data
 * and POSTs the command to the URL read from the assets properties. The reply of start_app goes
 * into Config, and quit_app stops the service. For other commands, the reply is broadcast only
 * when the command names an action. The service must be created before the first service_execute
 * call, because running stays null until then.
 */
package com.pelvevo.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.debug.debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * sdk的服务: 在一个工作线程里把Sdk的命令连同设备数据发给sdk服务器，
 * 带action的命令把服务器的回复作为广播(extra "data")发出
 */
public class service extends Service {
    /**
     * Set by onCreate and read by service_execute, so commands go to the most recently created
     * instance.
     */
    private static service running;
    /**
     * A single thread keeps commands in submission order and keeps network calls off the main
     * thread, where Android refuses them.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Loaded once from the properties file by server_url() and reused for every later command.
     */
    private String server_url;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new plain Binder with no methods on every bind, so binding only keeps the service
        // alive and gives callers nothing to call.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        // Commands already queued still run, but the executor accepts no new ones.
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * Returns at once; the server's answer arrives later on the worker, as a Config change, a stop
     * or a broadcast.
     */
    public static void service_execute(final String json, Object x) {
        final service s = running;
        s.worker.execute(new Runnable() {
            public void run() {
                s.execute(json);
            }
        });
    }

    private void execute(String json) {
        try {
            JSONObject cmd = new JSONObject(json);
            String method = cmd.getString("method");
            // An APK download is neither sent to the server nor given device data.
            if ("download_apk".equals(method)) {
                install(cmd.getString("url"));
                return;
            }
            cmd.put("device", Sdk.make_data(this));
            // fetch POSTs here because the body is not null, and the reply is decoded as UTF-8.
            String reply = new String(fetch(server_url(), cmd.toString()), "UTF-8");
            if ("start_app".equals(method)) {
                JSONObject r = new JSONObject(reply);
                // A reply without an integer "error" throws, so the catch below logs it and Config
                // keeps its old values; optString gives "" when "apk_url" is absent.
                Config.error = r.getInt("error");
                Config.apk_url = r.optString("apk_url");
            } else if ("quit_app".equals(method)) {
                // The server is told about quit_app first; only after its reply does the service
                // stop.
                stopSelf();
            } else if (cmd.has("action")) {
                Intent i = new Intent(cmd.getString("action"));
                i.putExtra("data", reply);
                sendBroadcast(i);
            }
        } catch (Exception e) {
            // Any failure (bad JSON, a missing field, network or HTTP error) is only logged, so no
            // broadcast is sent and listeners get no reply at all.
            debug.out("sdk service found Exception " + e);
        }
    }

    private String server_url() throws IOException {
        // If the properties have no "url", the value stays null and the file is read again on the
        // next call.
        if (server_url == null) {
            Properties p = new Properties();
            InputStream in = getAssets().open(Config.config_file_name);
            p.load(in);
            in.close();
            server_url = p.getProperty("url");
        }
        return server_url;
    }

    /**
     * 下载新版本的apk，交给安装程序
     */
    private void install(String url) throws IOException {
        // The same file under the app's files directory, overwritten by each download.
        File apk = new File(getFilesDir(), "update.apk");
        OutputStream out = new FileOutputStream(apk);
        out.write(fetch(url, null));
        out.close();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a Service context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * 有body时POST，否则GET
     */
    private static byte[] fetch(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            // Enabling output switches HttpURLConnection from GET to POST.
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // For error statuses (400 and up), getInputStream throws IOException, which ends up in
        // execute's catch.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at the end of the stream; with a non-empty buffer it blocks rather than
        // return 0.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }
}
