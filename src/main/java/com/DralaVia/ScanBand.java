/*
 * Runs a band scan on the modem and draws the results. onCreate shows a waiting dialog and starts
 * a worker thread. That thread asks the UI thread to build a ScannerCanvas, fills a list of
 * placeholder channels for the current network mode, waits on an AutoResetEvent handed to the
 * canvas, and then loads the placeholders into it. It then installs modem callbacks and switches
 * the modem into network-scan mode; the callbacks advance the progress bar per channel and, when a
 * full result arrives, refresh the canvas and save the channels. Pressing back returns the modem
 * to idle.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.DralaVia.Engine.AutoResetEvent;
import com.DralaVia.Engine.Controls.ScannerCanvas;
import com.DralaVia.Engine.DataCollector;
import com.DralaVia.Engine.Hardware.Modem.Channel;
import com.DralaVia.Engine.Hardware.Modem.NetworkData;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.LoadingDialog;
import com.DralaVia.Engine.Settings;

import java.util.ArrayList;

public class ScanBand extends Activity {
	LinearLayout llScanBandContent;
	ScannerCanvas scanCanvas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanband);
		setTitle(getString(R.string.BAND_SCANNING) + " "+Settings.GetModeInString());
		llScanBandContent = findViewById(R.id.llScanBandContent);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				final AutoResetEvent waitHandle = new AutoResetEvent(false);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						scanCanvas = new ScannerCanvas(ScanBand.this, Settings.Current.ChannelGroups, waitHandle, false);
						llScanBandContent.addView(scanCanvas);

					}
				});

				// Channel numbers depend on the mode: EGSM900 takes two separate ranges, 975–1024
				// then 1–124. Any mode not listed leaves the list empty.
				final ArrayList<Channel> channels = new ArrayList<Channel>();
				if (Settings.Current.Mode == Settings.NetworkMode.EGSM900) {
					AddChannelsRange(channels, 975, 1025);
					AddChannelsRange(channels, 1, 125);
				} else if (Settings.Current.Mode == Settings.NetworkMode.DCS1800) {
					AddChannelsRange(channels, 512, 886);
				} else if (Settings.Current.Mode == Settings.NetworkMode.GSM850) {
					AddChannelsRange(channels, 128, 251);
				} else if (Settings.Current.Mode == Settings.NetworkMode.PCS1900) {
					AddChannelsRange(channels, 512, 811);
				}

				// Wait until the canvas has been created on the UI thread
				try {
					waitHandle.waitOne();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						scanCanvas.PrepareChannels(channels);
					}
				});

				// Callbacks are installed before the mode switch below, so scan events from the
				// very start reach this handler. Every view change inside them is posted with
				// runOnUiThread.
				Main.CurrentModem.Events = new SIM5320CallBacksHandler() {

					@Override
					public void NetworkScanOneChannelUpdated(Channel channel) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The max is set from the size of the last full result; while it
								// is still zero, the update is skipped.
								if (scanCanvas.progress.getMax() != 0)
									scanCanvas.progress.incrementProgressBy(1);
							}
						});
					}

					@Override
					public void NetworkScanDataArrived(NetworkData data) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (LoadingDialog.IsShowing())
									LoadingDialog.Hide();

							}
						});

						// BCCH carriers come first, then non-BCCH ones. A null list is skipped, so
						// if both are null the canvas and the record get an empty list.
						final ArrayList<Channel> channels = new ArrayList<Channel>();
						if (data.BCCHCarrier != null)
							channels.addAll(data.BCCHCarrier);
						if (data.NONBCCHCarrier != null)
							channels.addAll(data.NONBCCHCarrier);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Each full result restarts the bar: max becomes the channel
								// count, so the per-channel updates that follow fill it.
								scanCanvas.progress.setMax(channels.size());
								scanCanvas.progress.setProgress(0);
							}
						});

						// The canvas sorts its list in place on its own thread while the record
						// is written from another, so the canvas gets a copy.
						scanCanvas.UpdateChannels(new ArrayList<Channel>(channels));

						DataCollector.Instance.SaveScanBand(channels);
					}
				};

				Main.CurrentModem.SwitchMode(SIM5320.Modes.NETWORKSCAN);

			}
		}).start();

		// Shown right after the worker thread starts, and hidden when the first scan result
		// arrives.
		LoadingDialog.Show(this, getString(R.string.PLEASE_WAIT), 60000, null, true);
	}

	/**
	 * Adds one Channel for each number from min up to max - 1, each starting at -110 dBm. For
	 * example, (512, 886) adds 374 channels, 512 to 885. If min >= max, nothing is added.
	 */
	private void AddChannelsRange(ArrayList<Channel> channels, int min, int max) {
		for (int i = min; i < max; i++) {
			Channel newChannel = new Channel();
			newChannel.arfcn = String.valueOf(i);
			newChannel.dBm = -110;
			
			channels.add(newChannel);
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the scan by idling the modem before the screen closes.
		Main.CurrentModem.SwitchMode(SIM5320.Modes.IDLE);
		super.onBackPressed();
	}

}
