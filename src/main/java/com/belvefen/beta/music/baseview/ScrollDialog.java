/*
 * A dialog whose content is a square patterned panel holding one large black text view, built in
 * onCreate; setText changes that text once the dialog has been created.
 */
package com.belvefen.beta.music.baseview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.belvefen.beta.R;
import com.belvefen.beta.common.BelvefenApp;
import com.belvefen.beta.home.baseview.MyTextView;

public class ScrollDialog extends AlertDialog {
	private MyTextView text;
	private Context mContext;
	public ScrollDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        LinearLayout linear = new LinearLayout(mContext);
	        // The panel is a square a quarter of screenMin on each side; for example, a screenMin
	        // of 720 gives 180 by 180.
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BelvefenApp.screenMin / 4, BelvefenApp.screenMin / 4);
	        linear.setBackgroundResource(R.drawable.scroll_text_bg);
	        linear.setLayoutParams(params);
	        text = new MyTextView(mContext);
	        text.setTextSize(60);
	        // One em wide, so the text view is about one character across.
	        text.setEms(1);
	        text.setTextColor(Color.BLACK);
	        text.setGravity(Gravity.CENTER);
	        text.setPadding(15, 0, 15, 0);
	        linear.removeAllViews();
	        linear.addView(text);
	        setContentView(linear);
	    }
	  public void setText(String content){
		  // text stays null until onCreate runs, so a call before the dialog is shown is dropped,
		  // and null content is ignored.
		  if(text != null && content != null){
			  text.setText(content);
		  }
	  }
}
