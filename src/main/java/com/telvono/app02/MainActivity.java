/*
 * Hosts the app's main screen and drives native code from the activity lifecycle. onCreate
 * collects the asset manager, files path, audio output sample rate and buffer size, and any HTTP
 * proxy, and passes them to nativeCreate. It then inflates the layout and attaches MainView as its
 * own surface callback. The static theMainActivity and theMainView fields let static helpers such
 * as showKeyboard reach the live instance; they are set in onCreate and cleared in onDestroy. As a
 * display listener it shows a second MainView through MainPresentation on the first presentation
 * display and dismisses it when that display goes away.
 */
package com.telvono.app02;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class MainActivity extends AppCompatActivity implements DisplayManager.DisplayListener
{
    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside that span; showKeyboard
     * reads it to reach the window.
     */
    static MainActivity theMainActivity = null;
    static MainView theMainView = null;
    /**
     * Non-null only while a presentation display is in use; at most one is shown at a time.
     */
    private MainPresentation presentation = null;
    
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Initialize native code, calling the nativeCreate() native method that is implemented in the native code
        Context context = MainApplication.getAppContext();
        AssetManager assetManager = context.getAssets();
        String filesPath = context.getFilesDir().getPath();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Both properties come back as strings, for example "48000", and are parsed to ints before
        // being passed to nativeCreate.
        String str_sample_rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String str_frames_per_buffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        int sample_rate = Integer.parseInt(str_sample_rate);
        int frames_per_buffer = Integer.parseInt(str_frames_per_buffer);
        String proxy_host = System.getProperty("http.proxyHost");
        String proxy_port = System.getProperty("http.proxyPort");
        // An unset proxy port becomes -1, so the native side always receives an int.
        int proxy_port_int = Integer.parseInt((proxy_port != null) ? proxy_port : "-1");
        // Native setup runs before setContentView, so it happens before the view exists and before
        // any of its surface callbacks can reach native code.
        nativeCreate(assetManager, filesPath, sample_rate, frames_per_buffer, proxy_host, proxy_port_int);
        
        theMainActivity = this;
        setContentView(R.layout.activity_main);
        theMainView = findViewById(R.id.mainView);
        // Marks this view as the device's own screen, as opposed to the copy on a presentation
        // display; nativeResize receives the flag.
        theMainView.external = false;
        // The view registers itself, so surfaceCreated, surfaceChanged and surfaceDestroyed run
        // its native hooks.
        theMainView.getHolder().addCallback(theMainView);
        
        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        // The listener registered below reports only displays added later, so a presentation
        // display already connected is handled here; only the first one is used.
        Display presentationDisplays[] = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (presentationDisplays.length > 0)
            onDisplayAdded(presentationDisplays[0].getDisplayId());
        // With a null handler, callbacks arrive on the calling thread's looper, here the main
        // thread.
        displayManager.registerDisplayListener(this, null);
    }

    @Override

    protected void onStart()
    {
        super.onStart();
    }

    @Override protected void onResume()
    {
        super.onResume();
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        if (getActionBar() != null)
            getActionBar().hide();
        // Action bars are hidden again on every resume before native code resumes.
        nativeResume();
    }

    @Override protected void onPause()
    {
        super.onPause();
        nativePause();
    }

    @Override protected void onStop()
    {
        super.onStop();
    }

    @Override protected void onDestroy()
    {
        theMainActivity = null;
        // The listener is removed before nativeDestroy, so no presentation can be created during
        // or after native teardown.
        DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        displayManager.unregisterDisplayListener(this);
        nativeDestroy();
        theMainView = null;
        super.onDestroy();
    }

    /**
     * Static so native-side callers need no activity reference. The work is posted to the main
     * looper because view focus and input-method calls must run on the UI thread. If showSoftInput
     * returns false, the window is asked to show the soft input instead.
     */
    public static void showKeyboard(final boolean show)
    {
        Handler loopHandler = new Handler(MainApplication.getAppContext().getMainLooper());
        loopHandler.post(new Runnable()
        {
            @Override public void run()
            {
                InputMethodManager imm = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show)
                {
                    MainActivity.theMainView.requestFocus();
                    if (!imm.showSoftInput(MainActivity.theMainView, InputMethodManager.SHOW_FORCED))
                        MainActivity.theMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                else
                {
                    imm.hideSoftInputFromWindow(MainActivity.theMainView.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Turns screen pinning on or off for this activity.
     */
    public void lockTask(boolean locked)
    {
        if (locked)
            startLockTask();
        else
            stopLockTask();
    }

    public void openURL(String urlString)
    {
        // Any activity that handles ACTION_VIEW for the URI opens it; startActivity throws
        // ActivityNotFoundException if none exists.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(browserIntent);
    }

    @Override
    public void onDisplayAdded(int displayId)
    {
        // While a presentation is showing, further added displays are ignored; onCreate also calls
        // this for a display present at startup.
        if (presentation == null)
        {
            DisplayManager displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            Display display = displayManager.getDisplay(displayId);
            int flags = display.getFlags();
            // Only displays flagged as suitable for presentations get one; others are skipped.
            if ((flags & Display.FLAG_PRESENTATION) != 0)
            {
                presentation = new MainPresentation(this, display);
                presentation.show();
            }
        }
    }
    @Override
    public void onDisplayChanged(int displayId)
    {
    }
    @Override
    public void onDisplayRemoved(int displayId)
    {
        // Dismisses only when the removed display is the one carrying the presentation.
        if ((presentation != null) && (presentation.getDisplay().getDisplayId() == displayId))
        {
            presentation.dismiss();
            presentation = null;
        }
    }

    /**
     * These are implemented in native code and called in lifecycle order: create, then resume and
     * pause as often as needed, then destroy.
     */
    private native void nativeCreate(AssetManager assetManager, String filesPath, int sample_rate, int frames_per_buffer, String proxy_host, int proxy_port);
    private native void nativeDestroy();
    private native void nativeResume();
    private native void nativePause();
}
