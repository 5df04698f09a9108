package com.DralaVia;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.DralaVia.Engine.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric against the box stand-in already running on this
 * machine (see README), for -Dseconds=N seconds, then prints the main screen and writes
 * target/main-screen.png. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Settings.Load(RuntimeEnvironment.getApplication());
        Settings.Current.ipAddr = "127.0.0.1";
        Settings.Save();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();

        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "20"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Spinner sims = main.findViewById(R.id.simSpinner);
        for (int i = 0; i < sims.getCount(); i++) System.out.println("SIM item: " + sims.getItemAtPosition(i));
        System.out.println("Band: " + ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem());
        System.out.println("Battery: " + ((TextView) main.findViewById(R.id.txtBatLevel)).getText());
        for (int id : new int[]{R.id.btnScanBand, R.id.btnBrowseStations, R.id.btnEasyScan, R.id.btnRazvyazka, R.id.btnSignalQuality}) {
            Button b = main.findViewById(id);
            System.out.println("Button " + b.getText() + ": " + (b.isEnabled() ? "enabled" : "disabled"));
        }

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
        if (Main.CurrentModem != null) Main.CurrentModem.Disconnect();
        Main.CurrentModem = null;
    }
}
