/*
 * Hosts the game in an Android activity, turning touches, gestures, typed text and back presses
 * into KeyMessage objects sent through one shared InputHandler, whose message loop passes them and
 * tick messages on to l. onCreate fills the static fields, reads ad settings from StatsAgent
 * config and starts the Google, Chartboost and Tapjoy SDKs; setupViews, which needs the container
 * and metrics made there, then adds the game view, banner and optional VirtualKeyPad. The static
 * handler lets other code ask for a pad layout, an ad or the text dialog by message code. The back
 * key, the end ad and the exit dialog share the exitOnClose, exitOnAdClose and keyHandled flags,
 * and every ad load failure and the Cancel button reset all three.
 */
package com.elnezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bowarcher.man.R;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.cocos2dx.lib.l;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.stats.sdk.agent.StatsAgent;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class GameActivity extends Activity implements GestureDetector.OnGestureListener {

    // Created in onCreate, so its messages run on that thread; code 1 is a tick, code 2 carries a
    // KeyMessage whose fields go to l.m, and code 3 calls l.w.
    public final class InputHandler extends Handler
    {
        /**
         * While true, an arriving tick is not run but only recorded in deferred.
         */
        private boolean paused;
    	/**
    	 * True while a zero-delay tick is queued and not yet run.
    	 */
    	private boolean scheduled = false;
        /**
         * Set when a tick arrives while paused; cancel clears it.
         */
        private boolean deferred;

        /**
         * Example: three calls with 0 before the loop runs queue a single message, because
         * scheduled stays true until case 1 runs it; three calls with 16 queue three messages,
         * since positive delays ignore the flag.
         */
        public final void scheduleTick(long millis)
        {
        	if (millis <= 0)
        	{
        		// schedule only one tick message (avoid message built-up)
	        	if (!scheduled)
	        	{
	        		scheduled = true;
	                sendMessageDelayed(obtainMessage(1), millis);
	        	}
        	}
        	else
        	{
        		// delayed tick message
        		sendMessageDelayed(obtainMessage(1), millis);
        	}
        }

        /**
         * Only tick messages are removed; queued key messages and code 3 still run. Resetting
         * scheduled lets the next zero-delay call queue again.
         */
        public final void cancel()
        {
        	removeMessages(1);
        	scheduled = false;
            deferred = false;
        }
        
        @Override
        public final void handleMessage(Message msg)
        {
        	switch (msg.what)
        	{
	        	case 1:
	        		// A paused tick leaves scheduled true, so zero-delay requests stay suppressed
	        		// until cancel resets it.
	        		if (paused)
	        			deferred = true;
	        		else
	        		{
	        			// Cleared before l.a runs so a zero-delay request made during that call
	        			// can queue the next tick.
	        			scheduled = false;
	        			l.a();
	        		}
	        		break;
	        	case 2:
	        		KeyMessage m = (KeyMessage) msg.obj;
	        		l.m(m.xPos, m.yPos, m.keyCode, m.eventType, m.pressed);
	        		break;
                case 3:
                    l.w();
                    break;
        	}
        }
    }
	
	// Static so the handlers, dialogs and other classes can reach the live activity and its views;
	// each onCreate overwrites instance, filesDir and sdkVersion.
	public static GameView gameView;
	public static GameSurfaceView surfaceView;
	public static InputHandler inputHandler;
	public static GameActivity instance;
	public static String filesDir;
	public static int sdkVersion;
	// When true, setupViews lays the pad out as soon as it is created.
	public static boolean layoutPending = false;
	
	// from GestureDetector.OnGestureListener
	@Override
	public boolean onDown(MotionEvent e)
	{
        // The last argument tells the callbacks apart: 0 here, 1 for fling and for touch up in
        // onTouchEvent, 2 for scroll, 3 for tap.
        new KeyMessage((int) e.getX(), (int) e.getY(), GameActivity.touchKey, 0, 0).sendFront(GameActivity.inputHandler);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
        new KeyMessage((int) e2.getX(), (int) e2.getY(), GameActivity.touchKey, 0, 1).sendFront(GameActivity.inputHandler);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
        // Uses the current point e2 and key 0 rather than touchKey.
        new KeyMessage((int) e2.getX(), (int) e2.getY(), 0, 0, 2).sendFront(GameActivity.inputHandler);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

    // Wall-clock times in ms of the last accepted tap and of the newest tap.
    private long lastTapTime = 0, tapTime = 0;
	
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
        // Example: taps at 1000, 1300 and 1600 send messages for 1000 and 1600 only, because 1300
        // is within 500 of the accepted 1000 and does not move lastTapTime.
        tapTime = System.currentTimeMillis();
        // ignore taps that follow the previous one within 500 ms
        if (tapTime - lastTapTime >= 500)
        {
            lastTapTime = tapTime;
            new KeyMessage((int) e.getX(), (int) e.getY(), 0, 0, 3).sendFront(GameActivity.inputHandler);
        }
		return false;
	}
	
	// options
	public static boolean padEnabled = false;
	public static int retryLimit = 3;
	public static int touchWidth = 100;
	public static int touchHeight = 100;
    public static int frameRate = 30;
	public static int touchKey = 0;
	// Zero means unset; onCreate then passes a ratio of 1 for that axis.
	public static float designWidth = 0;
	public static float designHeight = 0;
	public static float scaleFactor = 0.9f;
	// key pad sizes in 1280-px-wide units
	public static int keySize = 120;
	public static int altKeySize = 160;
	public static int keyMargin = 20;
	public static int keyLayoutType = 0;
	
	// Stays null unless setupViews ran with padEnabled; the handler and onTouchEvent check for
	// null.
	public static VirtualKeyPad pad = null;
	
	// Bound to the looper of the thread that loads GameActivity. Codes: 100 lays out the pad, 101
	// shows the more-apps ad, 102 the middle ad, 201 the text dialog, 202 calls idle, and any
	// other code shows the middle ad with chance adProbability. Every code except 100 and 202 uses
	// instance, so onCreate must have run.
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
            switch (msg.what)
            {
            	case 100:
            		if (pad != null && padEnabled)
            			pad.layoutKeys();
                    break;
                case 101:
                    instance.showAd(2, false);
                    break;
                case 102:
                    instance.showAd(instance.middleAd, false);
                    break;
                case 201:
                    instance.showTextInput();
                    break;
                case 202:
                    idle();
                    break;
                default:
                    instance.showAd(instance.middleAd, true);
                    break;
            }
		}
	};
	// end of options

	// the exit confirmation dialog
	AlertDialog exitDialog;

    AdView bannerAd;

    InterstitialAd interstitialAd;

    // exitOnClose waits for a Chartboost ad to close and exitOnAdClose for the Google
    // interstitial; either then opens the exit dialog. keyHandled makes back presses alternate.
    boolean exitOnClose = false;
    boolean exitOnAdClose = false;
    boolean keyHandled = false;
    
    // Made in onCreate; setupViews adds the game view, banner and pad to it.
    public FrameLayout container = null;
    private DisplayMetrics metrics = null;

    // Read from config in onCreate; in showAd 0 is the Google interstitial, 1 a Chartboost
    // interstitial, 2 Chartboost more apps, and other values show nothing.
    private int startAd = 0;
    private int middleAd = 0;
    private int endAd = 0;
	
	// Set false in onCreate before any banner exists, so a loaded banner stays visible unless this
	// is set true later.
	boolean bannerHideOnLoad = true;
	// Percent chance used only by random showAd calls.
	private int adProbability = 100;

    // Let the start ad fire on the first cache event only, not on later recaching.
    private boolean moreAppsCached = false;
    private boolean interstitialCached = false;
    // A load failure resets the back-key flags so the next back press starts over; a close opens
    // the exit dialog only when a back press armed exitOnClose.
    private ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            exitOnClose = false;
            exitOnAdClose = false;
            keyHandled = false;
        }

        @Override
        public void didCacheInterstitial(String location) {
            // With startAd 1 onCreate shows nothing, so the start ad waits for this first cache.
            if (startAd == 1 && !interstitialCached) {
                showAd(startAd, false);
                interstitialCached = true;
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
        }

        @Override
        public void didCloseInterstitial(String location) {
            if (exitOnClose)
                showExitDialog();
        }

        @Override
        public void didDisplayInterstitial(String location) {
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            exitOnClose = false;
            exitOnAdClose = false;
            keyHandled = false;
        }

        @Override
        public void didCacheMoreApps(String location) {
            if (startAd == 2 && !moreAppsCached) {
                Chartboost.showMoreApps("Default");
                moreAppsCached = true;
            }
        }

        @Override
        public void didDismissMoreApps(String location) {
        }

        @Override
        public void didCloseMoreApps(String location) {
            if (exitOnClose)
                showExitDialog();
        }

        @Override
        public void didDisplayMoreApps(String location) {
        }

    };

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;
        // Started before readIntParam, which reads config through it.
        StatsAgent.init(this);
        StatsAgent.start(this);

		filesDir = getFilesDir().getAbsolutePath();
		sdkVersion = Build.VERSION.SDK_INT;

		container = new FrameLayout(this);

		gestureDetector = new GestureDetector(this.getBaseContext(), this);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Initialize the configuration at runtime
        l.m = inputHandler = new InputHandler();
        l.ca = this;

        // Design size over screen pixels; a design width of 640 on a 1280-pixel screen gives
        // rwidth 0.5.
        float rwidth = 1, rheight = 1;
        if (designWidth != 0)
            rwidth = designWidth / metrics.widthPixels;
        if (designHeight != 0)
            rheight = designHeight / metrics.heightPixels;
        l.i(this.getApplicationContext(), metrics.widthPixels, metrics.heightPixels, rwidth, rheight, scaleFactor);
        // Each value keeps its field default when the parameter does not parse as an integer.
        startAd = readIntParam("param_start", startAd);
        middleAd = readIntParam("param_middle", middleAd);
        endAd = readIntParam("param_end", endAd);
        adProbability = readIntParam("param_prob", adProbability);

        bannerHideOnLoad = false;

        // interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown as soon as it loads, so calling loadAd in showAd is what puts it on
                // screen.
                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                if (exitOnAdClose)
                    showExitDialog();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                exitOnClose = false;
                exitOnAdClose = false;
                keyHandled = false;
            }
        });

        // chart boost ad
        Chartboost.startWithAppId(this, getString(R.string.cb_id), getString(R.string.cb_sign));
        Chartboost.onCreate(this);
        Chartboost.setDelegate(chartboostDelegate);

        // Only the Google ad starts here; starts 1 and 2 come from the Chartboost cache callbacks
        // after onStart caches.
        if (startAd == 0)
            showAd(startAd, false);

        // Tapjoy connects only when a key is configured, and both callbacks ignore the result.
        if (!getString(R.string.tapjoy_key).isEmpty()) {
            Hashtable<String, String> connectFlags = new Hashtable<String, String>();
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            String sdkKey = getString(R.string.tapjoy_key);

            Tapjoy.connect(this.getApplicationContext(), sdkKey, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                }

                @Override
                public void onConnectFailure() {
                }
            });
        }
	}

    // Any parse exception, including one for null, keeps defaultValue; "50" gives 50, "abc" the
    // default.
    private int readIntParam(String key, int defaultValue) {
        String value = StatsAgent.getConfigParam(this, key);
        try {
            defaultValue = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

	// With random true each case fires with chance adProbability: Math.random()*100 truncated
	// gives 0 to 99, so 30 passes for draws 0 to 29 and 100 always passes. The Chartboost cases
	// show only an already cached ad.
	private void showAd(int type, boolean random) {
        switch (type) {
            case 0:
                if (!random || (int) (Math.random() * 100) < adProbability) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("55C4A4D8DAB69C199EF24D95D06B83FD")
                            .build();
                    if (interstitialAd != null)
                        interstitialAd.loadAd(adRequest);
                }
                break;
            case 1:
                if (!random || (int) (Math.random() * 100) < adProbability) {
                    if (Chartboost.hasInterstitial("Default"))
                        Chartboost.showInterstitial("Default");
                }
                break;
            case 2:
                if (!random || (int) (Math.random() * 100) < adProbability) {
                    if (Chartboost.hasMoreApps("Default"))
                        Chartboost.showMoreApps("Default");
                }
                break;
        }
    }

    // Opened by handler code 201; the text is read only on OK, and CANCEL drops it.
    public final void showTextInput()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("INPUT");
        alert.setIcon(android.R.drawable.ic_dialog_info);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String text = input.getText().toString();
                // send a press and a release for every typed character
                for (int i = 0; i < text.length(); i++)
                {
                    char c = text.charAt(i);
                    // The char widens to its int code as the key code; "ab" creates four messages,
                    // press and release for a, then for b.
                    new KeyMessage(0, 0, c, 1, 0).sendDelayed(inputHandler);
                    new KeyMessage(0, 0, c, 1, 1).sendDelayed(inputHandler);
                }
            }
        });

        alert.setNegativeButton("CANCEL", null);

        alert.show();
    }

    public static void idle()
    {
    }
    
    // Mode 0 builds a GameView and any other value a GameSurfaceView, so only one of the two
    // static view fields is set. The banner is added after the game view, so the FrameLayout draws
    // it on top, at bottom centre.
    public final void setupViews(int mode)
    {
    	if (mode == 0)
    	{
	    	// Initialize the GameView
			gameView = new GameView(this);
			container.addView(gameView);
    	}
    	else
    	{
    		surfaceView = new GameSurfaceView(this);
    		container.addView(surfaceView);
    	}
		setContentView(container);

        // Add the adView
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);

        params.gravity = Gravity.BOTTOM | Gravity.CENTER;

        bannerAd.setAdUnitId(getString(R.string.banner_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("55C4A4D8DAB69C199EF24D95D06B83FD")
                .build();
        bannerAd.loadAd(adRequest);

        container.addView(bannerAd, params);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (bannerHideOnLoad)
                    bannerAd.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
		
		// Needs inputHandler and metrics from onCreate.
		if (padEnabled)
			pad = new VirtualKeyPad(this, container, inputHandler, metrics);
		
		if (layoutPending)
    		pad.layoutKeys();
    }
    
    // With endAd 1 or 2 exitOnClose is still true, so closing the more-apps ad opened by More
    // brings this dialog back; with endAd 0 it does not.
    private void showExitDialog()
    {
    	exitDialog = new AlertDialog.Builder(this)
                .setMessage("Are you sure to exit this game?")
                .setPositiveButton("More", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GameActivity.instance.showAd(2, false);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		exitOnClose = false;
                        exitOnAdClose = false;
                        keyHandled = false;
                	}
                })
                .setNeutralButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finish runs before l.o.
                        finish();
                        l.o();
                    }
                }).create();
        exitDialog.show();
    }
	
	/********************************************
	* Lifecycle handlers
	*******************************************/
    @Override
    public void onStart()
    {
        super.onStart();
        Chartboost.onStart(this);
        if (!Chartboost.hasInterstitial("Default"))
            Chartboost.cacheInterstitial("Default");
        if (!Chartboost.hasMoreApps("Default"))
            Chartboost.cacheMoreApps("Default");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Chartboost.onStop(this);
    }

	@Override
	protected void onPause()
	{
		super.onPause();
		// onPause calls l.h and onResume calls l.j, each before the banner and SDK calls.
		l.h();
		if (bannerAd != null)
			bannerAd.pause();
		StatsAgent.onPause(this);
        Chartboost.onPause(this);
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		l.j();
		if (bannerAd != null)
			bannerAd.resume();
		StatsAgent.onResume(this);
        Chartboost.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// bannerAd is null when setupViews never ran.
		if (bannerAd != null)
			bannerAd.destroy();

        Chartboost.onDestroy(this);
	}

	@Override 
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		// Back presses alternate: the first shows the endAd ad and arms the flag that opens the
		// exit dialog when that ad closes, the second only clears keyHandled. An endAd other than
		// 0, 1 or 2 arms no flag. Back always returns true, so it never reaches the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            if (!keyHandled)
            {
                keyHandled = true;
                showAd(endAd, false);
                switch (endAd) {
                    case 0:
                        exitOnAdClose = true;
                        break;
                    case 1:
                    case 2:
                        exitOnClose = true;
                        break;
                }
            }
            else
                keyHandled = false;
		}else
			return super.onKeyDown(keyCode, event);
		
		return true;
	}
	
	
	/**
	 * Translates touch events into the gesture callbacks above.
	 */
	private GestureDetector gestureDetector;

	// Touches the pad consumes get the default Activity handling; the rest pass to the gesture
	// detector, and an up also sends its own release message first.
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;

		if (pad != null && pad.built && pad.handleTouch(event))
		{
			ret = super.onTouchEvent(event);
		}
		else
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
                new KeyMessage((int) event.getX(), (int) event.getY(), GameActivity.touchKey, 0, 1).sendFront(GameActivity.inputHandler);
            // the up event ends taps and flings too
            ret = gestureDetector.onTouchEvent(event);
        }
		
		return ret;
	}

}
