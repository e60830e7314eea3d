/*
 * Lists call-log rows held as ContentValues, showing each row's name or, when that is missing or
 * empty, its number, next to an icon for the call type. The three system call icons are loaded
 * once in the constructor and picked per row. getItem gives the row's number for click handling.
 */
package com.belvefen.beta.phone.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.ArrayList;

public class RecentAdapter extends BaseAdapter{
    private ArrayList<ContentValues> calllogs;
    /**
     * Index 0 is incoming, 1 outgoing, 2 missed; getView maps each row's type onto these.
     */
    private Drawable[] types;
    private Context mContext;
    
    public RecentAdapter(Activity context, ArrayList<ContentValues> list) {
        calllogs = list;
        mContext = context;
        types = new Drawable[3];
        types[0] = context.getResources().getDrawable(
                android.R.drawable.sym_call_incoming);
        types[1] = context.getResources().getDrawable(
                android.R.drawable.sym_call_outgoing);
        types[2] = context.getResources().getDrawable(
                android.R.drawable.sym_call_missed);
    }
                
    @Override
    public int getCount() {
        return calllogs == null ? 0 : calllogs.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list and a position below getCount.
        return calllogs.get(position).getAsString("number");
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_contact_log_item, null);
        }
        
        MyTextView tv = (MyTextView) convertView.findViewById(R.id.name);
        ImageView logType = (ImageView) convertView.findViewById(R.id.type);
        String name = calllogs.get(position).getAsString("name");
        if (name != null && !name.equals("")) {
            tv.setText(name);
        }
        else {
            tv.setText(calllogs.get(position).getAsString("number"));
        }
        // Type values start at 1, so subtracting one gives the index: 1 is incoming, 2 outgoing, 3
        // missed. Anything outside is clamped, e.g. 0 becomes index 0 and 5 becomes index 2
        // (missed).
        int  typeID = calllogs.get(position).getAsInteger("type") - 1;
        if (typeID < 0)
            typeID = 0;
        if (typeID > 2)
            typeID = 2;
        logType.setImageDrawable(types[typeID]);
        return convertView;
    }
}
