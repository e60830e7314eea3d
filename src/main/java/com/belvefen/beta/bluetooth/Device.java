/*
 * Bundles three public MyTextView fields for a row's device name, address and pair state.
 */
package com.belvefen.beta.bluetooth;

import com.belvefen.beta.home.baseview.MyTextView;

public class Device {
	public MyTextView mDeviceName;
	public MyTextView mMacAddress;
	public MyTextView mIsPair;
}
