/*
 * Holds intent action strings as public constants, grouped into radio, sound and mode actions and
 * Bluetooth service and connection actions, so senders and receivers of these broadcasts share one
 * spelling. It has no state or methods.
 */
package com.belvefen.beta.bluetooth;

public class RadioStringAnalyze {
    /**
     * radio action
     */
    public static final String RADIO_PTY_SEARCH = "com.philips.RADIO_PTY_SEARCH";
    public static final String RADIO_GET_LIST = "com.philips.sound.RADIO_LIST";
    public static final String RADIO_GET_BAND = "com.philips.sound.RADIO_BAND";
    public static final String RADIO_GET_SHOWRADIO = "com.philips.sound.RADIO_SHOW_RADIO";
    public static final String SETTING_QUANEVIO = "com.philips.setting.SOUNDAX_ONANDOFF";
    public static final String RADIO_GET_SOUND = "com.philips.sound.RADIO_SOUND_DATA";
    public static final String RADIO_START = "com.philips.radio.START_RADIO_SERVICE";
    public static final String RADIO_STOP = "com.philips.radio.STOP_RADIO_SERVICE";
    /**
     * RADIO_GET_LIST is a prefix of both the FM and AM actions, so a startsWith check on it
     * matches all three.
     */
    public static final String RADIO_GET_LIST_FM = "com.philips.sound.RADIO_LIST_FM";
    public static final String RADIO_GET_LIST_AM = "com.philips.sound.RADIO_LIST_AM";
    public static final String RADIO_GET_CURRENT_LIST = "com.philips.RADIO_CURRENT_LIST_EMPTY";
    public static final String CAR_MUSIC_MODE = "com.philips.CAR_MUSIC_MODE";
    public static final String CAR_RADIO_TUNER_MODE = "com.philips.CAR_RADIO_TUNER_MODE";
    public static final String APP_MODE = "com.philips.APP_MODE";
    /**
     * Bluetooth action
     */
    public static final String BT_CONN = "com.philips.connection.Bluetooth";
    public static final String STOP_BLUETOOTH = "com.philips.Bluetooth.STOP_BLUETOOTH_SERVICE";
    public static final String START_BLUETOOTH = "com.philips.Bluetooth.START_BLUETOOTH_SERVICE";
    public static final String BT_CONN_ATWODP = "com.philips.connection.Bluetooth.CARSTUDIO_ATWODP";
    public static final String BT_CONN_HFP = "com.philips.connection.Bluetooth.CARSTUDIO_HFP";
}
