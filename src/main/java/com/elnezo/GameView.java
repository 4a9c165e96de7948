package com.elnezo;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cocos2dx.lib.l;

// The software game view (mode 0): the engine draws into its surface.
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Registering itself for surface callbacks lets surfaceCreated hand the new Surface to the
     * engine.
     */
    public GameView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Mode 0 gives the engine a Surface with no texture or SurfaceTexture, while the GL view
        // hands over a texture instead.
        l.e(holder.getSurface(), 0, null);
        // message 3: the video surface has been created
        GameActivity.inputHandler.sendEmptyMessage(3);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
