/*
 * Fills each contact row with its name and number. A row shows a letter header when its getAlpha
 * letter, taken from sort_key, differs from the letter of the row above. Because only the
 * neighbour is checked, each letter appears once only when the list is grouped by that letter.
 */
package com.belvefen.beta.phone.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvefen.beta.R;
import com.belvefen.beta.phone.ContactActivity;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.ArrayList;

/**
 * Contact rows (name and number). A row whose first letter differs from the row above shows that
 * letter as a header.
 */
public class ContactAdapter extends BaseAdapter {
	private ArrayList<ContentValues> contacts;
	private Context mContext;

	public ContactAdapter(Activity context, ArrayList<ContentValues> list) {
		contacts = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return contacts == null ? 0 : contacts.size();
	}

	/**
	 * The whole row, with keys name, number and sort_key.
	 */
	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_contact_list_item, null);
		}
		MyTextView alpha = (MyTextView) convertView.findViewById(R.id.alpha);
		MyTextView name = (MyTextView) convertView.findViewById(R.id.name);
		MyTextView number = (MyTextView) convertView.findViewById(R.id.number);

		ContentValues contact = contacts.get(position);
		name.setText(contact.getAsString("name"));
		number.setText(contact.getAsString("number"));

		String current = ContactActivity.getAlpha(contact.getAsString("sort_key"));
		// Row 0 compares against a single space, so it shows its header unless getAlpha returns a
		// space. Example: letters A, A, B show headers on rows 0 and 2 only.
		String previous = (position - 1) >= 0 ? ContactActivity.getAlpha(contacts.get(position - 1).getAsString("sort_key")) : " ";
		if (!previous.equals(current)) {
			// Visibility is set on both branches because a recycled row keeps its last state.
			alpha.setVisibility(View.VISIBLE);
			alpha.setText(current);
		} else {
			alpha.setVisibility(View.GONE);
		}
		return convertView;
	}
}
