package com.DralaVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.DralaVia.Engine.Settings;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.CellmeterDevice;

/**
 * Runs the app from Main against the box stand-in of stubs/ on 127.0.0.1:8899.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTest {
    /** The loopback address the stand-in listens on; -Dbox.host lets runs side by side use their own. */
    protected static final String HOST = System.getProperty("box.host", "127.0.0.1");
    protected CellmeterDevice box;
    protected Main main;

    /** The shipped scenario, with the given entries after its own, so that they win. */
    protected static String scenario(String... extra) throws IOException {
        return Files.readString(Path.of("stubs/cellmeter.scenario")) + "\n" + String.join("\n", extra);
    }

    protected void startBox(String scenarioText) throws IOException {
        box = new CellmeterDevice(HOST, CellmeterDevice.DEFAULT_PORT, scenarioText);
        box.start();
    }

    /** Loads the settings, points them at ipAddr, lets the test change them, and saves them. */
    protected static void settings(String ipAddr, Runnable change) throws IOException {
        Settings.Load(RuntimeEnvironment.getApplication());
        Settings.Current.ipAddr = ipAddr;
        if (change != null) change.run();
        Settings.Save();
    }

    /** Starts Main and answers Wi-Fi in its connection question. */
    protected Main startMain() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        return main;
    }

    /** Starts the shipped scenario, starts Main over Wi-Fi and waits until SIM 1 is ready. */
    protected Main startReady(String... extra) throws IOException {
        startBox(scenario(extra));
        settings(HOST, null);
        startMain();
        waitFor("SIM 1 operator", () -> "SIM 1 (AlfaTel)".equals(Settings.Current.SIM1Name));
        waitFor("setup after ready", () -> box.received.contains("AT+CVHU=0"));
        return main;
    }

    /** Clicks Main's button (and the buttons of the dialog it opens) and starts the screen it asks for. */
    protected <T extends Activity> T open(int button, Class<T> screen, int... dialogButton) {
        main.findViewById(button).performClick();
        for (int b : dialogButton) ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
        idle();
        return follow(main, screen);
    }

    /** Builds the activity the given one started last, and checks it is of the expected class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger down and up on the view. */
    protected static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after 30 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 30000);
    }

    protected static void waitFor(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // The looper's clock follows real time, so frames and delayed posts run as on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lines the box received from the given index on. */
    protected ArrayList<String> receivedFrom(int index) {
        synchronized (box.received) {
            return new ArrayList<>(box.received.subList(index, box.received.size()));
        }
    }

    @After
    public void stopBox() throws IOException {
        if (Main.CurrentModem != null) Main.CurrentModem.Disconnect();
        Main.CurrentModem = null;
        if (box != null) box.close();
    }
}
