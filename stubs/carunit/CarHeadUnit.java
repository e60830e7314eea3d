package carunit;

import android.os.Handler;
import android.os.Looper;

import com.quanevio.BtMedia.BtMediaService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the car head unit at the far end of the data link (a device, not rebuilt
 * here). It reads the app's messages 'A','R',[lenHi, lenLo, type, id, data...(, checksum)],'\r','\n',
 * keeps the values the app sets and answers each command with a report frame
 * [lenHi, lenLo, 0x13, id, data..., checksum] in the same wrapping.
 */
public class CarHeadUnit {
	public static final byte GET = 0x12;
	public static final byte SET = 0x14;
	public static final byte REPORT = 0x13;

	/** False: the unit is out of reach and a connection fails. */
	public static boolean inRange = true;
	/** Values by command id, each sent back as [0x00, value]. */
	public static final Map<Integer, Integer> values = new HashMap<Integer, Integer>();
	/** Every command received, as [type, id, data...]. */
	public static final List<byte[]> received = new ArrayList<byte[]>();

	private static final Handler handler = new Handler(Looper.getMainLooper());

	static {
		reset();
	}

	/** Back to the unit's factory state. */
	public static void reset() {
		inRange = true;
		received.clear();
		values.clear();
		values.put(0x00, 20); // volume 0..46
		values.put(0x03, 1); // mute off
		values.put(0x07, 1); // subwoofer on
		values.put(0x0E, 0); // tuner
		resetMusic();
	}

	public static boolean accept(String address) {
		return inRange && address != null;
	}

	public static void hangUp() {
	}

	/** One message from the app. */
	public static void write(byte[] message) {
		if (message.length < 8 || message[0] != 'A' || message[1] != 'R') {
			return;
		}
		byte[] frame = new byte[message.length - 4];
		System.arraycopy(message, 2, frame, 0, frame.length);
		int len = ((frame[0] & 0xff) << 8) | (frame[1] & 0xff);
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			sum += frame[i];
		}
		// A checked frame counts its checksum in the length; the raw form has none.
		boolean checked = (byte) sum == frame[frame.length - 1] && len >= 3;
		int size = checked ? len - 1 : len;
		if (size < 2 || size + 2 > frame.length) {
			return;
		}
		byte[] command = new byte[size];
		System.arraycopy(frame, 2, command, 0, size);
		received.add(command);
		handle(command[0], command[1] & 0xff, command);
	}

	private static void handle(byte type, int id, byte[] command) {
		if (handleMusic(type, id, command)) return;
		if (type == SET && command.length >= 4) {
			values.put(id, (int) command[3]);
		}
		if ((type == SET || type == GET) && values.containsKey(id)) {
			report(id, (byte) 0x00, (byte) (int) values.get(id));
		}
	}

	/** The phone's song on the car's display: title, album, artist, and its 1-based number. */
	public static String[] musicId3;
	public static int musicTrack;

	private static void resetMusic() {
		musicId3 = null;
		musicTrack = 0;
	}

	/** The phone player's ID3, play time, list title and list entry: shown, never answered. */
	private static boolean handleMusic(byte type, int id, byte[] command) {
		if (type != SET) {
			return false;
		}
		if (id == 0x20) { // [title][album][artist] as texts, trackHi, trackLo
			String[] texts = new String[3];
			int at = 2;
			for (int i = 0; i < 3; i++) {
				int len = command[at] & 0xff;
				texts[i] = new String(command, at + 2, len - 1, StandardCharsets.UTF_8);
				at += 1 + len;
			}
			musicId3 = texts;
			musicTrack = ((command[at] & 0xff) << 8) | (command[at + 1] & 0xff);
			return true;
		}
		return id == 0x21 || id == 0x25 || id == 0x26; // play time, list entry, list title
	}

	/** The car's user presses a phone-music key: id 0x50 list (code 0..7), 0x51 loop mode, 0x52 ID3 again. */
	public static void pressMusicKey(int id, int code) {
		report(id, (byte) 0x00, (byte) code);
	}

	/** Sends a report frame for id with its data back over the link. */
	public static void report(int id, byte... data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 3 + data.length;
		out.write('A');
		out.write('R');
		out.write(len >> 8);
		out.write(len);
		out.write(REPORT);
		out.write(id);
		out.write(data, 0, data.length);
		byte[] body = out.toByteArray();
		int sum = 0;
		for (int i = 2; i < body.length; i++) {
			sum += body[i];
		}
		out.write(sum);
		out.write('\r');
		out.write('\n');
		final byte[] message = out.toByteArray();
		handler.post(new Runnable() {
			@Override
			public void run() {
				BtMediaService.received(message);
			}
		});
	}
}
