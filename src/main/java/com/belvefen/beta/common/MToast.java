package com.belvefen.beta.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvefen.beta.R;
import com.belvefen.beta.home.baseview.MyTextView;

/**
 * The app's toast: a text beside an icon chosen by type. Types: 0 on/success, 1 plain info,
 * 3 saved, 4 and 11 failed, 5 off, 6 repeat all, 7 repeat one, 8 shuffle, 9 folder repeat,
 * 10 folder shuffle. An unknown type shows the text alone.
 */
public class MToast extends Toast {

	public MToast(Context context, int type, String text, int duration) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mtoast_view, null);
		// Good news shows on blue, everything else on black.
		view.setBackgroundResource(type == 0 || type == 3 ? R.drawable.mtoast_blue_bg : R.drawable.mtoast_black_bg);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		int iconID = getIcon(type);
		if (iconID == 0) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageResource(iconID);
		}
		MyTextView tv = (MyTextView) view.findViewById(R.id.message);
		tv.setText(text);
		setDuration(duration);
		setView(view);
	}

	public static MToast makeText(Context context, int type, String text, int duration) {
		return new MToast(context, type, text, duration);
	}

	/**
	 * The drawable for the type, or 0 for none.
	 */
	private static int getIcon(int type) {
		switch (type) {
		case 0:
			return R.drawable.usb_ok;
		case 3:
			return R.drawable.camer_save;
		case 4:
		case 11:
			return R.drawable.camer_nogps;
		case 5:
			return R.drawable.av_off;
		case 6:
			return R.drawable.adveice_repeat;
		case 7:
			return R.drawable.adveice_repeat1;
		case 8:
			return R.drawable.adveice_random;
		case 9:
			return R.drawable.adveice_repeatf;
		case 10:
			return R.drawable.adveice_randomf;
		default:
			return 0;
		}
	}
}
