// Stand-in for the native game engine's Java bridge (the engine itself is not rebuilt here).
// Each call the shell makes is logged under the tag "engine"; i(...) also does the engine's
// part of building the screen: it asks the activity for the software game view (mode 0).
package com.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.elnezo.GameActivity;

public class l {
    public static Handler m;
    public static Activity ca;

    private static void log(Object... args) {
        StringBuilder line = new StringBuilder();
        for (Object arg : args)
            line.append(line.length() == 0 ? "" : " ").append(arg);
        Log.i("engine", line.toString());
    }

    // tick
    public static void a() { log("a"); }

    // audio buffer flushed
    public static void b() { log("b"); }

    // the video surface: a Surface (mode 0) or a GL texture and its SurfaceTexture (mode 1)
    public static void e(Surface surface, int texture, SurfaceTexture surfaceTexture) {
        log("e", surface, texture, surfaceTexture);
    }

    // pause
    public static void h() { log("h"); }

    public static void i(Context context, int width, int height, float ratioWidth, float ratioHeight, float scaleFactor) {
        log("i", width, height, ratioWidth, ratioHeight, scaleFactor);
        ((GameActivity) ca).setupViews(0);
    }

    // resume
    public static void j() { log("j"); }

    // input: type 0 touch, 1 key; pressed 0 down, 1 up, 2 move, 3 tap
    public static void m(int x, int y, int key, int type, int pressed) { log("m", x, y, key, type, pressed); }

    // a video frame is available
    public static void n() { log("n"); }

    // exit
    public static void o() { log("o"); }

    // draw a frame
    public static void p() { log("p"); }

    // the video surface is ready
    public static void w() { log("w"); }
}
