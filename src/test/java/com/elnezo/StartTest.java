/*
 * Holds the launch and log helpers the other tests use, plus a check of start-up. launch resolves
 * the launcher intent from the manifest and builds that activity through setup. calls joins the
 * messages ShadowLog holds for one tag, one per line, and engine reads the tag the engine stub
 * logs under. The test checks the engine's init call and the view tree.
 */
package com.elnezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    // Launches the app as the launcher does and returns the activity that the intent started.
    static GameActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bowarcher.man");
        // asSubclass throws a ClassCastException if the launcher's activity is not a GameActivity;
        // setup runs create, start, postCreate, resume and makes it visible.
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return (GameActivity) Robolectric.buildActivity(activity.asSubclass(GameActivity.class), intent).setup().get();
    }

    // What the engine (or the SDK logging under that tag) was told, one line a call.
    static String calls(String tag) {
        StringBuilder calls = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            calls.append(item.msg).append('\n');
        return calls.toString();
    }

    static String engine() {
        return calls("engine");
    }

    @Test
    public void launcherStartsTheEngineAndItsViews() throws Exception {
        GameActivity activity = launch();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        // The engine's first call is init with the display size in pixels, then 1.0, 1.0 and 0.9.
        assertTrue(engine().startsWith("i " + metrics.widthPixels + " " + metrics.heightPixels + " 1.0 1.0 0.9\n"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The container is the content view's first child; it holds the game view and then the
        // banner, and nothing else.
        assertSame(activity.container, content.getChildAt(0));
        assertSame(GameActivity.gameView, activity.container.getChildAt(0));
        assertTrue(activity.container.getChildAt(1) instanceof AdView);
        assertEquals(2, activity.container.getChildCount());
    }
}
