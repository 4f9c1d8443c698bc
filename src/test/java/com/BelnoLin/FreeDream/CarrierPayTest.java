/*
 * Checks which carrier BelnoLin picks from the SIM operator code, and the order flow for each
 * carrier's billing. China Mobile orders complete inside CMOrder, because Purchase.order calls its
 * listener before it returns. The Telecom and Unicom orders open a pay screen for a result;
 * payScreen plays that screen out and hands the result back. Paid runs turn the billing classes'
 * static paid switch on, and switch it off in finally so later tests see the unpaid default.
 */
package com.BelnoLin.FreeDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.egame.terminal.paysdk.EgamePay;

import com.umeng.social.CCUMSocialController;
import com.unicom.dcLoader.Utils;

import java.time.Duration;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The carrier at start, and each carrier's payment, unpaid and paid. */
@RunWith(RobolectricTestRunner.class)
public class CarrierPayTest {
    @Test
    public void carrierComesFromTheSimOperator() throws Exception {
        // mobileName is static and outlives earlier tests, so it is reset first; an empty operator
        // is expected to leave it at 0.
        BelnoLin.mobileName = 0;
        Host.start("");
        assertEquals(0, BelnoLin.getMobileName());
        Host.start("46001");
        assertEquals(46001, BelnoLin.getMobileName());
        Host.start("46003");
        assertEquals(46003, BelnoLin.getMobileName());
        // Cleared so that assertNotNull shows it was this start that created the purchase
        // instance.
        BelnoLin.purchase = null;
        Host.start("46007");
        // 46007 is expected to read as 46000, the code the China Mobile tests start with.
        assertEquals(46000, BelnoLin.getMobileName());
        assertNotNull(BelnoLin.purchase);
    }

    @Test
    public void chinaMobileOrderUnpaid() throws Exception {
        Host.start("46002");
        BelnoLin.CMOrder("30000001");
        // Without paid, Purchase.order answers 401 with a null map, which must set only the fail
        // flag.
        assertTrue(IAPListener.isOrderFail());
        assertFalse(IAPListener.isOrderSucess());
    }

    @Test
    public void chinaMobileOrderPaid() throws Exception {
        Host.start("46000");
        Purchase.setPaid(true);
        try {
            BelnoLin.CMOrder("30000001");
        } finally {
            Purchase.setPaid(false);
        }
        assertTrue(IAPListener.isOrderSucess());
        assertFalse(IAPListener.isOrderFail());
    }

    /** The pay screen that BelnoLin started for requestCode, run until it pays, its result handed back to BelnoLin. */
    private static void payScreen(BelnoLin game, Class<? extends Activity> screen, int requestCode, int resultCode) {
        // The most recent startActivityForResult call from the game, with its intent and request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // setup() runs the pay screen through create, start and resume.
        Activity pay = Robolectric.buildActivity(screen, started.intent).setup().get();
        assertFalse(pay.isFinishing());
        // Moves the main looper's clock forward 2 s; the screen is expected to finish itself
        // within that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(pay.isFinishing());
        assertEquals(resultCode, shadowOf(pay).getResultCode());
        // Delivers the result to the game's onActivityResult, which is expected to pass it on to
        // CCUMSocialController; that class records the codes checked below.
        shadowOf(game).receiveResult(started.intent, resultCode, shadowOf(pay).getResultIntent());
        assertEquals(requestCode, CCUMSocialController.requestCode);
        assertEquals(resultCode, CCUMSocialController.resultCode);
    }

    @Test
    public void chinaTelecomPayUnpaid() throws Exception {
        BelnoLin game = Host.start("46003").get();
        // The static flags may still be set by another test, so they are cleared; after this, a
        // true result can only come from this payment.
        CTPay.setOrderFail(false);
        CTPay.setMyOrderID("TOOL5");
        game.CTOrder();
        // The Telecom screen uses request code 1 and is expected to end with result 100.
        payScreen(game, CTPay.class, 1, 100);
        assertTrue(CTPay.isOrderFail());
        // -1 is the error code EgamePay.pay gives payFailed when not paid, and it shows up in the
        // dialog text.
        assertEquals("道具支付失败：错误代码：-1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void chinaTelecomPayPaid() throws Exception {
        BelnoLin game = Host.start("46003").get();
        CTPay.setOrderSucess(false);
        CTPay.setMyOrderID("TOOL5");
        game.CTOrder();
        EgamePay.setPaid(true);
        try {
            payScreen(game, CTPay.class, 1, 100);
        } finally {
            EgamePay.setPaid(false);
        }
        assertTrue(CTPay.isOrderSucess());
        assertEquals("道具支付成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void chinaUnicomPayUnpaid() throws Exception {
        BelnoLin game = Host.start("46001").get();
        UniPay.setOrderFail(false);
        UniPay.setOrderSucess(false);
        UniPay.setMyOrderID("90001");
        game.UniOrder();
        // The Unicom screen uses request code 2 and result 200; unpaid, Utils.pay answers flag 2.
        payScreen(game, UniPay.class, 2, 200);
        assertTrue(UniPay.isOrderFail());
        assertFalse(UniPay.isOrderSucess());
    }

    @Test
    public void chinaUnicomPayPaid() throws Exception {
        BelnoLin game = Host.start("46001").get();
        UniPay.setOrderSucess(false);
        UniPay.setMyOrderID("90001");
        game.UniOrder();
        Utils.setPaid(true);
        try {
            // While paid, Utils.pay answers flag 9, which must set the success flag.
            payScreen(game, UniPay.class, 2, 200);
        } finally {
            Utils.setPaid(false);
        }
        assertTrue(UniPay.isOrderSucess());
    }
}
