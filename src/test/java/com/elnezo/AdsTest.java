/*
 * Checks the ad choices of GameActivity under Robolectric. Each test stores the remote ad settings
 * in the "stats_config" preferences, launches the activity, drains the main looper and reads the
 * calls the ad SDK stubs logged under their tags. The admob and chartboost helpers strip set-up
 * and lifecycle lines, so only show calls are compared. The tests cover the start ad, the middle
 * ad sent by handler messages, the banner's placement, the back-key exit dialog and SDK start-up
 * with lifecycle forwarding. ShadowLog.reset before each step keeps only that step's calls.
 */
package com.elnezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The AdMob stub's log line for showing the interstitial with the placeholder ad unit.
     */
    private static final String ADMOB_SHOW = "interstitial show interstitial-placeholder\n";

    // the remote ad settings, as the stats server hands them down: start, middle, end, probability
    private static GameActivity start(String... params) throws Exception {
        // Only the first params.length keys are written; the others keep what an earlier start in
        // the same test stored, and more than four params would overrun keys.
        SharedPreferences.Editor config = RuntimeEnvironment.getApplication().getSharedPreferences("stats_config", 0).edit();
        String[] keys = {"param_start", "param_middle", "param_end", "param_prob"};
        for (int i = 0; i < params.length; i++)
            config.putString(keys[i], params[i]);
        config.commit();
        GameActivity activity = StartTest.launch();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String admob() {
        // (?m) makes ^ match at each line start, so every banner and loadAd line is dropped and
        // only interstitial calls remain.
        return StartTest.calls("AdMob").replaceAll("(?m)^(banner|loadAd).*\n", "");
    }

    private static String chartboost() {
        // Drops lifecycle (on...), cache and start lines, leaving the show calls.
        return StartTest.calls("Chartboost").replaceAll("(?m)^(on|cache|start).*\n", "");
    }

    @Test
    public void startAdFollowsTheRemoteSetting() throws Exception {
        // A start setting that is not a number gives the AdMob interstitial, "1" gives a
        // Chartboost interstitial and no AdMob show, and "2" gives Chartboost's more-apps screen.
        start("x");
        assertEquals(ADMOB_SHOW, admob());
        ShadowLog.reset();
        start("1");
        assertEquals("showInterstitial Default\n", chartboost());
        assertEquals("", admob());
        ShadowLog.reset();
        start("2");
        assertEquals("showMoreApps Default\n", chartboost());
    }

    @Test
    public void messagesShowTheMiddleAdOrMoreApps() throws Exception {
        // With middle 0 and probability -1, messages 101, 102 and 7 together produce one more-apps
        // call and one AdMob interstitial.
        start("1", "0", "0", "-1");
        ShadowLog.reset();
        GameActivity.handler.sendEmptyMessage(101);
        GameActivity.handler.sendEmptyMessage(102);
        GameActivity.handler.sendEmptyMessage(7);
        idle();
        assertEquals("showMoreApps Default\n", chartboost());
        assertEquals(ADMOB_SHOW, admob());

        // With middle 1 and probability 100, message 7 alone produces a Chartboost interstitial.
        start("0", "1", "0", "100");
        ShadowLog.reset();
        GameActivity.handler.sendEmptyMessage(7);
        idle();
        assertEquals("showInterstitial Default\n", chartboost());
    }

    @Test
    public void bannerSitsAtTheBottomAndShowsWhenLoaded() throws Exception {
        GameActivity activity = start();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.bannerAd.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, params.gravity);
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());
    }

    /**
     * Resetting the dialog shadow first means a null result shows that this back press opened no
     * dialog; when one opens, its text is checked.
     */
    private static AlertDialog back(GameActivity activity) {
        ShadowAlertDialog.reset();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null)
            assertEquals("Are you sure to exit this game?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void backShowsTheEndAdThenAsksToExit() throws Exception {
        GameActivity activity = start();
        ShadowLog.reset();
        // Negative shows the AdMob interstitial and positive shows more apps; neither finishes the
        // activity.
        back(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(ADMOB_SHOW, admob());
        back(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("showMoreApps Default\n", chartboost());
        assertFalse(activity.isFinishing());

        // With end setting 1, the neutral button shows a Chartboost interstitial, finishes the
        // activity, and the last engine call is the exit call o.
        activity = start("0", "0", "1");
        ShadowLog.reset();
        back(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("showInterstitial Default\n", chartboost());
        assertTrue(activity.isFinishing());
        assertTrue(StartTest.engine().endsWith("o\n"));
    }

    @Test
    public void anEndAdThatFailsToLoadClearsTheFlags() throws Exception {
        GameActivity activity = start();
        // With no ad unit id, back opens no dialog and all three flags are left false.
        activity.interstitialAd.setAdUnitId(null);
        assertNull(back(activity));
        assertFalse(activity.keyHandled || activity.exitOnAdClose || activity.exitOnClose);
    }

    @Test
    public void lifecycleReachesTheEngineAndTheSdks() throws Exception {
        // Built directly rather than through launch, so the start-up calls of Chartboost and
        // Tapjoy are checked before any reset; pause then resume must reach the engine (h, j), the
        // banner, Chartboost and the stats agent in that order.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(StartTest.calls("Chartboost").contains("cacheInterstitial Default\ncacheMoreApps Default\n"));
        assertEquals("connect tapjoy-key-placeholder {TJC_OPTION_ENABLE_LOGGING=true}\n", StartTest.calls("Tapjoy"));
        ShadowLog.reset();
        controller.pause().resume();
        assertEquals("h\nj\n", StartTest.engine());
        assertEquals("banner pause\nbanner resume\n", StartTest.calls("AdMob"));
        assertEquals("onPause\nonResume\n", StartTest.calls("Chartboost"));
        assertEquals("onPause\nonResume\n", StartTest.calls("StatsAgent"));
    }
}
