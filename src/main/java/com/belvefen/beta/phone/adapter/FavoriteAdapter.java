/*
 * Fills a six-slot favorites grid from a list of ContentValues rows, matching each row to a slot
 * by its "id" value. A matched slot shows the contact name and number and hides the add icon,
 * while an unmatched slot shows the add icon with blank text. refresh swaps the list and asks
 * attached views to redraw. The shown number is left on each row view as its tag so a click
 * handler can read it.
 */
package com.belvefen.beta.phone.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseAdapter{
    /**
     * Rows are read by "id", "phone_contact_name" and "phone_number"; a null list leaves every
     * slot empty.
     */
    private ArrayList<ContentValues> allFavorites;
    /**
     * Indexed by slot position, so it must hold at least as many entries as getCount returns.
     */
    private int[] numberIcons = { R.drawable.i01, R.drawable.i02, R.drawable.i03,
            R.drawable.i04, R.drawable.i05, R.drawable.i06 };
    private Context mContext;
    
    public FavoriteAdapter(Activity context, ArrayList<ContentValues> dataset) {
        allFavorites = dataset;
        mContext = context;
    }
    /**
     * Replaces the list and notifies observers so the grid rebinds every slot.
     */
    public void refresh(ArrayList<ContentValues> dataset) {
        allFavorites = dataset;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // Always six slots, whatever the dataset size. numberIcons holds one badge image per slot.
        return 6;
    }
    @Override
    public Object getItem(int position) {
        // The number of the favorite whose "id" equals the slot position, as getView shows it;
        // null for an empty slot.
        if (allFavorites != null) {
            for (ContentValues cv : allFavorites) {
                if (cv.getAsInteger("id") == position) {
                    return cv.getAsString("phone_number");
                }
            }
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.phone_favorite_item, null);
        }
        ImageView favId = (ImageView) convertView.findViewById(R.id.favoriteId);
        MyTextView favName = (MyTextView) convertView.findViewById(R.id.favoriteName);
        MyTextView favNum = (MyTextView) convertView.findViewById(R.id.favoriteNumber);
        ImageView favAdd = (ImageView) convertView.findViewById(R.id.addIcon);
        favId.setImageResource(numberIcons[position]);      

        if (allFavorites != null) {
            for (ContentValues cv : allFavorites) {
                // The first row whose id equals this slot wins; a later row with the same id is
                // not shown.
                if(cv.getAsInteger("id") == position){
                    favAdd.setVisibility(View.GONE);
                    String dataName = cv.getAsString("phone_contact_name");
                    String dataNumber = cv.getAsString("phone_number");
                    favName.setText(dataName);
                    favNum.setText(dataNumber);   
                    convertView.setTag(dataNumber);
                    return convertView;
                }
            }
        }
        // Every field is reset here because a recycled view may still carry the previous slot's
        // text, hidden add icon and tag.
        favAdd.setVisibility(View.VISIBLE);
        favName.setText("");
        favNum.setText("");
        convertView.setTag(null);
        return convertView;
    }
}
