/*
 * Shows one WCDMA set entry as a row of text fields together with its 1-based position in the
 * list. As in the GSM row, the fields to show are read from Settings.Current once at construction.
 * Update posts all text changes through runOnUiThread. It can also convert the frequency field to
 * MHz depending on the network mode, and it derives an RSSI value from RSCP and Ec/Io.
 */
package com.DralaVia.Engine.Controls;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DralaVia.Engine.Hardware.Modem.WCDMASet;
import com.DralaVia.Engine.Settings;
import com.DralaVia.R;

public class NeighbourWCDMAControl extends FrameLayout {

	/**
	 * Not read or written by any method here.
	 */
	Object data;
	Activity context;
	View _currentView;
	boolean _initialized = false;
	
	TextView txtType;
	TextView txtPSC;
	TextView txtFreq;
	TextView txtRSSI;
	TextView txtSSC;
	TextView txtSttd;
	TextView txtTotEcio;
	TextView txtEcio;
	TextView txtRscp;
	TextView txtWinSize;
	TextView txtNumb;
	
	
	public NeighbourWCDMAControl(Context context) {
		super(context);
		_currentView = View.inflate(context, R.layout.neighbourswcdmacontrol, null);
		this.addView(_currentView);		
		// The Context must be an Activity, because Update needs runOnUiThread; another Context
		// throws ClassCastException here.
		this.context = (Activity)context;
		
		txtType = this.findViewById(R.id.NWC_txtType);
		txtPSC = this.findViewById(R.id.NWC_txtPSC);
		txtFreq = this.findViewById(R.id.NWC_txtFreq);
		txtRSSI = this.findViewById(R.id.NWC_txtRSSI);
		txtSSC = this.findViewById(R.id.NWC_txtSSC);
		txtSttd = this.findViewById(R.id.NWC_txtSttd);
		txtTotEcio = this.findViewById(R.id.NWC_txtTotEcio);
		txtEcio = this.findViewById(R.id.NWC_txtEcio);
		txtRscp = this.findViewById(R.id.NWC_txtRscp);
		txtWinSize = this.findViewById(R.id.NWC_txtWinSize);
		// txtNumb has no visibility setting and is always shown.
		txtNumb = this.findViewById(R.id.NWC_txtNumb);
		
		if (!Settings.Current.visType)
		{
			txtType.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visPSC)
		{
			txtPSC.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visFreq)
		{
			txtFreq.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visRSSI)
		{
			txtRSSI.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visSSC)
		{
			txtSSC.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visSttd)
		{
			txtSttd.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visTotEcio)
		{
			txtTotEcio.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visEcio)
		{
			txtEcio.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visRscp)
		{
			txtRscp.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visWinSize)
		{
			txtWinSize.setVisibility(View.GONE);
		}
						
		_initialized = true;
	}
	
	public void Update(final WCDMASet data, final int numb)
	{
		if (_initialized)
		{
			context.runOnUiThread(new Runnable() {
					
				@Override
				public void run() {
					
					txtEcio.setText(data.Ecio);
					// With conversion switched off the raw value is shown as received.
					if(!Settings.Current.WCDMAFreqEnabled)
					{
						txtFreq.setText(data.Freq);
					}
					else
					{
						// Convert the channel number to a frequency in MHz
						if (Settings.Current.Mode == Settings.NetworkMode.WCDMA2100)
							txtFreq.setText(String.valueOf((Float.valueOf(data.Freq) / 5)));
						else
							txtFreq.setText(String.valueOf((Float.valueOf(data.Freq) / 5 + 340)));
					}
					txtPSC.setText(data.PSC);
					txtRscp.setText(data.Rscp);
					txtSSC.setText(data.SSC);
					txtSttd.setText(data.Sttd);
					txtTotEcio.setText(data.TotEcio);
					txtType.setText(String.valueOf(data.Type));
					txtWinSize.setText(data.WinSize);
					// numb is a zero-based index, so the first entry shows 1.
					txtNumb.setText(String.valueOf(numb + 1));
					
					try
					{
						// For example, RSCP "80" and Ec/Io "10" give 70.0, shown as "-70.0".
						double value = (Double.valueOf(data.Rscp) - Double.valueOf(data.Ecio));
						txtRSSI.setText("-" + String.valueOf(value));
					}
					catch(Exception e)
					{
						// Any parse failure shows "---" rather than the old value.
						txtRSSI.setText("---");
					}
				}
			});
		}
	}
}
