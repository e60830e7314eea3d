package com.belvefen.beta.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belvefen.beta.R;

/**
 * A spinner with a message, shown while something runs in the background.
 */
public class MLoadingDialog extends Dialog {

	private TextView message;

	public MLoadingDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.m_loading_dialog);
		message = (TextView) findViewById(R.id.message);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setMessage(int resId) {
		message.setText(resId);
	}
}
