package com.belvefen.beta.settings;

import com.belvefen.beta.common.BelvefenActivity;

/**
 * The settings list.
 */
public class SettingsMainActivity extends BelvefenActivity {
}
