/*
 * Tests the game-service SDK end to end. BelnoLin's statics and Sdk send commands through the
 * service's worker to SdkServer over loopback. Replies come back as broadcasts or Config changes
 * on other threads, so tests reset a static first and then await its change. SdkServer's maps
 * persist across tests, which is why each test uses its own IMEIs and fee IDs.
 */
package com.BelnoLin.FreeDream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.core.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.SdkServer;

/** The game-service SDK through BelnoLin's statics and Sdk, its service and the server. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private ActivityController<BelnoLin> controller;
    private BelnoLin game;

    @Before
    public void start() throws Exception {
        controller = Host.start("46000");
        game = controller.get();
    }

    /**
     * userId is reset so that the wait ends only on this request's answer. The server gives each
     * new IMEI the next number, and gives a known IMEI back its old one.
     */
    private static int join(String imei) throws InterruptedException {
        Host.device("46000", imei);
        BelnoLin.userId = 0;
        BelnoLin.getUseInfo();
        Host.await(() -> BelnoLin.getMyID() != 0);
        return BelnoLin.getMyID();
    }

    private static void score(int x) throws InterruptedException {
        // Cleared first; the score upload's reply is expected to set it again.
        BelnoLin.isSetUserOK = false;
        BelnoLin.upPlayerScore(x);
        Host.await(BelnoLin::rtnIsSetUserOK);
    }

    @Test
    public void playerIdAndWorldRanking() throws Exception {
        int id = join("860000000000031");
        score(300);
        // -1 marks "no ranking yet"; the second join is expected to also fetch the ranking, so
        // myRank leaving -1 shows its reply arrived.
        BelnoLin.myRank = -1;
        assertEquals(id, join("860000000000031"));
        Host.await(() -> BelnoLin.getMyRankId() != -1);
        // getMyRankId is 1-based (the server sends position + 1), while the rank arrays are
        // 0-based; for example, top place is id 1 at index 0.
        int place = BelnoLin.getMyRankId() - 1;
        assertEquals(300, BelnoLin.getMyRankScore());
        // The server keeps the nick that upPlayerScore sent, so "nick" is the name BelnoLin
        // reports for the player.
        assertEquals("nick", BelnoLin.getMyRankName());
        assertEquals(id, BelnoLin.getRankUid(place));
        assertEquals(300, BelnoLin.getRankScore(place));
        assertEquals("nick", BelnoLin.getRankName(place));
    }

    @Test
    public void scoresFromTwoDevicesRankInScoreOrder() throws Exception {
        int low = join("860000000000041");
        // Both scores beat the 300 another test may have ranked, so indexes 0 and 1 hold these two
        // players.
        score(1000);
        int high = join("860000000000042");
        assertNotEquals(low, high);
        score(2000);
        assertEquals(high, BelnoLin.getRankUid(0));
        assertEquals(2000, BelnoLin.getRankScore(0));
        assertEquals(low, BelnoLin.getRankUid(1));
        assertEquals(1000, BelnoLin.getRankScore(1));
        // myRank belongs to the last player to upload, the 2000 score, which ranks first.
        assertEquals(1, BelnoLin.getMyRankId());
        assertEquals(2000, BelnoLin.getMyRankScore());
    }

    @Test
    public void payForWangYuStaysUnpaidUntilTheServerSaysPaid() throws Exception {
        BelnoLin.payForWangYu("fee1", 100, "gem", "gems");
        // orderId stays empty until the pay result broadcast arrives.
        Host.await(() -> !game.orderId.isEmpty());
        String unpaid = game.orderId;
        // While unpaid, the server answers ret 1, which must not count as success.
        assertFalse(BelnoLin.isPayForWangYuSucess());
        SdkServer.setPaid(true);
        try {
            BelnoLin.payForWangYu("fee1", 100, "gem", "gems");
            Host.await(BelnoLin::isPayForWangYuSucess);
        } finally {
            SdkServer.setPaid(false);
        }
        // The server numbers orders by count, so the paid retry must carry a new order ID.
        assertNotEquals(unpaid, game.orderId);
        assertEquals("fee1", game.Id);
    }

    @Test
    public void payBackAndCheckOrderAnswerOnTheirActionAndStatisticsAreKept() throws Exception {
        List<String> replies = new CopyOnWriteArrayList<>();
        // A receiver for a custom action, because pay_back and checkOrder broadcast their replies
        // on the action they are given.
        game.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter("test_order"));
        Sdk.getSdk().pay_back("fee2", 10, "test_order", "n", "d");
        Host.await(() -> replies.size() == 1);
        JSONObject order = new JSONObject(replies.get(0)).getJSONObject("data");
        assertEquals("fee2", order.getString("id"));
        // Unpaid, the server's ret is 1.
        assertNotEquals(0, order.getInt("ret"));
        Sdk.getSdk().checkOrder(order.getString("order"), "fee2", "test_order", 10);
        Host.await(() -> replies.size() == 2);
        // checkorder for a known order returns the stored order itself, so both replies must
        // match.
        assertEquals(order.toString(), new JSONObject(replies.get(1)).getJSONObject("data").toString());

        Sdk.getSdk().sendStatistic("fee3", 5, "n", "d");
        // sendStatistic reaches the server as write_db, which records the value.
        Host.await(() -> SdkServer.statistics.stream().anyMatch(s -> s.contains("fee3")));
    }

    @Test
    public void appCheckWarnsAndItsUpdateButtonDownloadsAndInstalls() throws Exception {
        // Host.start's start_app reply sets error to -1, which check must show as the illegal-app
        // warning.
        Host.await(() -> Config.error == -1);
        Sdk.check();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("非法应用，部分功能将被受限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Set directly, so the update dialog can be tested without a server that reports a new
        // version.
        Config.error = 1;
        Config.apk_url = Host.url + "FreeDream.apk";
        Sdk.check();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button is expected to send download_apk; the service then GETs the file and
        // starts the installer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The installer is started from the service's worker thread, so the test waits for it to
        // show up.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A GET returns SdkServer.file for its path, so the downloaded update.apk must hold
        // exactly those bytes.
        assertArrayEquals(SdkServer.file("/FreeDream.apk"), Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void leavingTellsTheServiceQuitAndUnbinds() throws Exception {
        // told persists across tests, so the count is taken before and must then rise.
        int quits = Collections.frequency(SdkServer.told, "quit_app");
        controller.destroy();
        // The service stops itself only after the server has answered quit_app.
        Host.await(() -> Collections.frequency(SdkServer.told, "quit_app") > quits && shadowOf(Host.svc).isStoppedBySelf());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void repliesThatAreNotTheExpectedJsonLeaveTheValues() throws Exception {
        BelnoLin.userId = 7;
        BelnoLin.myRank = 3;
        BelnoLin.rankUid[0] = 9;
        game.orderId = "o1";
        String[] actions = {BelnoLin.GET_USER_INFO_ACTION, BelnoLin.SET_USER_RANK_ACTION, BelnoLin.GET_USER_RANK_ACTION, BelnoLin.SDK_PAYEND_ACTION};
        for (String action : actions) {
            // Text that is not JSON, a value with no data, and a pay_result with no data; none of
            // these may change a value.
            for (String data : new String[] {"not json", "{\"value\":\"{}\"}", "{\"method\":\"pay_result\"}"}) {
                game.sendBroadcast(new Intent(action).putExtra("data", data));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, BelnoLin.getMyID());
        assertEquals(3, BelnoLin.getMyRankId());
        assertEquals(9, BelnoLin.getRankUid(0));
        assertEquals("o1", game.orderId);
        assertFalse(BelnoLin.isPayForWangYuSucess());
    }
}
