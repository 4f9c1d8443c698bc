/*
 * Checks the game's device jobs after a Host start. Sound effects are played by number through
 * SoundManage's static SoundPool. The wake lock is held in the foreground, released in the
 * background and taken anew on return. The music volume is muted while the screen is off. The
 * social controller is given the game activity, and the WeChat callback screen is exported.
 * Broadcasts sent through the game reach its receivers only when the main looper runs, so each
 * send is followed by an idle.
 */
package com.BelnoLin.FreeDream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;

import com.BelnoLin.FreeDream.wxapi.WXEntryActivity;
import com.umeng.social.CCUMSocialController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** Sound effects, the wake lock, muting while the screen is off, social. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    @Test
    public void playSoundPlaysTheSoundOfItsNumberOnly() throws Exception {
        Host.start("46000");
        // The seven raw sounds, listed in the order their numbers 0 to 6 are expected to select.
        int[] raw = {R.raw.buster, R.raw.chibang, R.raw.copter, R.raw.feidie, R.raw.lighting, R.raw.rock, R.raw.space};
        // x runs from -1 to 7, one step past each end, so numbers out of range must play nothing.
        for (int x = -1; x <= raw.length; x++) {
            // Clearing the record between numbers makes each x be checked alone.
            shadowOf(SoundManage.sp).clearPlayed();
            SoundManage.playSound(x);
            for (int i = 0; i < raw.length; i++) {
                assertEquals(i == x, shadowOf(SoundManage.sp).wasResourcePlayed(raw[i]));
            }
        }
    }

    @Test
    public void wakeLockIsHeldReleasedAndHeldAgain() throws Exception {
        Host.start("46000");
        PuPowerManage.setWakeLock();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        PuPowerManage.enterBackground();
        assertFalse(first.isHeld());
        PuPowerManage.enterForeground();
        // Coming back to the foreground must create a new lock rather than take the released one
        // again.
        assertNotSame(first, ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void screenOffMutesMusicAndUnlockRestoresIt() throws Exception {
        BelnoLin game = Host.start("46000").get();
        AudioManager am = game.getSystemService(AudioManager.class);
        // The volume to restore; muting is then seen as the drop to 0.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A second SCREEN_OFF while already muted must not save the muted 0 as the volume to
        // restore; if it did, USER_PRESENT would bring back 0 instead of 6.
        game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void socialIsInitialisedAndTheWeChatCallbackOpensAndCloses() throws Exception {
        BelnoLin game = Host.start("46000").get();
        assertSame(game, CCUMSocialController.activity);
        assertEquals("com.MrPuJump.FreeDream", CCUMSocialController.descriptor);
        assertTrue(game.getPackageManager().getActivityInfo(new ComponentName(game, WXEntryActivity.class), 0).exported);
        // The callback screen is expected to close as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
