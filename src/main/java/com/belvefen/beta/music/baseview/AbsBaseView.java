/*
 * Abstract View base that only fixes a contract for subclasses: start and stop with a running
 * query, a large or small size switch, a stored click flag and teardown.
 */
package com.belvefen.beta.music.baseview;

import android.content.Context;
import android.view.View;

public abstract class AbsBaseView extends View {
	public AbsBaseView(Context context) {
		super(context);
	}
	
	public abstract void startView();
	public abstract void stopView();
	public abstract boolean isRunning();
	public abstract void changeLargeSize();
	public abstract void changeSmallSize();
	public abstract void setClickFlag(boolean clickFlag);
	public abstract boolean getClickFlag();
	public abstract void destroyView();
}
