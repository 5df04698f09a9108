/*
 * Shows the latest isolation value reported by the modem. Three modem callbacks are posted to the
 * UI thread: the free-channel search shows or hides a wait dialog, a new result is shown with a
 * blink and resets the wait counter, and debug text replaces the title. A background ticker adds
 * one to waitSeconds each second. Once the count reaches 10 without a new result, it shows the
 * progress bar and "---". The ticker is interrupted on a configuration change, on destroy and on
 * back.
 */
package com.DralaVia;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.DralaVia.Engine.Hardware.Modem.Modes.IsolationMode;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.LoadingDialog;
import com.DralaVia.Engine.Settings;

public class Isolation extends Activity
{
    Thread pbThread;
    Runnable pbTick;
    TextView txtIsolation;
    ProgressBar pb;

    Animation blinkAnim;
    /**
     * Shared between the ticker thread, which increments it, and the UI thread, which resets it on
     * each result.
     */
    volatile int waitSeconds;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isolation);

        setTitle(getString(R.string.ISOLATION_RESULT_TITLE) + " " + Settings.GetModeInString());

        txtIsolation = findViewById(R.id.I_txtIsolation);
        pb = findViewById(R.id.I_progressBar1);

        // Fades from half to full opacity over 500 ms to flag each new value.
        blinkAnim = new AlphaAnimation(0.5f, 1f);
        blinkAnim.setDuration(500);

        Main.CurrentModem.Events = new SIM5320CallBacksHandler()
        {
            //Событие информации поиска свободных каналов
            public void FreeChannelFound(final int result)
            {
                runOnUiThread(
                        new Runnable()
                        {
                            public void run()
                            {
                                // A result of 0 means the search for a free channel is in progress
                                // and shows the dialog; any other value hides it.
                                if (result == 0)
                                {
                                    LoadingDialog.Show(Isolation.this, getString(R.string.ISOLATION_FINDING), 60000, null);
                                }
                                else
                                {
                                    LoadingDialog.Hide();
                                }
                            }
                        }
                );
            }

            //Событие получения нового значения
            public void IsolationResultArrived(final int result)
            {
                runOnUiThread(
                        new Runnable()
                        {
                            public void run()
                            {
                                // An IllegalArgumentException from hiding is ignored so the new
                                // value is still shown.
                                try { if (LoadingDialog.IsShowing()) { LoadingDialog.Hide(); } }
                                catch (IllegalArgumentException e) {}

                                txtIsolation.setText(String.valueOf(result));
                                txtIsolation.startAnimation(blinkAnim);
                                // Restarting the count means "---" appears only after 10 seconds
                                // with no new value. A result at second 7 moves the next timeout
                                // 10 seconds later.
                                waitSeconds = 0;
                                pb.setVisibility(View.GONE);
                            }
                        }
                );
            }

            //Событие обновления текстовых данных для отладки
            public void IsolationDebugArrived(final String data)
            {
                runOnUiThread(
                        new Runnable()
                        {
                            public void run()
                            {
                                setTitle(data);
                            }
                        }
                );
            }
        };

        //Если режим не выбран
        if (!(Main.CurrentModem.CurrentMode instanceof IsolationMode))
        {
            // The mode switch and the dialog happen only when isolation is not already the current
            // mode, so returning to a running measurement does not restart it.
            Main.CurrentModem.SwitchMode(SIM5320.Modes.ISOLATION);
            LoadingDialog.Show(this, getString(R.string.ISOLATION_FINDING), 60000, null);
        }

        // The runnable is kept in pbTick so that onConfigurationChanged can start a fresh thread
        // with the same loop.
        pbThread = new Thread(
                pbTick = new Runnable()
                {
                    public void run()
                    {
                        while (true)
                        {
                            try
                            {
                                Thread.sleep(1000);
                                // An interrupt that arrives during sleep ends up in the catch
                                // block; this check covers one set just after sleep returns.
                                // Either path ends the loop.
                                if (Thread.interrupted()) return;

                                waitSeconds++;

                                // At 10 and above, every tick posts the same update again, once a
                                // second until a result resets the count.
                                if (waitSeconds >= 10)
                                {
                                    runOnUiThread(
                                            new Runnable()
                                            {
                                                public void run()
                                                {
                                                    pb.setVisibility(View.VISIBLE);
                                                    txtIsolation.setText("---");
                                                }
                                            }
                                    );
                                }
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                }
        );
        pbThread.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The screen stays, so the count goes on in a new thread.
        pbThread.interrupt();
        // waitSeconds is not reset here, so the new thread continues from the current count.
        pbThread = new Thread(pbTick);
        pbThread.start();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the ticker so it stops posting updates once the screen is destroyed.
        pbThread.interrupt();
        super.onDestroy();
    }

    public void onBackPressed()
    {
        pbThread.interrupt();
        // Interrupts the ticker and idles the modem before closing, ending the measurement.
        Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
        super.onBackPressed();
    }
}
