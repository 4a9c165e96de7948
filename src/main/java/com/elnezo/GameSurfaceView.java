/*
 * A GLSurfaceView that asks for an OpenGL ES 2.0 context and an RGB565 config, and draws only on
 * request. Its Renderer keeps one static SurfaceTexture bound to a generated GL texture. Each new
 * frame on that texture sets a flag and calls l.n(), and from the first frame on every draw calls
 * l.p(). Each surface creation hands the texture id and SurfaceTexture to l.e() and sends message
 * 3 to GameActivity.inputHandler.
 */
package com.elnezo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.cocos2dx.lib.l;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("NewApi")
public class GameSurfaceView extends GLSurfaceView {

    private static String logTag = "2400";

    public GameSurfaceView(Context context) {
        super(context);
        this.setEGLContextFactory(new ContextFactory());
        this.setEGLConfigChooser(new ConfigChooser());
        this.setRenderer(new Renderer());
        // With RENDERMODE_WHEN_DIRTY, onDrawFrame runs only when a render is requested or the
        // surface is recreated, not in a continuous loop.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
    
    public static final class Renderer implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
        /**
         * Static, so the same SurfaceTexture outlives individual surfaces and renderer instances
         * until releaseSurface clears it.
         */
        public static android.graphics.SurfaceTexture surfaceTexture = null;
        // kept with the SurfaceTexture, so that a new surface hands the engine the same texture
        private static int[] textures = new int[1];
        /**
         * Set on the first frame and never cleared, so every later draw calls l.p().
         */
        private boolean frameAvailable = false;

        @Override
        public final void onDrawFrame(GL10 gl10) {
            if (frameAvailable) {
                l.p();
            }
        }

        @Override
        public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        }

        @Override
        public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            // Only builds a texture while none is held; after releaseSurface, the next creation
            // generates a new texture and SurfaceTexture.
            if (surfaceTexture == null) {
                gl10.glGenTextures(1, textures, 0);
                surfaceTexture = new SurfaceTexture(textures[0]);
                surfaceTexture.setOnFrameAvailableListener(this);
            }

            // Runs on every surface creation, even when the texture is reused.
            l.e(null, textures[0], surfaceTexture);
            // message 3: the video surface has been created
            GameActivity.inputHandler.sendEmptyMessage(3);
        }

        /**
         * Detaches the listener and drops the static reference so the next onSurfaceCreated builds
         * a new one. This requires surfaceTexture to be non-null.
         */
        public static void releaseSurface() {
        	surfaceTexture.setOnFrameAvailableListener(null);
        	surfaceTexture = null;
        }

        @Override
        public final void onFrameAvailable(SurfaceTexture surfaceTexture1) {
            if (!frameAvailable) {
                frameAvailable = true;
            }
            // Called for every frame, not just the first.
            l.n();
        }
    }
    private static final class ConfigChooser implements EGLConfigChooser {

        private static int renderableType = 4;
        /**
         * Asks EGL for at least 4 bits per colour channel and the renderable type in
         * renderableType; EGL_NONE ends the list.
         */
        private static int configSpec[] =
                {
                        EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, renderableType,
                        EGL10.EGL_NONE
                };
        private int scratch[] = new int[1];
        /**
         * pickConfig needs red, green, blue and alpha to equal these sizes exactly, and depth and
         * stencil to be at least these; at 0, any depth or stencil passes.
         */
        protected int redSize = 5, greenSize = 6, blueSize = 5, alphaSize = 0, depthSize = 0, stencilSize = 0;


        @Override
        public final EGLConfig chooseConfig(EGL10 egl10, EGLDisplay eglDisplay) {
            // The first eglChooseConfig call passes no array and only counts matches. The second
            // fills an array of that size. It throws when nothing matches.
            int[] configCounts = new int[1];
            egl10.eglChooseConfig(eglDisplay, configSpec, null, 0, configCounts);
            int totalConfigs = configCounts[0];
            if (totalConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            } else {
                EGLConfig[] configs = new EGLConfig[totalConfigs];
                egl10.eglChooseConfig(eglDisplay, configSpec, configs, totalConfigs, configCounts);
                return pickConfig(egl10, eglDisplay, configs);
            }
        }

        /**
         * Returns the first config, in EGL's order, with sizes 5, 6, 5 and 0 for red, green, blue
         * and alpha; for example, an 8/8/8/8 config is skipped. Returns null when none fits.
         */
        private EGLConfig pickConfig(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig[] configs) {
            for (EGLConfig config : configs) {
                int depth = getConfigAttrib(egl10, eglDisplay, config, EGL10.EGL_DEPTH_SIZE);
                int stencil = getConfigAttrib(egl10, eglDisplay, config, EGL10.EGL_STENCIL_SIZE);

                if ((depth >= depthSize) && stencil >= stencilSize) {
                    int red = getConfigAttrib(egl10, eglDisplay, config, EGL10.EGL_RED_SIZE);
                    int green = getConfigAttrib(egl10, eglDisplay, config, EGL10.EGL_GREEN_SIZE);
                    int blue = getConfigAttrib(egl10, eglDisplay, config, EGL10.EGL_BLUE_SIZE);
                    int alpha = getConfigAttrib(egl10, eglDisplay, config, EGL10.EGL_ALPHA_SIZE);
                    if (red == redSize && green == greenSize && blue == blueSize && alpha == alphaSize) {
                        return config;
                    }
                }
            }
            return null;
        }

        private int getConfigAttrib(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig, int attribute) {
            // Reads the attribute into the one-element scratch array, giving 0 when the query
            // fails; a failed depth or stencil read still passes the zero minimums.
            return egl10.eglGetConfigAttrib(eglDisplay, eglConfig, attribute, scratch) ? scratch[0] : 0;

        }
    }

    private static final class ContextFactory implements GLSurfaceView.EGLContextFactory {
        /**
         * Key of the EGL client-version attribute; paired with 2 below, it requests an ES 2.0
         * context.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 12440;

        @Override
        public final EGLContext createContext(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig) {
            Log.w(logTag, "creating OpenGL ES 2.0 context");
            // Logs and clears any error left by earlier EGL calls, so the check after creation
            // reports only this call's errors.
            checkEglError("Before eglCreateContext", egl10);
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            // EGL_NO_CONTEXT means the new context shares objects with no other context.
            EGLContext context = egl10.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl10);
            return context;
        }

        @Override
        public final void destroyContext(EGL10 egl10, EGLDisplay eglDisplay, EGLContext context) {
            egl10.eglDestroyContext(eglDisplay, context);
        }
    }
    /**
     * Logs each code in hex until eglGetError reports EGL_SUCCESS, leaving the EGL error state
     * cleared.
     */
    private static void checkEglError(String errorTag, EGL10 egl10) {
        int error;
        while((error = egl10.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(logTag, String.format("%s: EGL error: 0x%x", errorTag, error));
        }

    }
}
