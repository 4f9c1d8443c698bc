// Stand-in for the game-service SDK's server, which can't be had here: plain HTTP on loopback, one command a POST
// (the SDK service's JSON, with the device data under "device"), every answer computed from what it was sent.
// Orders stay unpaid unless a test's own call to setPaid(true) says otherwise; the app check always refuses.
// A GET fetches a file, for "download_apk".
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer implements HttpHandler {
    private static HttpServer server;
    private static boolean paid;
    private static final Map<String, Integer> uids = new HashMap<>();
    private static final Map<Integer, JSONObject> best = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    /** Every method told, in order. */
    public static final List<String> told = new CopyOnWriteArrayList<>();
    /** The records that write_db kept. */
    public static final List<String> statistics = new CopyOnWriteArrayList<>();

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", new SdkServer());
            server.start();
        }
    }

    public static void setPaid(boolean p) {
        paid = p;
    }

    public static byte[] file(String path) {
        return ("file " + path).getBytes();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        try {
            reply = "GET".equals(ex.getRequestMethod()) ? file(ex.getRequestURI().getPath())
                    : answer(new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"))).getBytes("UTF-8");
        } catch (JSONException e) {
            reply = e.toString().getBytes();
        }
        ex.sendResponseHeaders(200, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static synchronized String answer(JSONObject cmd) throws JSONException {
        String method = cmd.getString("method");
        told.add(method);
        switch (method) {
            case "req":
                JSONObject value = new JSONObject(cmd.getString("value"));
                JSONObject data;
                if ("get_user_info".equals(cmd.getString("op"))) {
                    String device = cmd.getJSONObject("device").optString("IMEI");
                    if (!uids.containsKey(device)) {
                        uids.put(device, uids.size() + 1);
                    }
                    data = new JSONObject().put("uid", uids.get(device)).put("nick", value.optString("nick"));
                } else {
                    if ("set_user_rank".equals(cmd.getString("op"))) {
                        JSONObject old = best.get(value.getInt("uid"));
                        if (old == null || old.getInt("score") < value.getInt("score")) {
                            best.put(value.getInt("uid"), value);
                        }
                    }
                    data = rank(value.getInt("uid"), value.getInt("size"));
                }
                return new JSONObject().put("value", new JSONObject().put("data", data).toString()).toString();
            case "pay":
            case "pay_back":
                String order = "" + (orders.size() + 1);
                orders.put(order, new JSONObject().put("order", order).put("id", cmd.getString("fee_id")).put("ret", paid ? 0 : 1));
                return new JSONObject().put("method", "pay_result").put("data", orders.get(order)).toString();
            case "checkorder":
                JSONObject known = orders.get(cmd.getString("order"));
                return new JSONObject().put("method", "pay_result").put("data", known != null ? known
                        : new JSONObject().put("order", cmd.getString("order")).put("id", cmd.getString("id")).put("ret", -1)).toString();
            case "write_db":
                statistics.add(cmd.getString("value"));
                return "{}";
            case "start_app":
                return new JSONObject().put("error", -1).toString();
            default:
                return "{}";
        }
    }

    private static JSONObject rank(int uid, int size) throws JSONException {
        List<JSONObject> all = new ArrayList<>(best.values());
        all.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        JSONArray top = new JSONArray();
        JSONObject mine = new JSONObject().put("id", 0).put("score", 0).put("nick", "");
        for (int i = 0; i < all.size(); i++) {
            if (i < size) {
                top.put(all.get(i));
            }
            if (all.get(i).getInt("uid") == uid) {
                mine = new JSONObject().put("id", i + 1).put("score", all.get(i).getInt("score")).put("nick", all.get(i).getString("nick"));
            }
        }
        return new JSONObject().put("rank", top).put("myrank", mine);
    }
}
