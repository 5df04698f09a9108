/*
 * Shows one set of EScanData fields in an inflated layout, covering operator, ARFCN, cell id, MCC,
 * MNC and a computed RX level. Update stores the data and writes the text straight into the views,
 * so it must be called on the UI thread.
 */
package com.DralaVia.Engine.Controls;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DralaVia.Engine.Hardware.Modem.EScanData;
import com.DralaVia.R;

public class EasyScanControl extends FrameLayout {

	private boolean isInitialized = false;
	private View _currentView;
	private Context context;
	
	private TextView txtMCC;
	private TextView txtMNC;
	private TextView txtARFCN;
	private TextView txtID;
	private TextView txtRXLev;
	private TextView txtOperator;
	
	public EScanData CurrentData;
	
	
	public EasyScanControl(Activity context) {		
		super(context);
		this.context = context;
		
		_currentView = View.inflate(this.getContext(), R.layout.easyscancontrol, null);
		this.addView(_currentView);
		
		txtARFCN = findViewById(R.id.ESC_txtARFCN);
		txtID = findViewById(R.id.ESC_txtID);
		txtMCC = findViewById(R.id.ESC_txtMCC);
		txtMNC = findViewById(R.id.ESC_txtMNC);
		txtOperator = findViewById(R.id.ESC_txtOperator);		
		txtRXLev = findViewById(R.id.ESC_txtRXLev);				
		
		// Set after every TextView has been found, so Update writes nothing unless construction
		// has completed.
		isInitialized = true;
	}

	public void Update(EScanData data)
	{
		CurrentData = data;
		if (isInitialized)
		{
			txtOperator.setText(data.Operator);
			txtARFCN.setText(data.Arfcn);
			txtID.setText(data.Cellid);
			txtMCC.setText(data.MCC);
			txtMNC.setText(data.MNC);
			
			try
			{
				// Convert the raw RX level to dBm
				int rxlev = Integer.valueOf(data.Rxlev) + 3;
				// Worked example: a raw "20" becomes 23, then -92, then -86 after the last step.
				rxlev -= 115;
				rxlev += 6;
				txtRXLev.setText(String.valueOf(rxlev));
			}
			catch(Exception e) {}
		}
	}
}
