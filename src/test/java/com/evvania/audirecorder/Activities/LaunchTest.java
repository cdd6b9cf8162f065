/*
 * Robolectric tests of the launch flow. launch resolves the launcher activity from the package
 * manager instead of naming it, and builds it as a MainActivity. next takes the next started
 * intent from the shadow. On the first launch the app goes to Authkms, which sets APP_INTRO,
 * styles its label, reveals three labels one second apart and then opens Home. On a later launch
 * Home opens exactly 2000 ms after start. idle is shared with HomeTest.
 */
package com.evvania.audirecorder.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.evvania.audirecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The README's start command: launches the MAIN/LAUNCHER activity, printing the screens that open. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static void idle(long ms) {
        // idleFor moves the paused looper clock forward and runs everything that falls due, which
        // is the only way posted timers fire here.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Prints and returns the next screen, or null. */
    static Class<?> next(Activity activity) throws ClassNotFoundException {
        // Taking the intent consumes it, so each call sees the next started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) return null;
        System.out.println(activity.getClass().getSimpleName() + " opened " + intent.getComponent().getShortClassName());
        return Class.forName(intent.getComponent().getClassName());
    }

    static MainActivity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first match is used. If no launcher activity is declared, get(0) throws.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        // asSubclass throws if the launcher activity does not extend MainActivity.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(MainActivity.class), main).setup().get();
    }

    @Test
    public void firstLaunchRunsIntroThenHome() throws Exception {
        // Preferences start empty in each test, so this launch counts as the first one.
        assertEquals(Authkms.class, next(launch()));
        // Frames run only as the clock moves: run freely, the fade-ins would move it past the timers.
        ShadowChoreographer.setPaused(true);
        Authkms intro = Robolectric.buildActivity(Authkms.class).setup().get();
        assertEquals("Y", intro.getShared("APP_INTRO"));
        Spanned text = (Spanned) intro.tv(R.id.kmlabs).getText();
        ForegroundColorSpan labs = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("KM LABS", text.toString());
        assertEquals(0xff0ea691, labs.getForegroundColor());
        assertEquals("LABS", text.subSequence(text.getSpanStart(labs), text.getSpanEnd(labs)).toString());
        assertTrue(intro.tv(R.id.kmlabs).getAnimation() instanceof AlphaAnimation);
        int[] labels = {R.id.dream, R.id.grow, R.id.together};
        // Trace: at 0 s no label is shown, at 1, 2 and 3 s one more is visible, and only after the
        // fourth idle, at 4 s, does Home start.
        for (int shown = 0; shown <= labels.length; shown++) {
            for (int i = 0; i < labels.length; i++) {
                assertEquals(i < shown ? View.VISIBLE : View.INVISIBLE, intro.findViewById(labels[i]).getVisibility());
            }
            assertNull(next(intro));
            idle(1000);
        }
        assertEquals(Home.class, next(intro));
    }

    @Test
    public void laterLaunchOpensHomeAfter2s() throws Exception {
        MainActivity first = launch();
        assertEquals(Authkms.class, next(first));
        first.putShared("APP_INTRO", "Y"); // as the intro leaves it
        long start = SystemClock.uptimeMillis(); // drawing the splash moves the clock a little
        MainActivity later = launch();
        // The wait is measured from before launch. If setup moved the clock 16 ms, this idles 1983
        // ms to land at 1999 ms, and the next 1 ms reaches 2000 ms.
        idle(start + 1999 - SystemClock.uptimeMillis());
        assertNull(next(later));
        idle(1);
        assertEquals(Home.class, next(later));
    }
}
