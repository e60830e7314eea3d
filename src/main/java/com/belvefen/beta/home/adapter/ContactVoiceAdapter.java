/*
 * Feeds a list of ContentValues to a ListView: getCount gives the list size, and getView fills one
 * recycled row per position from that entry's "name" and "number" values.
 */
package com.belvefen.beta.home.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.ArrayList;

/**
 * Rows of name and number for the voice dialing chooser. Row i is list item i.
 */
public class ContactVoiceAdapter extends BaseAdapter {

	private ArrayList<ContentValues> numbers;
	private Context mContext;

	public ContactVoiceAdapter(ArrayList<ContentValues> numbers, Context context) {
		this.numbers = numbers;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is asked for.
		return numbers == null ? 0 : numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when none is recycled; with a null parent the layout is
			// not attached here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_voice_item, null);
		}
		MyTextView name = (MyTextView) convertView.findViewById(R.id.name);
		MyTextView number = (MyTextView) convertView.findViewById(R.id.number);
		// Both texts are set on every bind because a recycled row still shows its previous entry.
		name.setText(numbers.get(position).getAsString("name"));
		number.setText(numbers.get(position).getAsString("number"));
		return convertView;
	}

}
