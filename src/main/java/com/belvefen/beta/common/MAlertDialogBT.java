package com.belvefen.beta.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvefen.beta.R;

/**
 * The Bluetooth device list dialog: a title with a scanning spinner, the device list, and a scan
 * button and a cancel button. It starts in the scanning state. Buttons and list items only call
 * the caller's listeners.
 */
public class MAlertDialogBT extends Dialog {

	private Context mContext;
	private TextView title;
	private View progressBar;
	private ListView list;
	private Button ok;
	private Button cancel;
	/** The text now on the scan button, the very String instance getString gave. */
	private String buttonText;

	public MAlertDialogBT(Context context) {
		super(context, R.style.MyDialog);
		mContext = context;
		setContentView(R.layout.m_alert_dialog_bt);
		title = (TextView) findViewById(R.id.title);
		progressBar = findViewById(R.id.progressBar);
		list = (ListView) findViewById(R.id.list);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		setToScanning();
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	@Override
	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setAdapter(ListAdapter adapter, AdapterView.OnItemClickListener clickListener,
			AdapterView.OnItemLongClickListener longClickListener) {
		list.setAdapter(adapter);
		list.setOnItemClickListener(clickListener);
		list.setOnItemLongClickListener(longClickListener);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		setButtonText(resId);
		ok.setOnClickListener(listener);
	}

	public void setCancelButton(int resId, View.OnClickListener listener) {
		cancel.setText(resId);
		cancel.setOnClickListener(listener);
	}

	/**
	 * The scan button's text, as the same String instance that getString(resId) returned when it
	 * was set, so callers may compare it with ==.
	 */
	public String getButtonText() {
		return buttonText;
	}

	/**
	 * Changes the scan button's text, also while the dialog shows.
	 */
	public void setButtonText(int resId) {
		buttonText = mContext.getString(resId);
		ok.setText(buttonText);
	}

	/**
	 * Changes the title, also while the dialog shows.
	 */
	public void setTitleText(int resId) {
		title.setText(resId);
	}

	/** Shows the spinner beside the title. */
	public void setToScanning() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/** Hides the spinner: the search is over and a device may be picked. */
	public void setToPair() {
		progressBar.setVisibility(View.INVISIBLE);
	}
}
