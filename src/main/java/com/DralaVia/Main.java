/*
 * Main screen of the app. It loads the saved settings, fills a band spinner and a SIM-slot
 * spinner, and then opens a link to the modem over Bluetooth or Wi-Fi, or asks the user which one
 * to use. Over that link it builds the shared static SIM5320 modem. SubscribeEvents binds a
 * callback handler to the current activity instance, so modem events update the battery text, the
 * SIM names, the button states and the loading dialogs. CurrentModem is static and outlives the
 * activity, so a recreated or restarted activity only re-subscribes. Exit tears everything down
 * and kills the process.
 */
package com.DralaVia;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.DralaVia.Engine.DataCollector;
import com.DralaVia.Engine.Hardware.BluetoothTunnel;
import com.DralaVia.Engine.Hardware.Modem.SIM5320;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.Hardware.WiFiTunnel;
import com.DralaVia.Engine.LoadingDialog;
import com.DralaVia.Engine.MessageBox;
import com.DralaVia.Engine.Settings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class Main extends Activity implements View.OnClickListener
{
    /**
     * Screen density read from the display metrics in onCreate, kept static so other screens can
     * read it without their own DisplayMetrics lookup.
     */
    public static float Density;

	/**
	 * Default Bluetooth adapter, assigned only in InitBluetooth.
	 */
	BluetoothAdapter ba;
	Spinner spinner;
	Spinner simSpinner;
	TextView txtBattLevel;
	//region UI
	Button btnBaseStations, btnScanBand, btnEasyScan, btnIsolation, btnSignalQuality;

    //endregion
	public static SIM5320 CurrentModem;

	/**
	 * Backs simSpinner with six entries, SIM1Name to SIM6Name in order. SIMOperatorDetected
	 * rebuilds it in the same order so spinner positions stay aligned with SIM numbers.
	 */
	ArrayAdapter<String> SIMArrayAdapter;

	Intent serviceIntent;
	ServiceConnection sConnection;

    /**
     * Per-instance flag so the spinner listeners are attached once, on the first ModemReady this
     * activity sees. A recreated activity starts again from false and attaches listeners to its
     * own new spinners.
     */
    Boolean SelectionInitialized = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Density = dm.density;

		// Must run before anything below reads Settings.Current.
		Settings.Load(this);

		setContentView(R.layout.main);

		//region Controls
		spinner = findViewById(R.id.spinner);
		simSpinner = findViewById(R.id.simSpinner);

		txtBattLevel = findViewById(R.id.txtBatLevel);

		btnBaseStations = findViewById(R.id.btnBrowseStations);
        btnScanBand 	= findViewById(R.id.btnScanBand);
        btnIsolation 		= findViewById(R.id.btnRazvyazka);
        btnEasyScan 	= findViewById(R.id.btnEasyScan);
        btnSignalQuality = findViewById(R.id.btnSignalQuality);

        ImageButton btnSettings = findViewById(R.id.btnPreference);
        ImageButton btnBalanceReq = findViewById(R.id.btnBalanceReq);
        ImageButton btnSms = findViewById(R.id.btnSms);

        //endregion

        //region Events
        btnBaseStations.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnScanBand.setOnClickListener(this);
        btnSignalQuality.setOnClickListener(this);
        btnIsolation.setOnClickListener(this);
        btnEasyScan.setOnClickListener(this);
        btnBalanceReq.setOnClickListener(this);
        btnSms.setOnClickListener(this);
        //endregion

        //region Spinners
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.band_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		int currentid = 0;
		// Maps the saved mode to its spinner position, e.g. WCDMA900 gives position 6. A mode with
		// no case keeps position 0.
		switch(Settings.Current.Mode)
		{
			case EGSM900:
				currentid = 0; break;
			case DCS1800:
                currentid = 1; break;
			case RU_GSMAUTO:
                currentid = 2; break;
			case GSM850:
                currentid = 3; break;
			case PCS1900:
                currentid = 4; break;
			case GSMAUTO:
                currentid = 5; break;
			case WCDMA900:
                currentid = 6; break;
			case WCDMA2100:
                currentid = 7; break;
			case WCDMAAUTO:
                currentid = 8; break;
		}

		// This is set before any listener exists, so restoring the saved band neither saves
		// settings nor sends a mode switch to the modem.
		spinner.setSelection(currentid);

        // Sets the buttons from the saved mode before any modem is connected.
        UpdateViewButtonsBasedOnMode();

		// Spinner position p shows the name for SIM p+1.
		String[] simNames = {
                Settings.Current.SIM1Name,
                Settings.Current.SIM2Name,
                Settings.Current.SIM3Name,
                Settings.Current.SIM4Name,
                Settings.Current.SIM5Name,
                Settings.Current.SIM6Name,
        };

        ArrayList<String> simNameList = new ArrayList<>();
        Collections.addAll(simNameList, simNames);

        SIMArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, simNameList);
		SIMArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		simSpinner.setAdapter(SIMArrayAdapter);

		// SelectedSim is 1-based, so SelectedSim 3 selects position 2.
		simSpinner.setSelection(Settings.Current.SelectedSim - 1);

		//endregion

		if(CurrentModem == null)
		{
			// ConnectionType 0 asks the user, 1 goes straight to Bluetooth and 2 to Wi-Fi. Any
			// other value starts no connection.
			if (Settings.Current.ConnectionType == 0)
			{
				MessageBox.New(Main.this,
						getString(R.string.CONNECTION_QUESTION_TITLE),
						getString(R.string.CONNECTION_QUESTION),
						"Bluetooth", "Wi-Fi", null,
						new DialogInterface.OnClickListener()
						{
							@Override public void onClick(DialogInterface dialogInterface, int i)
							{
								InitBluetooth();
							}
						},
						new DialogInterface.OnClickListener()
						{
							@Override public void onClick(DialogInterface dialogInterface, int i)
							{
								InitWifi();
							}
						},
						null
				).show();
			}
			else if(Settings.Current.ConnectionType == 1)
			{
				InitBluetooth();
			}
			else if(Settings.Current.ConnectionType == 2)
			{
				InitWifi();
			}
		}
		else
		{
			// Если активити уничтожили, но модем остался работать,
			// то нужно всё перезаметить
			SubscribeEvents();
		}

		// A new collector is made on every onCreate, and Exit closes whichever instance is
		// current. Exit therefore needs this to have run first.
		DataCollector.Instance = new DataCollector(this);
	}

	/**
	 * Shows a wait dialog and connects on a worker thread, keeping the socket work off the UI
	 * thread. On failure it offers an address dialog. OK stores the typed address in
	 * Settings.Current, in memory only since nothing is saved here, and calls InitWifi again, so
	 * retries can repeat without limit. Cancel exits without the shutdown wait.
	 */
	private void InitWifi()
	{
		LoadingDialog.Show(Main.this, getResources().getString(R.string.PLEASE_WAIT), 0, null);
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				WiFiTunnel tunnel = null;
				try
				{
					tunnel = new WiFiTunnel();
					tunnel.setIPAddr(Settings.Current.ipAddr);
					tunnel.connect();

					// Events are subscribed before TurnOn, so callbacks raised while the modem
					// starts up already reach this activity.
					CurrentModem = new SIM5320(tunnel, Settings.Current.Mode);
					SubscribeEvents();
					CurrentModem.TurnOn(Settings.Current.SelectedSim);
				}
				catch (Exception e)
				{
					// Any failure in connecting or starting up lands here. The socket is closed,
					// and the user can correct the address and retry, or leave the app.
					if (tunnel != null) tunnel.Close();
					// The catch runs on the worker thread, so all dialog work is posted to the UI
					// thread.
					runOnUiThread(new Runnable()
					{
						@Override public void run()
						{
							LoadingDialog.Hide();
							final View vw = View.inflate(Main.this, R.layout.device_address, null);
							final EditText et = vw.findViewById(R.id.ipAddr);
							et.setText(Settings.Current.ipAddr);

							MessageBox.New(Main.this, vw,
									new DialogInterface.OnClickListener()
									{
										@Override public void onClick(DialogInterface dialogInterface, int i)
										{
											Settings.Current.ipAddr = et.getText().toString();
											InitWifi();
										}
									},
									new DialogInterface.OnClickListener()
									{
										@Override public void onClick(DialogInterface dialogInterface, int i)
										{
											Exit(false);
										}
									}).show();
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the UI thread, called from onCreate or a dialog click. A missing adapter makes
	 * getDefaultAdapter return null, so isEnabled throws and the first catch shows the no-adapter
	 * message.
	 */
	private void InitBluetooth()
	{
		try
		{
			ba = BluetoothAdapter.getDefaultAdapter();
			if (!ba.isEnabled())
			{
				ba.enable();
				try
				{
					// enable() returns before the radio is up, so a fixed one-second pause comes
					// before the bonded devices are read.
					Thread.sleep(1000, 0);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			MessageBox.New(Main.this,
					getResources().getString(R.string.BLUETOOTH_ERROR_TITLE),
					getResources().getString(R.string.BLUETOOTH_ERROR_NOADAPTER), null).show();
		}

		BluetoothDevice cellmeter = null;
		try
		{
			for (BluetoothDevice device : ba.getBondedDevices())
			{
				// Only already-paired devices are searched. The name must equal CELLMETER exactly,
				// case included, and the first match wins.
				if ("CELLMETER".equals(device.getName()))
				{
					cellmeter = device;
					break;
				}
			}

			if (cellmeter != null)
			{
				// Any exception from building the tunnel, the modem or TurnOn ends in the same
				// no-device message.
				BluetoothTunnel btunnel = new BluetoothTunnel(cellmeter);

            	CurrentModem = new SIM5320(btunnel, Settings.Current.Mode);
            	SubscribeEvents();
            	CurrentModem.TurnOn(Settings.Current.SelectedSim);
			}
			else
			{
				ShowNoDeviceError();
			}
		}
		catch (Exception e)
		{
			ShowNoDeviceError();
		}
	}

	/**
	 * Replaces the modem's Events with a new handler that captures this activity, so after a
	 * recreate the callbacks reach the live views, not old ones. Each callback that touches views
	 * goes through runOnUiThread, so views change only on the UI thread whatever thread the modem
	 * calls from.
	 */
	private void SubscribeEvents()
	{
		CurrentModem.Events = new SIM5320CallBacksHandler()
        {
            @Override
            public void ConsoleDataArrived(String data)
            {
                Log.d("Modem", data);
            }

            @Override
            public void ErrorArrived(String error)
            {
                Log.d("Modem", error);
            }

            @Override
            public void ModemBusy()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LoadingDialog.Show(Main.this, getResources().getString(R.string.PLEASE_WAIT), 0, null);
                    }
                });
            }

            @Override
            public void ModemReady() {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LoadingDialog.Hide();

                        // The listeners go on only after the modem first reports ready. A spinner
                        // change before that cannot send SIM or mode commands to a modem that is
                        // still starting.
                        if(SelectionInitialized == false)
                        {
                            simSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                    // Converts the 0-based position to the 1-based SIM number,
                                    // e.g. position 0 gives SIM 1.
                                    int sim = simSpinner.getSelectedItemPosition() + 1;
                                    Settings.Current.SelectedSim = sim;

                                    try {
                                        Settings.Save();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    String toast = String.format(getResources().getString(R.string.SELECTED_SIM), sim);
                                    Toast.makeText(Main.this, toast, 1000).show();

                                    if (Main.CurrentModem != null)
                                        Main.CurrentModem.SwitchSimCard(sim, false);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });

                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                                {
                                    String toast = String.format(getResources().getString(R.string.SELECTED_BAND), spinner.getSelectedItem());
                                    Toast.makeText(Main.this, toast, 1000).show();

                                    // Maps the label text back to a mode, so these strings must
                                    // match band_array exactly. A label not listed leaves Mode
                                    // unchanged, but the settings are still saved and the old mode
                                    // is sent again.
                                    if (spinner.getSelectedItem().equals("EGSM900"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.EGSM900;
                                    }
                                    else if (spinner.getSelectedItem().equals("DCS1800"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.DCS1800;
                                    }
                                    else if (spinner.getSelectedItem().equals("EGSM900/DCS1800"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.RU_GSMAUTO;
                                    }
                                    else if (spinner.getSelectedItem().equals("GSM850"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.GSM850;
                                    }
                                    else if (spinner.getSelectedItem().equals("PCS1900"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.PCS1900;
                                    }
                                    else if (spinner.getSelectedItem().equals("GSM850/PCS1900"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.GSMAUTO;
                                    }
                                    else if (spinner.getSelectedItem().equals("3G-900"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.WCDMA900;
                                    }
                                    else if (spinner.getSelectedItem().equals("3G-2100"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.WCDMA2100;
                                    }
                                    else if (spinner.getSelectedItem().equals("3G-AUTO"))
                                    {
                                        Settings.Current.Mode = Settings.NetworkMode.WCDMAAUTO;
                                    }

                                    try {
                                        Settings.Save();
                                    } catch (IOException e) {
                                        Log.d("App", "Error saving settings");
                                    }

                                    if (Main.CurrentModem != null)
                                    {
                                        // After the switch, the button states are recomputed for
                                        // the new mode and a wait dialog is shown with a 5000
                                        // argument.
                                        Main.CurrentModem.SwitchNetworkMode(Settings.Current.Mode);
                                        UpdateViewButtonsBasedOnMode();
                                        LoadingDialog.Show(Main.this, getResources().getString(R.string.PLEASE_WAIT), 5000, null);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView)
                                {
                                }
                            });

                            SelectionInitialized = true;
                        }
                    }
                });
            }

            @Override
            public void BattLevelArrived(final int percentage, final double bat_voltage, final int isCharging)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // isCharging - Как бы зарядка или нет
                        if (isCharging == 0)        // Зарядка не идёт
                            txtBattLevel.setText(percentage + "% (" + bat_voltage + "V)");
                        else
                            txtBattLevel.setText("CHG (" + bat_voltage + "V)");
                    }
                });
            }

            @Override
            public void SIMOperatorDetected(final String operator)
            {
                // Обновляем adapter для simSpinner
                // чтоб было видно что за сим выбрали
                // и так, получим название оператора для активити
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Builds the field name from the SIM number by reflection, e.g.
                            // SelectedSim 2 sets SIM2Name to "SIM 2 (operator)". A number outside
                            // 1 to 6 has no field, so it ends in the printed NoSuchFieldException
                            // and the adapter is left untouched.
                            Field field = Settings.Current.getClass().getField("SIM" + Settings.Current.SelectedSim + "Name");
                            // Сетим зачение на текущий сим
                            field.set(Settings.Current, "SIM " + Settings.Current.SelectedSim + " (" + operator + ")");

                            // Общепринятый способ обновления ArrayAdapter
                            // Очистили
                            // Добавили новые значения поочередно
                            // Обновили
                            SIMArrayAdapter.clear();
                            // Re-adds all six names in slot order, so position p still means SIM
                            // p+1 after the change.
                            SIMArrayAdapter.add(Settings.Current.SIM1Name);
                            SIMArrayAdapter.add(Settings.Current.SIM2Name);
                            SIMArrayAdapter.add(Settings.Current.SIM3Name);
                            SIMArrayAdapter.add(Settings.Current.SIM4Name);
                            SIMArrayAdapter.add(Settings.Current.SIM5Name);
                            SIMArrayAdapter.add(Settings.Current.SIM6Name);
                            SIMArrayAdapter.notifyDataSetChanged();

                            // Cохраняем настройки
                            Settings.Save();

                            // Only the exact text NO SIM disables four buttons, leaving EasyScan
                            // as it was. Any other operator restores the per-mode states.
                            if(operator.equals("NO SIM"))
                            {
                                btnScanBand.setEnabled(false);
                                btnBaseStations.setEnabled(false);
                                btnIsolation.setEnabled(false);
                                btnSignalQuality.setEnabled(false);
                            }
                            else
                                UpdateViewButtonsBasedOnMode();
                        }
                        catch (NoSuchFieldException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void USSDResponseArrived(final String response)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // The hide here also closes the USSD wait dialog opened by the balance
                        // button.
                        LoadingDialog.Hide();
                        MessageBox.New(Main.this, getString(R.string.USSD_RESULT_TITLE), response,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i)
                                    {
                                        LoadingDialog.Hide();
                                    }
                                }).show();
                    }
                });
            }
        };
	}

	/**
	 * Enables the buttons by mode. Each single GSM band enables all five buttons. The two GSM auto
	 * modes disable ScanBand and Isolation. WCDMA900 and WCDMA2100 disable ScanBand and EasyScan.
	 * WCDMAAUTO leaves only BaseStations and SignalQuality on. A mode with no branch leaves the
	 * buttons as they are.
	 */
	private void UpdateViewButtonsBasedOnMode()
    {
        if ((Settings.Current.Mode == Settings.NetworkMode.EGSM900    ||
                Settings.Current.Mode == Settings.NetworkMode.DCS1800      ||
                Settings.Current.Mode == Settings.NetworkMode.GSM850       ||
                Settings.Current.Mode == Settings.NetworkMode.PCS1900))
        {
            btnScanBand.setEnabled(true);
            btnBaseStations.setEnabled(true);
            btnEasyScan.setEnabled(true);
            btnIsolation.setEnabled(true);
            btnSignalQuality.setEnabled(true);
        }
        else if ((Settings.Current.Mode == Settings.NetworkMode.RU_GSMAUTO  ||
                Settings.Current.Mode == Settings.NetworkMode.GSMAUTO))
        {
            btnScanBand.setEnabled(false);
            btnBaseStations.setEnabled(true);
            btnEasyScan.setEnabled(true);
            btnIsolation.setEnabled(false);
            btnSignalQuality.setEnabled(true);
        }
        else if ((Settings.Current.Mode == Settings.NetworkMode.WCDMA900    ||
                Settings.Current.Mode == Settings.NetworkMode.WCDMA2100))
        {
            btnScanBand.setEnabled(false);
            btnBaseStations.setEnabled(true);
            btnEasyScan.setEnabled(false);
            btnIsolation.setEnabled(true);
            btnSignalQuality.setEnabled(true);
        }
        else if (Settings.Current.Mode == Settings.NetworkMode.WCDMAAUTO)
        {
            btnScanBand.setEnabled(false);
            btnBaseStations.setEnabled(true);
            btnEasyScan.setEnabled(false);
            btnIsolation.setEnabled(false);
            btnSignalQuality.setEnabled(true);
        }
    }

	/**
	 * With no usable device there is nothing to do, so OK ends the app without the shutdown wait.
	 */
	void ShowNoDeviceError()
	{
		MessageBox.New(Main.this,
				getResources().getString(R.string.BLUETOOTH_ERROR_TITLE),
				getResources().getString(R.string.BLUETOOTH_ERROR_NODEVICE),
				new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialogInterface, int i)
					{
						Exit(false);
					}
				}).show();
	}

	/**
	 * Re-subscribes whenever the activity becomes visible and a modem already exists, so callbacks
	 * again refer to this instance.
	 */
	@Override protected void onStart()
	{
		super.onStart();
		if(CurrentModem != null)
			SubscribeEvents();
	}

	/**
	 * Asks before leaving. On confirm it sends the two MC_ commands outside the queue, then runs
	 * Exit(true) on a worker thread because Exit sleeps for three seconds.
	 */
	@Override public void onBackPressed()
	{
		MessageBox.New(Main.this,
				"",
				getString(R.string.EXIT_CONFIRMATION),
				new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialogInterface, int i)
					{
						if(CurrentModem != null)
						{
							CurrentModem.SendCommandWithoutQueue("MC_M1PW=0");
							CurrentModem.SendCommandWithoutQueue("MC_M2PW=0");
						}

						LoadingDialog.Show(Main.this, getResources().getString(R.string.PLEASE_WAIT), 0, null);
						new Thread(new Runnable()
						{
							@Override public void run()
							{
								Exit(true);
							}
						}).start();

					}
				},
				null
		).show();
	}

	/**
	 * Static, so it can be called from any thread or from another screen. It relies on
	 * DataCollector.Instance being set, which happens in onCreate. With waitShutdown true it
	 * sleeps three seconds before disconnecting, so the commands just sent in onBackPressed get
	 * time before the link drops. killProcess ends every thread, so no code after it runs.
	 */
	public static void Exit(boolean waitShutdown)
	{
		DataCollector.Instance.Close();

		if(waitShutdown)
		{
			try
			{
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if(CurrentModem != null)
			CurrentModem.Disconnect();

		android.os.Process.killProcess(android.os.Process.myPid());
	}

    @Override
    public void onClick(View view)
    {
        // Dispatches on the view id. Plain screens open through the private startActivity(Class)
        // helper below.
        switch (view.getId())
        {
            case R.id.btnPreference         : startActivity(SettingsActivity.class); break;
            case R.id.btnSms                : startActivity(SMSList.class); break;
            case R.id.btnScanBand           : startActivity(ScanBand.class); break;
            case R.id.btnRazvyazka          : startActivity(Isolation.class); break;
            case R.id.btnSignalQuality      : startActivity(SignalQuality.class); break;
            case R.id.btnBalanceReq :
                try {
                    // Берём номер баланса из настроек в зависимости от номера симки
                    // А именно ищем имя переменной и берём переменную с нужным именем. Всё это делаем через reflection
                    String number = (String)(Settings.Current.getClass().getField("BalanceNumber" + Settings.Current.SelectedSim)).get(Settings.Current);

                    // Sends a standard AT+CUSD USSD request with the number quoted. The reply
                    // comes back through USSDResponseArrived.
                    if(CurrentModem != null)
                        CurrentModem.SendCommand("AT+CUSD=1,\"" + number + "\",15", -1);

                    // The wait dialog gets a 10000 argument and a listener that shows the USSD
                    // timeout message. USSDResponseArrived hides this dialog when a reply comes
                    // in.
                    LoadingDialog.Show(this, getResources().getString(R.string.USSD_EXECUTING), 10000,
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MessageBox.New(Main.this, getString(R.string.USSD_ERROR_TITLE), getString(R.string.USSD_ERROR_TIMEOUT), null).show();
                                        }
                                    });
                                }
                            });
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnEasyScan           :
                // Lets the user pick the graph or text form of EasyScan. The dialog cannot be
                // dismissed except by its buttons.
                new AlertDialog.Builder(Main.this)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.GRAPHICS_MODE_BUTTON), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                startActivity(EasyScanGraph.class);
                            }
                        })
                        .setNeutralButton(getString(R.string.TEXT_MODE_BUTTON), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(EasyScan.class);
                            }
                        })
                        .setNegativeButton(getString(R.string.CANCEL_MODE_BUTTON), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .show();
                break;

            case R.id.btnBrowseStations     :
                // Every GSM-family mode, single or auto, opens the GSM neighbour screen, and every
                // WCDMA mode opens the WCDMA one.
                switch (Settings.Current.Mode)
                {
                    case EGSM900:
                    case DCS1800:
                    case RU_GSMAUTO:
                    case GSM850:
                    case PCS1900:
                    case GSMAUTO:
                        startActivity(ScanNeighboursGSM.class);
                        break;
                    case WCDMA900:
                    case WCDMA2100:
                    case WCDMAAUTO:
                        startActivity(ScanNeighboursWCDMA.class);
                        break;
                }

        }
    }

    /**
     * Builds an explicit intent for the given activity class and starts it. This saves each click
     * case from building its own intent.
     */
    private void startActivity(Class<?> activityClass)
    {
        Intent i = new Intent();
        i.setClass(this, activityClass);
        startActivity(i);
    }
}
