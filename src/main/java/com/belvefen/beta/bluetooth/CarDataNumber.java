/*
 * Holds byte frames and single command-id bytes for messages to and from the car unit. Every array
 * begins with 0x00, then 0x02, 0x03 or 0x04, then a type byte equal to TYPE_GET (0x12) or TYPE_SET
 * (0x14), then a command id and any data. The single-byte CMD_ constants are ids for that fourth
 * slot, and TYPE_REPORT marks frames coming back. All members are static constants.
 */
package com.belvefen.beta.bluetooth;

public class CarDataNumber {
	
	/**
	 * In the four-byte get frames the second byte is 0x02, and two bytes follow it: the type 0x12
	 * and an id, here 0x00.
	 */
	public final static byte[] CAR_GET_SOUND = {0x00,0x02,0x12,0x00};
	public final static byte[] CAR_SOUND_MIN = {0x00,0x02,0x10,0x00};
	/**
	 * Both mode frames use id 0x0E, the same value as CMD_MODE, and differ only in the last byte:
	 * 0x00 here, 0x05 for the music frame.
	 */
	public final static byte[] RADIO_MODE_TUNER = {0x00,0x04,0x14,0x0E,0x00,0x00};
	public final static byte[] CMD_CHANGE_MODE_MUSIC = {0x00,0x04,0x14,0x0E,0x00,0x05};
	/**
	 * Up and down differ only in the last byte, 0x01 against 0x00.
	 */
	public final static byte[] CMD_SET_RADIO_UP = {0x00,0x04,0x14,0x13,0x00,0x01};
	public final static byte[] CMD_SET_RADIO_DOWN = {0x00,0x04,0x14,0x13,0x00,0x00};
	public final static byte[] RADIO_CURRENT = {0x00,0x02,0x12,0x17};
	/**
	 * The five band frames carry 0x03, and three bytes follow it: type 0x14, id 0x12, and a data
	 * byte from 0x00 to 0x04.
	 */
	public final static byte[] CMD_SET_RADIO_radioFM01 = {0x00,0x03,0x14,0x12,0x00};
	public final static byte[] CMD_SET_RADIO_radioFM02 = {0x00,0x03,0x14,0x12,0x01};
	public final static byte[] CMD_SET_RADIO_radioFM03 = {0x00,0x03,0x14,0x12,0x02};
	public final static byte[] CMD_SET_RADIO_AM01 = {0x00,0x03,0x14,0x12,0x03};
	public final static byte[] CMD_SET_RADIO_AM02 = {0x00,0x03,0x14,0x12,0x04};
	public final static byte[] RADIO_CURRENT_LIST= {0x00,0x02,0x12,0x15};//当前波段
	public final static byte[] CMD_SET_AUTO_SEARCH = {0x00,0x04,0x14,0x15,0x01,0x00};
	public final static byte[] RADIO_GET_BAND = {0x00,0x02,0x12,0x12};
	/**
	 * The cast is required because 0x82 is 130, above Java's byte maximum of 127; it is stored as
	 * -126.
	 */
	public final static byte[] RADIO_GET_DEFAULT_LIST= {0x00,0x02,0x12,(byte) 0x82};
	public final static byte[] CARSTUDIO_BT_CONNECTION = {0x00,0x02,0x12,0x37};
	public final static byte[] CARSTUDIO_DSC_GET = {0x00,0x02,0x12,0x01};  //DSC开关状态获取 go
	public final static byte[] CARSTUDIO_BT_CONNECTION_HFP = {0x00,0x04,0x14,0x37,0x01,0X00};  //蓝牙接通libery go
	public final static byte[] CARSTUDIO_QUANEVIO_GET = {0x00,0x02,0x12,0x08};  //音量补偿获取值 go
	public final static byte[] CARSTUDIO_SUNDMAX_SET_ON = {0x00,0x04,0x14,0x08,0x00,0x00};  //音量补偿关
	public final static byte[] CARSTUDIO_SUNDMAX_SET_OFF = {0x00,0x04,0x14,0x08,0x00,0x01};  //音量补偿开
	// GET 主音量, zero-padded to 43 bytes
	public final static byte[] CARSTUDIO_FULL_GET = {0x00,0x02,0x12,0x07,
			0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
			0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
			0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
			0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	/**
	 * The on and off frames differ only in the final byte, 0x01 against 0x00.
	 */
	public final static byte[] CARSTUDIO_FULL_SET_ON = {0x00,0x04,0x14,0x07,0x00,0x01};  //主音量打开
	public final static byte[] CARSTUDIO_FULL_SET_OFF = {0x00,0x04,0x14,0x07,0x00,0x00};  //主音量关闭
	public final static byte[] CARSTUDIO_DBB_GET = {0x00,0x02,0x12,0X02};  //DBB获取
	public final static byte[] CARSTUDIO_DBB_SET_ON = {0x00,0X04,0X14,0X02,0x00,0X01};  //DBB开
	public final static byte[] CARSTUDIO_DBB_SET_OFF = {0x00,0X04,0X14,0X02,0x00,0X00};  //DBB关
	/**
	 * The four DBB set frames share id 0x02 and differ in the final byte, 0x00 to 0x03.
	 */
	public final static byte[] CARSTUDIO_DBB_SET_ONE ={0x00,0X04,0X14,0X02,0x00,0X02};  	//DBB1
	/**
	 * 0x2 and 0X03 are the same values as 0x02 and 0x03; the case of X and a dropped leading zero
	 * do not change the literal.
	 */
	public static final byte[] CARSTUDIO_DBB_SET_TWO = {0x00,0X04,0x14,0x2,0x00,0X03};		//DBB2
	//微影模式
	public final static byte[] CARSTUDIO_ZONE_GET = {0x00,0x02,0x12,0X09};
	/**
	 * The four zone set frames share id 0x09 and differ in the final byte, 0x00 to 0x03.
	 */
	public final static byte[] CARSTUDIO_ZONE_SET_ON = {0x00,0X04,0X14,0X09,0x00,0X00};  //发射关
	public final static byte[] CARSTUDIO_ZONE_SET_OFF = {0x00,0X04,0X14,0X09,0x00,0X01};  //发射开
	public final static byte[] CARSTUDIO_ZONE_SET_ONE = {0x00,0X04,0X14,0X09,0x00,0X02};  //发射1
	public final static byte[] CARSTUDIO_ZONE_SET_TWO= {0X00,0x04,0X14,0X09,0x00,0X03};  // 发射2
	//以下为各项设置的命令号, 模板 [lenHi, lenLo, 0x14, id, data...]
	public final static byte CMD_MUTE = 0x03;
	public final static byte CMD_BASS = 0x04;
	public final static byte CMD_TREBLE = 0x05;
	public final static byte CMD_FADER = 0x0A;
	public final static byte CMD_BALANCE = 0x0B;
	public final static byte CMD_AUDIO_TITLE = 0x0C;
	public final static byte CMD_QUIT = 0x0D;
	public final static byte CMD_MODE = 0x0E;
	public final static byte CMD_RADIO_RDS = 0x18;
	public final static byte CMD_RADIO_AF = 0x19;
	public final static byte CMD_RADIO_TA = 0x1A;
	public final static byte CMD_RADIO_RANGE = 0x1B;
	public final static byte CMD_RADIO_PTY = 0x1C;
	public final static byte CMD_RADIO_FIND = 0x1D;
	public final static byte CMD_RADIO_STEP = 0x1E;
	public final static byte CMD_MUSIC_ID3 = 0x20;
	public final static byte CMD_MUSIC_TIME = 0x21;
	public final static byte CMD_MUSIC_CONTROL = 0x22;
	public final static byte CMD_USB_REPEAT = 0x23;
	public final static byte CMD_USB_SHUFFLE = 0x24;
	public final static byte CMD_FILE_NAME = 0x25;
	public final static byte CMD_MUSIC_LIST_TITLE = 0x26;
	public final static byte CMD_USB_FOLDER_FILE = 0x27;
	public final static byte CMD_USB_INFO = 0x28;
	public final static byte CMD_CAMERA_INFO = 0x29;
	/** Type byte of the frames the car unit sends back. */
	public final static byte TYPE_REPORT = 0x13;
	/**
	 * These equal the third byte of the get and set arrays above.
	 */
	public final static byte TYPE_GET = 0x12;
	public final static byte TYPE_SET = 0x14;
	/** Reports of the car's audio-menu keys: a menu item 1..7, and quit/next/previous/back 0, 2, 3, 7. */
	public final static byte CMD_AUDIO_MENU = 0x40;
	public final static byte CMD_AUDIO_KEY = 0x41;
	/** Keys the car's user presses, reported [0x00, v]: music list code 0..7, loop mode 0..2, ID3 again. */
	public final static byte CMD_MUSIC_LIST_KEY = 0x50;
	public final static byte CMD_MUSIC_LOOP_KEY = 0x51;
	public final static byte CMD_MUSIC_ID3_KEY = 0x52;
	/** The car's "mark this camera" key, reported [0x00, 0x01]: the current place is saved as a camera. */
	public final static byte CMD_CAMERA_MARK_KEY = 0x60;
}
