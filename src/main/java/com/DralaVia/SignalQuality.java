/*
 * Shows the modem's live signal readings and can hold a test call. onCreate wires up the views and
 * the call button. A background thread then waits one second, installs a SIM5320CallBacksHandler
 * on Main.CurrentModem.Events and switches the modem to CSQSCAN mode. From then on, CSQ readings
 * update the chart, the RSSI and BER texts and the level bar on the UI thread, and neighbour
 * reports fill the ARFCN text. The button, the blink thread and the redial callback share the
 * iscallinprogress flag, and onBackPressed clears it, detaches the handler and returns the modem
 * to IDLE.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DralaVia.Engine.Controls.ChannelRect;
import com.DralaVia.Engine.Controls.SignalQualityCanvas;
import com.DralaVia.Engine.Hardware.Modem.GSMNeighbour;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.Settings;

import java.util.ArrayList;

public class SignalQuality extends Activity {
    TextView txtRssi;

    TextView txtBer, txtArfcn;
    LinearLayout llRssi;

    SignalQualityCanvas cnv;
    ChannelRect crRssi;
    Button btnCall;
    TextView txtCallInProgress;
    /**
     * True from a press of the call button until the next press or until the user leaves the
     * screen. The blink thread and CallNoCarrierReceived read it from other threads.
     */
    boolean iscallinprogress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signalquality);
        setTitle(getString(R.string.SIGNAL_QUALITY) + "(" + Settings.GetModeInString() + ")");
        txtRssi = findViewById(R.id.txtRssi);
        txtBer = findViewById(R.id.txtBer);
        txtArfcn = findViewById(R.id.txtArfcn);
        btnCall = findViewById(R.id.SQ_btnCall);
        txtCallInProgress = findViewById(R.id.txtCallInprogress);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before hanging up, so a NO CARRIER that follows the ATH0
                // does not trigger a redial.
                if (iscallinprogress) {
                    iscallinprogress = false;
                    DropCall();
                    btnCall.setText(getString(R.string.CALLBUTTON));
                    txtCallInProgress.setVisibility(View.INVISIBLE);
                } else {
                    // The flag is set before dialling and before the blink thread starts, because
                    // that thread exits as soon as it reads false. It stays set even when
                    // CallToNumber sends nothing because the number is empty.
                    iscallinprogress = true;
                    CallToNumber();
                    btnCall.setText(getString(R.string.DROPCALL));

                    // Blink the "call in progress" label while the call lasts
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each pass flips the label once and then sleeps for a second, so the
                            // label is visible one second in every two. The loop ends within about
                            // a second after the flag is cleared.
                            while (iscallinprogress) {
                                if (txtCallInProgress.getVisibility() == View.VISIBLE) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtCallInProgress.setVisibility(View.INVISIBLE);
                                        }
                                    });


                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtCallInProgress.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            }
        });

        LinearLayout llchart = findViewById(R.id.llChart);
        llchart.setBackgroundResource(R.drawable.border_all);
        cnv = new SignalQualityCanvas(this);
        llRssi = findViewById(R.id.llRssi);
        llRssi.setBackgroundResource(R.drawable.border_all);
        llchart.addView(cnv);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // A screen closed within that second stays closed, and the modem idle.
                    if (isFinishing()) return;
                    // This replaces whatever handler the modem had, so only this screen's
                    // callbacks run until onBackPressed sets the handler to null.
                    Main.CurrentModem.Events = new SIM5320CallBacksHandler() {

                        @Override
                        public void GSMNeighboursArrived(
                                final ArrayList<GSMNeighbour> collection) {
                            // Null or empty lists are ignored, so the ARFCN text keeps its last
                            // value. Only the first neighbour's ARFCN is shown.
                            if (collection != null && collection.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtArfcn.setText(collection.get(0).ARFCN);
                                    }
                                });
                            }
                        }

                        @Override
                        public void CSQDataArrived(final String rssi, final String ber) {
                            // Convert RSSI
                            final int irssi = Integer.valueOf(rssi);
                            // The CSQ index maps to dBm as 2 times the index minus 113: index 0
                            // gives -113, 15 gives -83 and 31 gives -51. Index 99 would give 85
                            // here, which is why the UI code replaces it. The rssi string must be
                            // a decimal integer, or Integer.valueOf throws NumberFormatException
                            // on the callback thread.
                            final int rssi_dbm = (irssi * 2) - 113;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The modem's dBm correction is added the same way for the
                                    // chart, the text and the bar.
                                    // Index 99 means not known: the chart and the bar show the
                                    // -110 floor, and the text "--".
                                    int shown = irssi == 99 ? -110 : (int) (rssi_dbm + Main.CurrentModem.getDBMCorrection());
                                    cnv.AddValue(shown);
                                    txtRssi.setText((irssi == 99 ? "--" : String.valueOf(shown)) + "dBm");

                                    String s_ber;
                                    // BER classes 0 to 7 map to a percentage band; for example, 4
                                    // shows "1-2%". Class 99, or any other value, shows "--%".
                                    switch (Integer.valueOf(ber)) {
                                        case 0:
                                            s_ber = "<0.01";
                                            break;
                                        case 1:
                                            s_ber = "0.01-0.1";
                                            break;
                                        case 2:
                                            s_ber = "0.1-0.5";
                                            break;
                                        case 3:
                                            s_ber = "0.5-1";
                                            break;
                                        case 4:
                                            s_ber = "1-2";
                                            break;
                                        case 5:
                                            s_ber = "2-4";
                                            break;
                                        case 6:
                                            s_ber = "4-8";
                                            break;
                                        case 7:
                                            s_ber = ">=8";
                                            break;
                                        default:
                                            s_ber = "--";
                                            break;
                                    }

                                    txtBer.setText(s_ber
                                            + "%");
                                    // The bar is created on the first reading, after llRssi has
                                    // been laid out and its height and width are no longer zero.
                                    // Later readings reuse the same bar.
                                    if (crRssi == null) {
                                        crRssi = new ChannelRect(SignalQuality.this, 0,
                                                null, llRssi.getHeight(), llRssi.getWidth(), 6);
                                        crRssi.ChannelId = 0;
                                        llRssi.addView(crRssi);
                                    }
                                    crRssi.setValue(shown);
                                }
                            });
                        }

                        @Override
                        public void CallNoCarrierReceived() {
                            // A dropped call is redialled for as long as the button is in its
                            // calling state. After the user drops the call or leaves the screen
                            // the flag is false, so nothing is sent.
                            if (iscallinprogress) {
                                CallToNumber();
                            }
                        }
                    };
                    // The mode switch comes after the handler is installed, so the first readings
                    // of the scan already reach the handler.
                    Main.CurrentModem.SwitchMode(SIM5320.Modes.CSQSCAN);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void DropCall() {
        // ATH0 hangs up the current call; onBackPressed sends ATH for the same purpose.
        Main.CurrentModem.SendCommand("ATH0");
    }

    private void CallToNumber() {
        try {
            // The number is chosen per SIM by field name, so SelectedSim 2 reads BerNumber2. If
            // SelectedSim has no matching public field, getField raises NoSuchFieldException,
            // which is only printed, and no call is made.
            String number = (String) Settings.Current.getClass().getField("BerNumber" + Settings.Current.SelectedSim)
                    .get(Settings.Current);
            if (number != null && !number.isEmpty()) {
                // The trailing semicolon makes ATD place a voice call. No command is sent when the
                // number is null or empty.
                Main.CurrentModem.SendCommand("ATD" + number + ";");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The handler is detached first so that late modem callbacks no longer touch this screen's
        // views; then the modem hangs up and goes back to IDLE. The cleared flag ends the blink
        // thread and any redial.
        iscallinprogress = false;
        Main.CurrentModem.Events = null;
        Main.CurrentModem.SendCommand("ATH");
        Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
        super.onBackPressed();
    }

}
