/*
 * Checks MainActivity, MainView and their handling of external displays under Robolectric. Each
 * test launches the activity, drives its view through surface callbacks, touches and keys, and
 * then compares the engine calls recorded as text lines in native.log in the app's files
 * directory. Lines are added in call order, so most tests compare only the last few. Screen
 * density and orientation are set with RuntimeEnvironment.setQualifiers before launch. Work the
 * app posts to the main thread runs only when ShadowLooper.idleMainLooper is called, so checks of
 * redraws, the keyboard and presentations come after that call.
 */
package com.telvono.app02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

/**
 * Runs each job of the app as the manifest joins it under Robolectric, and reads what reached the
 * stand-in engine in native.log or what the host shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private static List<String> engineLines() throws Exception
    {
        // Reads the whole log through the application context, so it only works after a launch has
        // run MainApplication.onCreate.
        return Files.readAllLines(new File(MainApplication.getAppContext().getFilesDir(), "native.log").toPath());
    }

    private static List<String> lastEngineLines(int count) throws Exception
    {
        List<String> lines = engineLines();
        // Keeps the tail of the log: with five lines and a count of 3 it returns indices 2 to 4. A
        // count larger than the log gives a negative start index and throws.
        return lines.subList(lines.size() - count, lines.size());
    }

    private static MainActivity launch()
    {
        // setup runs create, start and resume, so every launched activity has already produced
        // nativeCreate and nativeResume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Creates the view's surface through its registered callbacks, as the window does. */
    private static FakeSurfaceHolder createSurface(MainView view)
    {
        // Robolectric gives each SurfaceView a fake holder, and only the callbacks registered on
        // it see the surface events.
        FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        return holder;
    }

    private static void touch(MainView view, int action, float x, float y, long time)
    {
        // Down time is 0 and no meta state is set. The time argument shows up as the last number
        // of each touch call, as in nativeTouchDown(30, 40, 1).
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test public void startHandsTheEngineItsSettingsAndShowsTheView() throws Exception
    {
        MainActivity activity = launch();
        MainView view = activity.findViewById(R.id.mainView);
        assertSame(activity, MainActivity.theMainActivity);
        assertSame(view, MainActivity.theMainView);
        assertFalse(view.external);
        // Format 0, width 480, height 800. The default density gives scale 1, so the size is sent
        // unchanged. The expected log has exactly three lines, so surface creation alone sends
        // nothing.
        createSurface(view).emitSurfaceChanged(0, 480, 800);
        // With no proxy properties set, the last two nativeCreate arguments are null and -1. 48000
        // and 192 are the rate and buffer size that ShadowAudioOutput reports.
        assertEquals(List.of(
                "MainActivity.nativeCreate(assets, " + activity.getFilesDir().getPath() + ", 48000, 192, null, -1)",
                "MainActivity.nativeResume()",
                "MainView.nativeResize(null, 480, 800, 1, false, false)"), engineLines());
    }

    @Test public void proxySettingsReachTheEngine() throws Exception
    {
        // The properties must be set before launch so that nativeCreate sees them. The finally
        // block clears them so later tests in the same JVM start with none.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "3128");
        try
        {
            launch();
            assertTrue(engineLines().get(0).endsWith(", localhost, 3128)"));
        }
        finally
        {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test public void lifecycleReachesTheEngineAndDestroyStopsListening() throws Exception
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(controller.get().getSupportActionBar().isShowing());
        controller.pause().stop().destroy();
        assertNull(MainActivity.theMainActivity);
        assertNull(MainActivity.theMainView);
        // Stop sends nothing to the engine, so the last three lines are the resume from setup,
        // then pause, then destroy.
        assertEquals(List.of("MainActivity.nativeResume()", "MainActivity.nativePause()", "MainActivity.nativeDestroy()"), lastEngineLines(3));
        // A display added after destroy shows no presentation, which shows the display listener
        // was removed on destroy.
        ShadowDisplayManager.addDisplay("w640dp-h480dp", Display.TYPE_EXTERNAL);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test public void surfaceIsSentInScaledUnitsAndRedrawnWhenTheEngineAsks() throws Exception
    {
        RuntimeEnvironment.setQualifiers("xhdpi");
        launch();
        MainView view = MainActivity.theMainView;
        FakeSurfaceHolder holder = createSurface(view);
        // Clears any invalidation left by creation and layout, so the check sees only what the
        // resize leads to.
        shadowOf(view).clearWasInvalidated();
        holder.emitSurfaceChanged(0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(view).wasInvalidated());
        shadowOf(view).clearWasInvalidated();
        holder.emitSurfaceChanged(0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        // The same size sent a second time leads to no invalidation once the looper runs.
        assertFalse(shadowOf(view).wasInvalidated());
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceDestroyed(holder);
        // xhdpi has density 2, so 1080 by 1920 pixels arrives as 540 by 960 at scale 2.
        assertEquals(List.of("MainView.nativeResize(null, 540, 960, 2, false, false)", "MainView.nativeDestroy()"), lastEngineLines(2));
    }

    @Test public void landscapeIsSentOnlyForAScreenUnderSixAndAHalfInches() throws Exception
    {
        RuntimeEnvironment.setQualifiers("land-xhdpi");
        launch();
        FakeSurfaceHolder holder = createSurface(MainActivity.theMainView);
        holder.emitSurfaceChanged(0, 1920, 1000); // 6.77 inches at 320 dpi
        holder.emitSurfaceChanged(0, 1800, 1000); // 6.43 inches
        // The last flag is false for the 6.77 inch surface and true for the 6.43 inch one. Both
        // sizes are halved at scale 2: 1920 by 1000 becomes 960 by 500, and 1800 by 1000 becomes
        // 900 by 500.
        assertEquals(List.of("MainView.nativeResize(null, 960, 500, 2, false, false)", "MainView.nativeResize(null, 900, 500, 2, false, true)"), lastEngineLines(2));
    }

    @Test public void lowDensityScreenIsSentAtScaleOne() throws Exception
    {
        RuntimeEnvironment.setQualifiers("ldpi");
        launch();
        MainView view = MainActivity.theMainView;
        createSurface(view).emitSurfaceChanged(0, 240, 320);
        touch(view, MotionEvent.ACTION_DOWN, 30, 40, 1);
        // At ldpi the density is 0.75, yet the engine gets scale 1, and both the size and the
        // touch at 30, 40 arrive undivided.
        assertEquals(List.of("MainView.nativeResize(null, 240, 320, 1, false, false)", "MainView.nativeTouchDown(30, 40, 1)"), lastEngineLines(2));
    }

    @Test public void touchesReachTheEngineInScaledUnitsAndUpAtTheLastPosition() throws Exception
    {
        RuntimeEnvironment.setQualifiers("xhdpi");
        launch();
        MainView view = MainActivity.theMainView;
        createSurface(view);
        touch(view, MotionEvent.ACTION_DOWN, 100, 50, 10);
        touch(view, MotionEvent.ACTION_MOVE, 201.7f, 81, 20);
        touch(view, MotionEvent.ACTION_UP, 300, 300, 30);
        // At scale 2 the move at 201.7, 81 becomes 100.85, 40.5 and is sent as 100, 40, dropping
        // the fractions. The up event at 300, 300 is sent at the last move position, 100, 40, with
        // its own time of 30.
        assertEquals(List.of("MainView.nativeTouchDown(50, 25, 10)", "MainView.nativeTouchMove(100, 40, 20)", "MainView.nativeTouchUp(100, 40, 30)"), lastEngineLines(3));
    }

    @Test public void cancelEndsOnlyATouchThatIsDownAtItsLastPosition() throws Exception
    {
        launch();
        MainView view = MainActivity.theMainView;
        createSurface(view);
        touch(view, MotionEvent.ACTION_CANCEL, 5, 5, 1);
        touch(view, MotionEvent.ACTION_DOWN, 7, 8, 2);
        touch(view, MotionEvent.ACTION_OUTSIDE, 50, 60, 3);
        touch(view, MotionEvent.ACTION_CANCEL, 50, 60, 4);
        // The list starts with nativeResume, so neither cancel sent anything. The first came
        // before any down, and the second came after the outside event had already ended the touch
        // at 7, 8 with time 3.
        assertEquals(List.of("MainActivity.nativeResume()", "MainView.nativeTouchDown(7, 8, 2)", "MainView.nativeTouchUp(7, 8, 3)"), lastEngineLines(3));
    }

    @Test public void keyDownsReachTheEngineWithTheirCharacterOrElseTheirLabel() throws Exception
    {
        launch();
        MainView view = MainActivity.theMainView;
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_CTRL_ON)));
        // KEYCODE_A is 29. The plain down sends its character 'a' (97), and the up sends nothing
        // but is still reported as handled. With Ctrl held, ShadowDeviceKeyMap gives no character,
        // so the label 'A' (65) is sent instead.
        assertEquals(List.of("MainActivity.nativeResume()", "MainView.nativeKeyDown(29, 97)", "MainView.nativeKeyDown(29, 65)"), lastEngineLines(3));
    }

    @Test public void showKeyboardFocusesTheViewAndShowsOrHidesTheInputMethod()
    {
        launch();
        MainView view = MainActivity.theMainView;
        InputMethodManager imm = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        MainActivity.showKeyboard(true);
        // showKeyboard is static and its effect is only visible after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(view.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        MainActivity.showKeyboard(false);
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        EditorInfo info = new EditorInfo();
        view.onCreateInputConnection(info);
        assertTrue(view.onCheckIsTextEditor());
        // The view reports itself as a text editor but asks for TYPE_NULL input.
        assertEquals(InputType.TYPE_NULL, info.inputType);
    }

    @Test public void openURLStartsAViewIntentForTheAddress()
    {
        MainActivity activity = launch();
        activity.openURL("https://example.org/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/help"), intent.getData());
    }

    @Test public void lockTaskStartsAndStopsLockTaskMode()
    {
        MainActivity activity = launch();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        activity.lockTask(true);
        // lockTask(true) moves the activity manager to LOCK_TASK_MODE_LOCKED, and lockTask(false)
        // returns it to LOCK_TASK_MODE_NONE.
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activityManager.getLockTaskModeState());
        activity.lockTask(false);
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activityManager.getLockTaskModeState());
    }

    @Test public void presentationDisplayAtLaunchShowsAnExternalViewUntilItIsRemoved() throws Exception
    {
        // Adding the external display before launch makes the activity show a presentation during
        // setup.
        int display = ShadowDisplayManager.addDisplay("w640dp-h480dp", Display.TYPE_EXTERNAL);
        launch();
        Dialog presentation = ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        MainView view = presentation.findViewById(R.id.mainView);
        assertTrue(view.external);
        createSurface(view).emitSurfaceChanged(0, 640, 480);
        // The view inside the presentation sends true for its external flag, at scale 1 for this
        // display.
        assertEquals(List.of("MainView.nativeResize(null, 640, 480, 1, true, false)"), lastEngineLines(1));
        // Adding and then removing an unrelated display must leave the presentation showing. Only
        // removing its own display dismisses it.
        ShadowDisplayManager.removeDisplay(ShadowDisplayManager.addDisplay("w320dp-h240dp"));
        ShadowLooper.idleMainLooper();
        assertTrue(presentation.isShowing());
        ShadowDisplayManager.removeDisplay(display);
        ShadowLooper.idleMainLooper();
        assertFalse(presentation.isShowing());
    }

    @Test public void presentationDisplayAddedLaterShowsOnePresentation()
    {
        launch();
        ShadowDisplayManager.addDisplay("w320dp-h240dp");
        ShadowLooper.idleMainLooper();
        // A display added without the external type gets no presentation.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowDisplayManager.addDisplay("w640dp-h480dp", Display.TYPE_EXTERNAL);
        ShadowLooper.idleMainLooper();
        Dialog presentation = ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        assertTrue(((MainView) presentation.findViewById(R.id.mainView)).external);
        ShadowDisplayManager.addDisplay("w800dp-h600dp", Display.TYPE_EXTERNAL);
        ShadowLooper.idleMainLooper();
        // A second external display leaves the first presentation as the latest dialog, so no
        // second one is shown.
        assertSame(presentation, ShadowDialog.getLatestDialog());
    }
}
