/*
 * Shows the AUX screen: the shared header and app background go into the root layout, and a long
 * toast appears when the Bluetooth connection flag kept in HomeMainActivity2 is false.
 */
package com.belvefen.beta.usb;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.common.MToast;
import com.belvefen.beta.home.HomeMainActivity2;

public class AUXMainActivity extends BelvefenActivity{
	
	private RelativeLayout root;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aux_main);
		
		root = (RelativeLayout) findViewById(R.id.root);
		root.addView(getHeaderInstance());
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
				
		// The flag is read once, at creation, so a connection change while the screen is open does
		// not show the toast again.
		if (!HomeMainActivity2.btConnectState){
			MToast.makeText(this, 1, getString(R.string.phone_not_connected), Toast.LENGTH_LONG).show();
		}		
		
	}
	
	/**
	 * Builds a dialog that Back cannot dismiss; its single button dismisses it and closes the
	 * activity.
	 */
	private void getWarningDialog(){
        final MAlertDialog warning = new MAlertDialog(this,1);
        warning.setCancelable(false);
        
        warning.setMessage(getString(R.string.phone_not_connected));				        
        warning.setTitle("");
        warning.setNegativeButton(getString(R.string.exit_carstudio_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				warning.dismiss();
				finish();
			}
        });
        warning.show();    	
    }	

}
