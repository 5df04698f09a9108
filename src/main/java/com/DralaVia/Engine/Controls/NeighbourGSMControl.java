/*
 * Shows one GSM cell as a row of text fields, used for neighbour cells and, through a second
 * Update overload, for the serving cell with its TA and TX power. The fields to show are read from
 * Settings.Current once in the constructor, and the switched-off ones are hidden. Both Update
 * overloads post their work through runOnUiThread, so they may be called from a worker thread. The
 * serving-cell overload first runs the neighbour update for the shared fields and then posts a
 * second runnable for TA and TXPWR; the two run in posting order.
 */
package com.DralaVia.Engine.Controls;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DralaVia.Engine.Hardware.Modem.GSMNeighbour;
import com.DralaVia.Engine.Hardware.Modem.GSMServingCell;
import com.DralaVia.Engine.Settings;
import com.DralaVia.Main;
import com.DralaVia.R;

public class NeighbourGSMControl extends FrameLayout {

	Activity context;
	View _currentView;
	boolean _initialized = false;
	
	public TextView txtARFCN;
	public TextView txtMCC;
	public TextView txtMNC;
	public TextView txtLAC;
	public TextView txtID;
	public TextView txtBSIC;
	public TextView txtRXLev;
	public TextView txtC1;
	public TextView txtC2;
	public TextView txtTA;
	public TextView txtTXPWR;
	
	public NeighbourGSMControl(Activity context) {
		super(context);
		
		this.context = context;
		_currentView = View.inflate(context, R.layout.neighboursgsmcontrol, null);
		this.addView(_currentView);		
		
		txtARFCN = this.findViewById(R.id.NGC_txtARFCN);
		txtMCC = this.findViewById(R.id.NGC_txtMCC);
		txtMNC = this.findViewById(R.id.NGC_txtMNC);
		txtLAC = this.findViewById(R.id.NGC_txtLAC);
		txtID = this.findViewById(R.id.NGC_txtID);
		txtBSIC = this.findViewById(R.id.NGC_txtBSIC);
		txtRXLev = this.findViewById(R.id.NGC_txtRXLev);
		txtC1 = this.findViewById(R.id.NGC_txtC1);
		txtC2 = this.findViewById(R.id.NGC_txtC2);
		txtTA = this.findViewById(R.id.NGC_txtTA);
		txtTXPWR = this.findViewById(R.id.NGC_txtTXPWR);
				
		// Visibility is fixed at construction, so a settings change only takes effect in controls
		// built after it.
		if (!Settings.Current.visARFCN)
		{
			txtARFCN.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visMCC)
		{
			txtMCC.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visMNC)
		{
			txtMNC.setVisibility(View.GONE);
		}
								
		if (!Settings.Current.visLAC)
		{
			txtLAC.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visID)
		{
			txtID.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visBSIC)
		{
			txtBSIC.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visRXLev)
		{
			txtRXLev.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visC1)
		{
			txtC1.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visC2)
		{
			txtC2.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visTA)
		{
			txtTA.setVisibility(View.GONE);
		}
		
		if (!Settings.Current.visTXPWR)
		{
			txtTXPWR.setVisibility(View.GONE);
		}
						
		_initialized = true;
	}
	
	public void Update(final GSMNeighbour data)
	{		
		if (_initialized)
		{
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {					
										
					if (!data.ARFCN.isEmpty())
					{
						txtARFCN.setText(data.ARFCN);
					}
					else
					{
						// Missing ARFCN, BSIC, C1 and C2 show "-", while the identity fields below
						// show an empty string.
						txtARFCN.setText("-");
					}
					
					if (!data.BSIC.isEmpty())
					{
						txtBSIC.setText(data.BSIC);
					}
					else
					{
						txtBSIC.setText("-");
					}
					
					if (!data.C1.isEmpty())
					{
						txtC1.setText(data.C1);
					}
					else
					{
						txtC1.setText("-");
					}
					
					if (!data.C2.isEmpty())
					{
						txtC2.setText(data.C2);
					}
					else
					{
						txtC2.setText("-");
					}
	
					if (!data.ID.isEmpty())
					{
						txtID.setText(data.ID);
					}
					else
					{
						txtID.setText("");
					}
	
					if (!data.LAC.isEmpty())
					{
						txtLAC.setText(data.LAC);
					}
					else
					{
						txtLAC.setText("");
					}
					
					if (!data.MCC.isEmpty())
					{
						txtMCC.setText(data.MCC);
					}
					else
					{
						txtMCC.setText("");
					}
					
					if (!data.MNC.isEmpty())
					{
						txtMNC.setText(data.MNC);
					}
					else
					{
						txtMNC.setText("");
					}
					
					if (!data.RXLev.isEmpty())
					{
						try
						{
							// The "dbm" suffix is removed and the modem's correction is added
							// before the int cast; for example "-85dbm" with a correction of 2
							// shows -83.
							int rxlev = (int)(Integer.valueOf(data.RXLev.replace("dbm", "")) + Main.CurrentModem.getDBMCorrection());		
							txtRXLev.setText(String.valueOf(rxlev));
						}
						catch(Exception e) {}
					}
					else
					{
						txtRXLev.setText("");
					}
				}
			});
		}
	}
	
	public void Update(final GSMServingCell data)
	{		
		if (_initialized)
		{
			// The serving cell is passed on as a GSMNeighbour so the shared fields go through the
			// same formatting.
			this.Update((GSMNeighbour)data);
			
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {					
					
					if (!data.TA.isEmpty())
					{
						txtTA.setText(data.TA);
					}
					else
					{
						txtTA.setText("");
					}
					
					if (!data.TXPWR.isEmpty())
					{
						txtTXPWR.setText(data.TXPWR);
					}
					else
					{
						txtTXPWR.setText("");
					}															
				}
			});
		}
	}
}
