/*
 * Starts BelnoLin through Host and checks what is set up. The content view must be the cocos2d-x
 * GL view. Receivers must be registered for exactly the four SDK actions plus screen-off and
 * user-present. The seven sounds must load as distinct IDs, and the SDK service must be bound.
 * Sdk.md5 must be the signing certificate's MD5, and the server must hear start_app. Finally it
 * prints a summary line.
 */
package com.BelnoLin.FreeDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.view.ViewGroup;

import com.pelvevo.sdk.Sdk;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import sdkserver.SdkServer;

/** The host launches BelnoLin. Also the README's start: it prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsWithGlViewReceiversSoundsAndSdkService() throws Exception {
        BelnoLin game = Host.start("46000").get();
        Application app = RuntimeEnvironment.getApplication();

        // The first child of the content frame is the view the activity passed to setContentView.
        Object content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof Cocos2dxGLSurfaceView);
        Set<String> actions = new HashSet<>();
        // Gathers every action of every registered receiver, so extra or missing registrations
        // both fail the equality below.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            w.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        assertEquals(Set.of(BelnoLin.GET_USER_INFO_ACTION, BelnoLin.SET_USER_RANK_ACTION, BelnoLin.GET_USER_RANK_ACTION,
                BelnoLin.SDK_PAYEND_ACTION, "android.intent.action.SCREEN_OFF", "android.intent.action.USER_PRESENT"), actions);
        // Seven distinct IDs show that each sound was loaded separately.
        assertEquals(7, Set.of(SoundManage.music0, SoundManage.music1, SoundManage.music2, SoundManage.music3,
                SoundManage.music4, SoundManage.music5, SoundManage.music6).size());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // %032x pads the leading zeros that BigInteger drops, giving the 32 lowercase hex digits
        // Md5.getmd5_str produces.
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(HexFormat.of().parseHex(Host.CERT)))), Sdk.md5);
        // start_app is sent from the worker, so the test waits until the server has recorded it.
        Host.await(() -> SdkServer.told.contains("start_app"));
        assertEquals(46000, BelnoLin.getMobileName());

        System.out.println("BelnoLin started: content view " + content.getClass().getSimpleName()
                + ", getMobileName() " + BelnoLin.getMobileName() + ", SDK service bound, server told " + SdkServer.told);
    }
}
