/*
 * Base class for the Robolectric tests, run in a French locale. It starts ApiStub once per test
 * class and lets pending work land after each test. It also offers helpers to launch an activity
 * with string extras and to wait until a screen condition holds. Background threads really run, so
 * every wait combines looper time with real sleeps.
 */
package com.solrarel.eanfind;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.ApiStub;

/** Test helpers: the API stand-in, started once, and waiting for the app's threads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public abstract class AppTest {

    @BeforeClass
    public static void demarrerApi() throws Exception {
        ApiStub.start();
    }

    /** Lets the images and pages still loading land before the next test starts. */
    @After
    public void laisserFinir() throws InterruptedException {
        // Ten rounds of 20 ms of looper time and 30 ms of real sleep, about 300 ms in all, give
        // worker threads time to post their results and the looper time to run them.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, 20 s at most. */
    static void attendre(BooleanSupplier condition) {
        // Each round runs 20 ms of looper time and then sleeps 20 ms of real time so worker
        // threads can deliver. Once 20 s of wall time have passed, the assertion fails the test.
        long fin = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("the screen was not filled in time", System.currentTimeMillis() < fin);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity with string extras, given as key, value, key, value... */
    static <T extends Activity> T lancer(Class<T> classe, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), classe);
        // Extras are read as key and value pairs, so their count must be even. setup then takes
        // the activity through its lifecycle up to a visible screen.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    static int enfants(Activity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    static boolean visible(View vue) {
        return vue.getVisibility() == View.VISIBLE;
    }
}
