/*
 * Drives GameActivity under Robolectric with synthetic touches, pad keys, a joystick, the
 * text-input dialog and the tick scheduler, then compares the engine calls the l stub logs. touch
 * builds a one- or two-pointer MotionEvent, dispatches it through the activity and drains the main
 * looper; later moves the looper clock on. keys keeps only the engine's key calls, so expectations
 * are written as key code, type and pressed flag. padEnabled, keyLayoutType and pad are static
 * GameActivity fields; tests set them before start and resetOptions restores them after each test.
 */
package com.elnezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * Each is a key code with type 1; appending "0," or "1," gives one keys() entry, so L + "0,"
     * is left pressed.
     */
    private static final String L = KeyEvent.KEYCODE_DPAD_LEFT + " 1 ", R = KeyEvent.KEYCODE_DPAD_RIGHT + " 1 ",
            U = KeyEvent.KEYCODE_DPAD_UP + " 1 ", D = KeyEvent.KEYCODE_DPAD_DOWN + " 1 ";
    private GameActivity activity;
    /**
     * Every event of a gesture reuses the time of its ACTION_DOWN, as MotionEvent expects.
     */
    private long downTime;
    /**
     * Pointer id used for one-finger events; it stays 0 until a test needs the finger that remains
     * after another lifts.
     */
    private int soleId;

    @After
    public void resetOptions() {
        GameActivity.padEnabled = false;
        GameActivity.keyLayoutType = 0;
        GameActivity.pad = null;
    }

    private void start() throws Exception {
        activity = StartTest.launch();
        idle();
        ShadowLog.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // one finger (id soleId); or a second one (index 1) beside the first at (x0, y0)
    private void touch(int action, float x, float y, float... first) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        // With two pointers, index 1 gets (x, y) and index 0 gets the first finger's point; their
        // ids are 0 and 1.
        int count = first.length == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = count == 1 ? soleId : i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == count - 1 ? x : first[0];
            coords[i].y = i == count - 1 ? y : first[1];
        }
        // After the coordinates come metaState 0, buttonState 0, precisions 1 and 1, then
        // deviceId, edgeFlags, source and flags all 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    private static void later(long millis) {
        // Advances the paused main looper's clock and runs every message that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // the engine's key calls, "code 1 pressed" each
    private static String keys() {
        StringBuilder keys = new StringBuilder();
        // Key calls carry x and y of 0, so substring(6) leaves "code type pressed".
        for (String call : StartTest.engine().split("\n"))
            if (call.startsWith("m 0 0 "))
                keys.append(call.substring(6)).append(',');
        return keys.toString();
    }

    @Test
    public void gesturesReachTheEngine() throws Exception {
        start();
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_UP, 10, 20);
        touch(MotionEvent.ACTION_DOWN, 30, 40);
        touch(MotionEvent.ACTION_UP, 30, 40);
        later(500);
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        later(20);
        touch(MotionEvent.ACTION_MOVE, 150, 260);
        later(20);
        touch(MotionEvent.ACTION_UP, 250, 460);
        // The first quick tap gives down, tap (3) and up; the second tap right after gives only
        // down and up. The drag started 500 ms later gives down, move (2) and up, and its up is
        // reported twice.
        assertEquals("m 10 20 0 0 0\nm 10 20 0 0 3\nm 10 20 0 0 1\n"
                + "m 30 40 0 0 0\nm 30 40 0 0 1\n"
                + "m 50 60 0 0 0\nm 150 260 0 0 2\nm 250 460 0 0 1\nm 250 460 0 0 1\n", StartTest.engine());
    }

    @Test
    public void keyPadKeysPressAndReleaseWithSeveralFingers() throws Exception {
        GameActivity.padEnabled = true;
        start();
        GameActivity.handler.sendEmptyMessage(100);
        GameActivity.handler.sendEmptyMessage(100);
        idle();
        // Two base views plus six pad views: the second message 100 does not add another set.
        assertEquals(2 + 6, activity.container.getChildCount());

        // layout 0 on 320x470: unit 30, margin 5; left key 5-35 x 405-435, up key 35-65 x 375-405
        touch(MotionEvent.ACTION_DOWN, 20, 420);
        // The pointer index is shifted into the action, so this is index 1 going down on the up
        // key while index 0 holds left; the keys release in the reverse order.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 390, 20, 420);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 390, 20, 420);
        touch(MotionEvent.ACTION_UP, 20, 420);
        assertEquals(L + "0," + U + "0," + U + "1," + L + "1,", keys());

        ShadowLog.reset();
        // A touch away from every key goes to the engine as a plain touch (type 0, pressed 0).
        touch(MotionEvent.ACTION_DOWN, 200, 100);
        assertEquals("m 200 100 0 0 0\n", StartTest.engine());
    }

    @Test
    public void joystickPressesTheDirectionKeys() throws Exception {
        GameActivity.padEnabled = true;
        GameActivity.keyLayoutType = 10;
        start();
        GameActivity.handler.sendEmptyMessage(100);
        idle();

        // the stick's centre: (155, 315), radius 150
        touch(MotionEvent.ACTION_DOWN, 155, 315);
        // An offset of (15, -15) stays inside the joystick's dead zone, so no key is pressed.
        touch(MotionEvent.ACTION_MOVE, 170, 300);
        assertEquals("", keys());
        // Up-right presses up and right; moving on to the left releases both and presses left.
        touch(MotionEvent.ACTION_MOVE, 255, 215);
        touch(MotionEvent.ACTION_MOVE, 55, 315);
        touch(MotionEvent.ACTION_UP, 55, 315);
        touch(MotionEvent.ACTION_DOWN, 155, 315);
        touch(MotionEvent.ACTION_MOVE, 55, 315);
        assertEquals(U + "0," + R + "0," + U + "1," + R + "1," + L + "0," + L + "1," + L + "0,", keys());
        touch(MotionEvent.ACTION_UP, 55, 315);
        ShadowLog.reset();

        // the up key at 285-315 x 435-465 held, the stick moved and lifted by a second finger
        touch(MotionEvent.ACTION_DOWN, 300, 450);
        // The stick's finger is index 1 here, so its moves and its lift must still press and
        // release left while the key stays held.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 155, 315, 300, 450);
        touch(MotionEvent.ACTION_MOVE, 55, 315, 300, 450);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 55, 315, 300, 450);
        touch(MotionEvent.ACTION_UP, 300, 450);
        // the key's finger lifted first: the stick's finger moves on as index 0
        touch(MotionEvent.ACTION_DOWN, 300, 450);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 155, 315, 300, 450);
        // With no index shift this lifts index 0, the key's finger, leaving the stick's finger as
        // the only pointer.
        touch(MotionEvent.ACTION_POINTER_UP, 155, 315, 300, 450);
        // The remaining finger keeps the id 1 it had as the second pointer.
        soleId = 1;
        touch(MotionEvent.ACTION_MOVE, 55, 315);
        touch(MotionEvent.ACTION_UP, 55, 315);
        assertEquals(U + "0," + L + "0," + L + "1," + U + "1," + U + "0," + U + "1," + L + "0," + L + "1,", keys());
    }

    private AlertDialog typeIn(String text) {
        // Message 201 opens the INPUT dialog; the text is put into its EditText before a button is
        // clicked.
        GameActivity.handler.sendEmptyMessage(201);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("INPUT", shadowOf(dialog).getTitle().toString());
        ((EditText) shadowOf(dialog).getView()).setText(text);
        return dialog;
    }

    @Test
    public void typedTextIsSentAsKeys() throws Exception {
        start();
        typeIn("ab").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Each character is sent as its char code, pressed then released: 'a' is 97, 'b' is 98.
        assertEquals("97 1 0,97 1 1,98 1 0,98 1 1,", keys());

        ShadowLog.reset();
        // Both an empty text confirmed with OK and a text dismissed with the negative button send
        // nothing.
        typeIn("").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        typeIn("c").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("", StartTest.engine());
    }

    @Test
    public void ticksAreScheduledAndCancelled() throws Exception {
        start();
        // Two immediate ticks asked for before the looper runs give a single tick call.
        GameActivity.inputHandler.scheduleTick(0);
        GameActivity.inputHandler.scheduleTick(0);
        idle();
        assertEquals("a\n", StartTest.engine());

        GameActivity.inputHandler.scheduleTick(0);
        // The immediate tick runs at once; both 50 ms ticks run once the clock moves on 50 ms,
        // making four in all.
        GameActivity.inputHandler.scheduleTick(50);
        GameActivity.inputHandler.scheduleTick(50);
        idle();
        assertEquals("a\na\n", StartTest.engine());
        later(50);
        assertEquals("a\na\na\na\n", StartTest.engine());

        GameActivity.inputHandler.scheduleTick(0);
        GameActivity.inputHandler.scheduleTick(50);
        // cancel drops the pending immediate and delayed ticks alike, so only the tick scheduled
        // afterwards runs.
        GameActivity.inputHandler.cancel();
        later(50);
        GameActivity.inputHandler.scheduleTick(0);
        idle();
        assertEquals("a\na\na\na\na\n", StartTest.engine());
    }
}
