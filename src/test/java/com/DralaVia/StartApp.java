/*
 * Starts Main against HOST, lets it run for a set time, then prints the SIM spinner items, the
 * selected band, the battery text and whether five main buttons are enabled, and saves the window
 * as a PNG.
 */
package com.DralaVia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric against the box stand-in already running on this
 * machine (see README), for -Dseconds=N seconds, then prints the main screen and writes
 * target/main-screen.png. Kept out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends BoxTest {
    @Test
    public void start() throws Exception {
        settings(HOST, null);
        startMain();

        // The seconds system property sets the run length, 20 by default; -Dseconds=5 gives 5000
        // ms.
        long run = 1000L * Integer.parseInt(System.getProperty("seconds", "20"));
        long end = System.currentTimeMillis() + run;
        // The wait condition is only the clock, and its limit is one second past the run so it
        // does not stop early.
        waitFor("the end of the run", () -> System.currentTimeMillis() >= end, run + 1000);

        Spinner sims = main.findViewById(R.id.simSpinner);
        for (int i = 0; i < sims.getCount(); i++) System.out.println("SIM item: " + sims.getItemAtPosition(i));
        System.out.println("Band: " + ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem());
        System.out.println("Battery: " + ((TextView) main.findViewById(R.id.txtBatLevel)).getText());
        for (int id : new int[]{R.id.btnScanBand, R.id.btnBrowseStations, R.id.btnEasyScan, R.id.btnRazvyazka, R.id.btnSignalQuality}) {
            Button b = main.findViewById(id);
            System.out.println("Button " + b.getText() + ": " + (b.isEnabled() ? "enabled" : "disabled"));
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height, so the image covers the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }
}
