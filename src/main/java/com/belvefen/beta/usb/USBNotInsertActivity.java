/*
 * Tells the user that a USB stick or SD card is missing, or that the phone is not connected.
 * onCreate picks the header title from the intent's type extra and the dialog message from the
 * Bluetooth flag in HomeMainActivity2. The dialog's only button then closes the screen.
 */
package com.belvefen.beta.usb;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenActivity;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.common.MAlertDialog;
import com.belvefen.beta.home.HomeMainActivity2;

public class USBNotInsertActivity extends BelvefenActivity{
	
	private RelativeLayout root;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_not_insert);
		
		root = (RelativeLayout) findViewById(R.id.root);
		// A type of 1 selects USB. Any other value, including a missing extra that defaults to 0,
		// takes the SD card branch.
		int type = getIntent().getIntExtra("type", 0);
		
		int usbTextId = -1;
		if (type==1){
			usbTextId = R.string.usb;
			// When the phone is connected, the media-specific message is shown; otherwise the
			// not-connected message replaces it for either media type.
			getWarningDialog(HomeMainActivity2.btConnectState?R.string.usb_not_insert_info:R.string.phone_not_connected);
		}else{
			usbTextId = R.string.sdcard;
			getWarningDialog(HomeMainActivity2.btConnectState?R.string.have_no_sdcard_info:R.string.phone_not_connected);
		}
		root.addView(getHeaderInstance(HEAD_HAVE_HOME,getString(usbTextId),HEAD_NO_RIGHT));
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));		
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		root.setBackgroundDrawable(BelvefenApp.getBelvefenBg(this));
	}
	
	private void getWarningDialog(int msg){
        final MAlertDialog warning = new MAlertDialog(this,1);
        // Back cannot dismiss the dialog, so its button is the only way out, and pressing it also
        // finishes the activity.
        warning.setCancelable(false);
        
        warning.setMessage(getString(msg));				        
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
