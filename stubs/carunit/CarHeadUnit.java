package carunit;

import android.os.Handler;
import android.os.Looper;

import com.quanevio.BtMedia.BtMediaService;

import java.io.ByteArrayOutputStream;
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
		resetSound();
	}

	/** Sound settings: EQ preset, XBass, bass, treble, fader and balance (the subwoofer is 0x07 above). */
	private static void resetSound() {
		values.put(0x01, 0); // DSC preset 0..7
		values.put(0x02, 0); // DBB off
		values.put(0x04, 8); // bass 1..15, 8 = flat
		values.put(0x05, 8); // treble 1..15
		values.put(0x0A, 12); // fader 0..24, 12 = centre
		values.put(0x0B, 12); // balance 0..24
	}

	/** The driver presses an item of the unit's audio menu: 1 EQ, 2 XBass, 3 fader, 4 balance, 5 bass, 6 treble, 7 subwoofer. */
	public static void pressAudioMenu(int item) {
		report(0x40, (byte) 0x00, (byte) item);
	}

	/** The driver presses a key while the audio menu is open: 0 quit, 2 next, 3 previous, 7 back. */
	public static void pressAudioKey(int key) {
		report(0x41, (byte) 0x00, (byte) key);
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
		if (type == SET && command.length >= 4) {
			values.put(id, (int) command[3]);
		}
		if ((type == SET || type == GET) && values.containsKey(id)) {
			report(id, (byte) 0x00, (byte) (int) values.get(id));
		}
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
