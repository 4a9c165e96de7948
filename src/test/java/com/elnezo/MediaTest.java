/*
 * Tests the audio and video paths that feed the engine. AudioPlayer is driven directly: initTrack
 * accepts or refuses a format, writeSamples returns how many bytes it took, and a flush thread
 * reports each flushed buffer to the engine as b. flushes polls the engine log from the test
 * thread, since those reports come from another thread. The GL test takes the renderer from the GL
 * view and runs its callbacks with a proxy GL10. The last test fires the software view's surface
 * callbacks through Robolectric's fake holder.
 */
package com.elnezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // waits for the flush thread to tell the engine as many flushes as asked
    private static void flushes(int count) {
        // Waits up to 5 s of real time; split with limit -1 keeps trailing empty parts, so
        // "b\nb\n" splits into three and counts 2.
        long end = SystemClock.elapsedRealtime() + 5000;
        while (StartTest.engine().split("b\n", -1).length - 1 < count && SystemClock.elapsedRealtime() < end)
            Thread.yield();
        assertEquals(count, StartTest.engine().split("b\n", -1).length - 1);
    }

    @Test
    public void audioPlaysWhatTheEngineWrites() {
        AudioPlayer player = new AudioPlayer();
        // 16-bit stereo is accepted (1); 24-bit or three channels are refused (0), and a good
        // format is set again before playback.
        assertEquals(1, player.initTrack(44100, 2, 16, 4096));
        assertEquals(100, player.writeSamples(100, new byte[100]));
        assertEquals(0, player.initTrack(44100, 2, 24, 4096));
        assertEquals(0, player.initTrack(44100, 3, 16, 4096));
        assertEquals(1, player.initTrack(44100, 2, 16, 4096));
        // Starting playback gives the first flush, and each accepted write one more.
        player.startPlayback();
        flushes(1);
        assertEquals(100, player.writeSamples(100, new byte[100]));
        flushes(2);
        player.pause();
        // While paused nothing is taken; after resume only the given count of 50 is written from a
        // 100-byte array.
        assertEquals(0, player.writeSamples(100, new byte[100]));
        player.resume();
        assertEquals(50, player.writeSamples(50, new byte[100]));
        flushes(3);

        player.stopAndRelease();
        // After release a new track (8 kHz mono 8-bit) can be set up and started; the flush count
        // continues from the earlier ones.
        assertEquals(1, player.initTrack(8000, 1, 8, 512));
        player.startPlayback();
        flushes(4);
        assertEquals(10, player.writeSamples(10, new byte[10]));
        flushes(5);
    }

    @Test
    public void glSurfaceHandsItsTextureToTheEngine() throws Exception {
        GameActivity activity = StartTest.launch();
        activity.setupViews(1);
        assertSame(GameActivity.surfaceView, activity.container.getChildAt(2));
        // GLSurfaceView keeps its renderer in the private mRenderer field, so it is read by
        // reflection.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GameSurfaceView.Renderer renderer = (GameSurfaceView.Renderer) field.get(GameActivity.surfaceView);
        final int[] generated = {0};
        // Only glGenTextures is answered, writing 7, 8 and so on at the given offset and counting
        // calls; every other GL method does nothing.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures"))
                ((int[]) args[1])[(int) args[2]] = 7 + generated[0]++;
            return null;
        });
        idle();
        ShadowLog.reset();

        renderer.onSurfaceCreated(gl, null);
        renderer.onDrawFrame(gl);
        idle();
        String created = "e null 7 " + GameSurfaceView.Renderer.surfaceTexture + "\nw\n";
        assertEquals(created, StartTest.engine());
        // A second surface creation gives the engine the same texture 7 without generating
        // another, as generated staying 1 shows.
        renderer.onSurfaceCreated(gl, null);
        renderer.onFrameAvailable(GameSurfaceView.Renderer.surfaceTexture);
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        idle();
        assertEquals(created + "e null 7 " + GameSurfaceView.Renderer.surfaceTexture + "\nn\np\np\nw\n", StartTest.engine());
        assertEquals(1, generated[0]);
        // surfaceTexture is a static field, so it is released here rather than left for later
        // tests.
        GameSurfaceView.Renderer.releaseSurface();
    }

    @Test
    public void gameViewHandsItsSurfaceToTheEngine() throws Exception {
        GameActivity activity = StartTest.launch();
        idle();
        ShadowLog.reset();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(GameActivity.gameView).getFakeSurfaceHolder();
        assertTrue(holder.getCallbacks().contains(GameActivity.gameView));
        // Every registered callback is told of the surface, as the system would do; the game view
        // passes its Surface with texture 0, and w follows.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        idle();
        assertEquals("e " + holder.getSurface() + " 0 null\nw\n", StartTest.engine());
    }
}
