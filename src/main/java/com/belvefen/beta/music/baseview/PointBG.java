/*
 * Background that draws seven translucent blue dots around its centre, then a line bitmap twice
 * over them: once as stored and once turned by 90 degrees, both centred. The bitmap is decoded
 * once in the constructor, and recycle frees it.
 */
package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvefen.beta.R;

public class PointBG extends View {

	private Paint paint = new Paint();
	private Bitmap blueLine;
	
	public PointBG(Context context, AttributeSet attrs) {
		super(context,attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 147, 230));
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(100);
		blueLine = BitmapFactory.decodeResource(getResources(), R.drawable.blueline_port);
	}
	 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int min = width >= height ? height : width;
		// Dot spacing and radius follow the shorter side: 600x800 gives spacing 100, radius 18 and
		// centre (300, 400).
		int distance = min / 6;
		int centerX = width / 2;
		int centerY = height / 2;
		
		int pointSize = min / 32;
		// Three dots above, one at the centre and three below; the middle row has only the centre
		// dot.
		canvas.drawCircle(centerX - distance, centerY - distance, pointSize, paint);
		canvas.drawCircle(centerX, centerY - distance, pointSize, paint);
		canvas.drawCircle(centerX + distance, centerY - distance, pointSize, paint);
		canvas.drawCircle(centerX, centerY, pointSize, paint);
		canvas.drawCircle(centerX - distance, centerY + distance, pointSize, paint);
		canvas.drawCircle(centerX, centerY + distance, pointSize, paint);
		canvas.drawCircle(centerX + distance, centerY + distance, pointSize, paint);
		
		int bgWidth = blueLine.getWidth();
		int bgHeight = blueLine.getHeight();
		int dx = (width - bgWidth) / 2;
		int dy = (height - bgHeight) / 2;
		canvas.translate(dx, dy);
		canvas.drawBitmap(blueLine, 0, 0, null);
		// Undoes the offset so the second copy is centred on its own size.
		canvas.translate(-dx, -dy);
		
		// The field is replaced by the turned copy, and rotate recycles the old one, so each draw
		// starts from the orientation the previous draw left.
		blueLine = rotate(blueLine, 90);
		
		bgWidth = blueLine.getWidth();
		bgHeight = blueLine.getHeight();
		dx = (width - bgWidth) / 2;
		dy = (height - bgHeight) / 2;
		canvas.translate(dx, dy);
		canvas.drawBitmap(blueLine, 0, 0, null);
	}
	
	public void recycle(){
		if(blueLine != null){
			blueLine.recycle();
		}
	}
	
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap can hand back the same object, and recycling it in that case would
				// destroy the result.
				if (bitmap != rotated) {
					bitmap.recycle();
					bitmap = rotated;
				}
			} catch (OutOfMemoryError ex) {
				// on out of memory, keep the original bitmap
			}
		}
		return bitmap;
	}

}
