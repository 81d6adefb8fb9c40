/*
 * A surface view that hands its surface lifecycle, key presses and touches to native code.
 * surfaceCreated fixes an integer scale from screen density. surfaceChanged and onTouchEvent both
 * divide pixels by that scale, so native code sees sizes and touch points in the same units. Each
 * constructor installs a key listener that forwards key-down events. The view also declares itself
 * a text editor with a null input type, so a soft keyboard reaches it as plain key events.
 */
package com.telvono.app02;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MainView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Set by the creating activity or presentation before the surface exists; it is passed
     * unchanged to nativeResize.
     */
    public boolean external = false;
    private int scale;
    private boolean landscape;
    /**
     * True between a touch down and its matching up or cancel, so a cancel or outside event sends
     * at most one touch up.
     */
    private boolean touched = false;
    /**
     * Last position sent to native code; touch up always reports this position rather than the
     * event's own coordinates.
     */
    private int last_touch_x = 0;
    private int last_touch_y = 0;
    public MainView(Context context)
    {
        super(context);
        // Lets the view take focus in touch mode, which showKeyboard's requestFocus needs.
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener()
        {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down reaches native code; key-up and other actions are still consumed
                // by the return below.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // getUnicodeChar gives 0 for keys that produce no character, such as arrows.
                    int keyChar = event.getUnicodeChar();
                    if (keyChar == 0)
                        keyChar = event.getDisplayLabel(); // fall back to the key's display label
                    nativeKeyDown(keyCode, keyChar);
                }
                return true; // signal we handled the event
            }
        });
    }
    public MainView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Same setup as the single-argument constructor; this one is used when the view is
        // inflated from the layout.
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener()
        {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    int keyChar = event.getUnicodeChar();
                    if (keyChar == 0)
                        keyChar = event.getDisplayLabel(); // fall back to the key's display label
                    nativeKeyDown(keyCode, keyChar);
                }
                return true; // signal we handled the event
            }
        });
    }
    public MainView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setFocusableInTouchMode(true);
        setOnKeyListener(new OnKeyListener()
        {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    int keyChar = event.getUnicodeChar();
                    if (keyChar == 0)
                        keyChar = event.getDisplayLabel(); // fall back to the key's display label
                    nativeKeyDown(keyCode, keyChar);
                }
                return true; // signal we handled the event
            }
        });
    }
    @Override public void surfaceCreated(SurfaceHolder holder)
    {
        // The density is truncated toward zero: 2.75 becomes 2 and 1.5 becomes 1, and below 1 it
        // counts as 1. It must be set before surfaceChanged and onTouchEvent divide by it.
        scale = Math.max(1, (int)getResources().getDisplayMetrics().density);
        // SurfaceView skips drawing by default; this lets the postInvalidate in surfaceChanged
        // actually redraw.
        setWillNotDraw(false);
    }
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        boolean configLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Pixel size over dpi gives inches. For example 1080 by 2340 pixels at 400 dpi is 2.7 by
        // 5.85 inches, a diagonal of about 6.44, so it counts as a small screen.
        float widthInches = width / getResources().getDisplayMetrics().xdpi;
        float heightInches = height / getResources().getDisplayMetrics().ydpi;
        double screenInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        boolean small_screen = (screenInches < 6.5);
        // With scale 2, a 1080-pixel width is passed as 540. The landscape flag is true only for
        // small screens in landscape. The view redraws only when native code returns true.
        if (nativeResize(holder.getSurface(), width / scale, height / scale, scale, external, configLandscape & small_screen))
        {
            postInvalidate();
        }
    }
    @Override public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The view's own native teardown, separate from the activity's nativeDestroy.
        nativeDestroy();
    }
    @Override public boolean onTouchEvent(MotionEvent e)
    {
        int eventaction = e.getAction();
        // The cast binds before the division, so 301.7 is cut to 301 and then divided by a scale
        // of 2 to give 150.
        int X = (int) e.getX() / scale;
        int Y = (int) e.getY() / scale;
        long eventtime = e.getEventTime();
        // Second-pointer down and up actions carry index bits and match no case, so they are
        // dropped; moves report the first pointer's position.
        switch (eventaction)
        {
            case MotionEvent.ACTION_DOWN:
            {
                touched = true;
                nativeTouchDown(X, Y, eventtime);
                last_touch_x = X;
                last_touch_y = Y;
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                nativeTouchMove(X, Y, eventtime);
                last_touch_x = X;
                last_touch_y = Y;
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                touched = false;
                nativeTouchUp(last_touch_x, last_touch_y, eventtime);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            {
                // UP on out of MainView, or palm or whatever.
                // call the touchup event but using the last position instead of current

                if (touched)
                {
                    touched = false;
                    nativeTouchUp(last_touch_x, last_touch_y, eventtime);
                }
                break;
            }
        }
        // Every touch is consumed, including ignored actions.
        return true;
    }
    @Override public boolean onCheckIsTextEditor()
    {
        // Returning true lets an input method attach to this view.
        return true;
    }
    @Override public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        // A minimal connection with no editable text: with TYPE_NULL the keyboard sends key
        // events, and the key listener forwards them.
        BaseInputConnection inputConnection = new BaseInputConnection(this, false);
        outAttrs.actionLabel = null;
        outAttrs.inputType = InputType.TYPE_NULL;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;
        return inputConnection;
    }
    /**
     * nativeResize returns whether the view should redraw; touch and key calls use the scaled
     * coordinates computed above.
     */
    private native boolean nativeResize(Object surface, int width, int height, int scale, boolean external, boolean landscape);
    private native void nativeDestroy();
    private native void nativeKeyDown(int keyCode, int keyChar);
    private native void nativeTouchDown(int X, int Y, long t);
    private native void nativeTouchMove(int X, int Y, long t);
    private native void nativeTouchUp(int X, int Y, long t);
}
