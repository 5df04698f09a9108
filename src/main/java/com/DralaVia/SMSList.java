/*
 * Lists the SMS messages held by the modem and deletes the one the user selects. onCreate replaces
 * Main.CurrentModem.Events with a handler that adds a control for each message it receives, then
 * sends the command that lists all messages. Remove sends a delete command with the selected
 * message's index and removes its view.
 */
package com.DralaVia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.DralaVia.Engine.Controls.SMSControl;
import com.DralaVia.Engine.Hardware.Modem.SIM5320CallBacksHandler;
import com.DralaVia.Engine.Hardware.Modem.SMSEntity;

import java.util.ArrayList;
import java.util.Collections;

public class SMSList extends Activity{

	public SMSControl getSelectedItem() {
		return selectedItem;
	}
	/**
	 * Passing null clears the current selection; any other control becomes the only selected one.
	 */
	public void setSelectedItem(SMSControl value) {
		if (selectedItem!=null && value==null)
		{
			selectedItem.setIsSelected(false);
			selectedItem=value;
		}
		else if (selectedItem==null || value==selectedItem)
		{
			selectedItem=value;
			value.setIsSelected(true);
		}
		else
		{
			selectedItem.setIsSelected(false);
			selectedItem=value;
			value.setIsSelected(true);
		}
	}
	SMSControl selectedItem;
	
	LinearLayout llSMSList;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.smslist);
        this.setTitle(getString(R.string.SMS_LIST));
        llSMSList=findViewById(R.id.SMSL_llSMSList);
        Button btnBack=findViewById(R.id.SMSL_btnBack);
        Button btnRemove=findViewById(R.id.SMSL_btnRemove);
        
        // This replaces whatever handler the shared modem had, and it must be in place before the
        // list command below so the reply is caught.
        Main.CurrentModem.Events=new SIM5320CallBacksHandler() {
        	@Override
        	public void SMSArrived(ArrayList<SMSEntity> SMSs) {
        		// The list is reversed in place, so messages appear in the opposite order to the
        		// one the modem reported.
        		Collections.reverse(SMSs);
        		for (final SMSEntity sms:SMSs) {
        			
        			// Each view is posted to the UI thread, because Android views may only be
        			// changed there.
        			SMSList.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							llSMSList.addView(new SMSControl(SMSList.this, sms));
							
						}
					});
				}
        	};
        } ;
        
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SMSList.this.onBackPressed();
			}
		});
        
        btnRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (getSelectedItem()!=null){					
					// The view is removed without waiting for the modem to confirm the deletion.
					Main.CurrentModem.SendCommand("AT+CMGD="+getSelectedItem().CurrentSMS.Index);
					SMSList.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							llSMSList.removeView(getSelectedItem());
							setSelectedItem(null);
						}
					});
				}
			}
		});
        
       Main.CurrentModem.SendCommand("AT+CMGL=\"ALL\"");
       
    }
}
