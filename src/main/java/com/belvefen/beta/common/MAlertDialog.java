package com.belvefen.beta.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvefen.beta.R;

/**
 * The app's alert dialog. Type 0 is a single-choice list, 1 a message with buttons, 2 a list over
 * the caller's adapter. Buttons and list items only call the caller's listeners; callers dismiss
 * the dialog themselves. A button stays hidden until it is set.
 */
public class MAlertDialog extends Dialog {

	private Context mContext;
	private TextView title;
	private TextView message;
	private ListView list;
	private Button ok;
	private Button cancel;

	public MAlertDialog(Context context, int type) {
		super(context, R.style.MyDialog);
		mContext = context;
		setContentView(R.layout.m_alert_dialog);
		title = (TextView) findViewById(R.id.title);
		message = (TextView) findViewById(R.id.message);
		list = (ListView) findViewById(R.id.list);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);
		// The message shows only for type 1, the list only for the list types.
		if (type == 1) {
			list.setVisibility(View.GONE);
		} else {
			findViewById(R.id.scroll_message).setVisibility(View.GONE);
		}
	}

	/**
	 * An empty title hides the title bar.
	 */
	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
		title.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int resId) {
		setTitle(mContext.getString(resId));
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		ok.setText(text);
		ok.setOnClickListener(listener);
		ok.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton(int resId, View.OnClickListener listener) {
		setPositiveButton(mContext.getString(resId), listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		cancel.setText(text);
		cancel.setOnClickListener(listener);
		cancel.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(int resId, View.OnClickListener listener) {
		setNegativeButton(mContext.getString(resId), listener);
	}

	/**
	 * Lists the items with the one at checked marked; a click marks the item clicked and calls the
	 * listener.
	 */
	public void setSingleChoiceItems(String[] items, int checked, AdapterView.OnItemClickListener listener) {
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(mContext, R.layout.single_choice_item, items));
		list.setItemChecked(checked, true);
		list.setSelection(checked);
		list.setOnItemClickListener(listener);
	}

	/**
	 * The same over a string array resource. With dismissOnClick a click also closes the dialog,
	 * after the listener has run.
	 */
	public void setSingleChoiceItems(int arrayResId, int checked, final boolean dismissOnClick,
			final AdapterView.OnItemClickListener listener) {
		setSingleChoiceItems(mContext.getResources().getStringArray(arrayResId), checked,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						listener.onItemClick(parent, view, position, id);
						if (dismissOnClick)
							dismiss();
					}
				});
	}

	public void setAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
	}
}
