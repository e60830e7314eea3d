package com.belvefen.beta.home;

import com.belvefen.beta.common.BelvefenActivity;

/**
 * The launcher screen: pages of shortcut tiles.
 */
public class HomeMainActivity2 extends BelvefenActivity {
	/** True while the data link to the car unit is up. */
	public static boolean btConnectState;
	/** The car unit's source mode; 5 = the phone's music. */
	public static int currentMode;
}
