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
		resetUsb();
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
		if (handleUsb(type, id, command)) return;
		if (type == SET && command.length >= 4) {
			values.put(id, (int) command[3]);
		}
		if ((type == SET || type == GET) && values.containsKey(id)) {
			report(id, (byte) 0x00, (byte) (int) values.get(id));
		}
	}

	// usb: the unit's USB and SD player
	/** False: no USB device / no SD card in the unit. */
	public static boolean usbInserted, sdInserted;
	/** The tracks of the USB device and of the SD card, folder by folder: {folder, title, album, artist, seconds}. */
	private static final String[][] USB_TRACKS = {
			{ "Rock", "Highway", "Road Songs", "The Drivers", "185" },
			{ "Rock", "Night Ride", "Road Songs", "The Drivers", "203" },
			{ "Jazz", "Blue Hour", "Late", "Quartet Nine", "312" } };
	private static final String[][] SD_TRACKS = {
			{ "Podcasts", "Episode One", "Car Talk", "Two Hosts", "1500" },
			{ "Podcasts", "Episode Two", "Car Talk", "Two Hosts", "1620" },
			{ "Audiobook", "Chapter 1", "The Trip", "A Reader", "900" } };
	private static boolean onSd, playing;
	/** The playing track, the loop mode 0..4, the browser (0 none, 1 folders, 2 files) and its place. */
	private static int track, loop, browse, browseFolder, browseFile;

	private static void resetUsb() {
		usbInserted = true;
		sdInserted = true;
		onSd = false;
		playing = true;
		track = 0;
		loop = 0;
		browse = 0;
	}

	/**
	 * The USB/SD player. Its reports: id 0x28 [0x00, track fields] (the playing track), [0x01, medium
	 * (1 USB, 0 SD), USB inserted, SD inserted], [0x02, loop mode], [0x03, play time hi, lo] (0xFFFF
	 * = paused); id 0x27 [0x00, 1 folder / 2 file, medium, total(2), number(2), count(2), name] (the
	 * browser's place). Text fields are [length = bytes + 1, 3 (UTF-8), bytes], numbers high byte first.
	 */
	private static boolean handleUsb(byte type, int id, byte[] command) {
		int v = command.length >= 4 ? command[3] : 0;
		if (type == GET && id == 0x28) {
			// Plays its USB device when there is one, else its SD card.
			onSd = !usbInserted;
			report(0x28, (byte) 1, (byte) (onSd ? 0 : 1), (byte) (usbInserted ? 1 : 0), (byte) (sdInserted ? 1 : 0));
			if (onSd ? sdInserted : usbInserted) {
				report(0x28, (byte) 2, (byte) loop);
				reportTrack();
			}
			return true;
		}
		if (type != SET || (id != 0x22 && id != 0x23 && id != 0x24 && id != 0x27)) {
			return false;
		}
		if (!(onSd ? sdInserted : usbInserted)) {
			return true;
		}
		String[][] tracks = onSd ? SD_TRACKS : USB_TRACKS;
		List<String> folders = folders(tracks);
		if (id == 0x23 || id == 0x24) {
			loop = v;
			report(0x28, (byte) 2, (byte) loop);
		} else if (id == 0x27) {
			// 1 opens the folders at the playing one, 2 the chosen folder's files at its first.
			browse = v;
			browseFolder = v == 1 ? folders.indexOf(tracks[track][0]) : browseFolder;
			browseFile = 0;
			reportBrowse(tracks, folders);
		} else if (v == 2 || v == 3) {
			int step = v == 2 ? 1 : -1;
			if (browse == 1) {
				browseFolder = (browseFolder + step + folders.size()) % folders.size();
				reportBrowse(tracks, folders);
			} else if (browse == 2) {
				int n = inFolder(tracks, folders.get(browseFolder)).size();
				browseFile = (browseFile + step + n) % n;
				reportBrowse(tracks, folders);
			} else {
				track = (track + step + tracks.length) % tracks.length;
				playing = true;
				reportTrack();
			}
		} else if (browse != 0) {
			// Confirm: plays the chosen folder's first file or the chosen file.
			track = inFolder(tracks, folders.get(browseFolder)).get(browse == 2 ? browseFile : 0);
			browse = 0;
			playing = true;
			reportTrack();
		} else {
			playing = v == 0 && !playing;
			report(0x28, (byte) 3, (byte) (playing ? 0 : 0xFF), (byte) (playing ? 0 : 0xFF));
		}
		return true;
	}

	private static List<String> folders(String[][] tracks) {
		List<String> folders = new ArrayList<String>();
		for (String[] t : tracks) {
			if (!folders.contains(t[0])) {
				folders.add(t[0]);
			}
		}
		return folders;
	}

	private static List<Integer> inFolder(String[][] tracks, String folder) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < tracks.length; i++) {
			if (tracks[i][0].equals(folder)) {
				list.add(i);
			}
		}
		return list;
	}

	private static void reportTrack() {
		String[][] tracks = onSd ? SD_TRACKS : USB_TRACKS;
		String[] t = tracks[track];
		List<String> folders = folders(tracks);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		text(out, t[1] + ".mp3");
		text(out, t[2]);
		text(out, t[3]);
		text(out, t[1]);
		number(out, tracks.length);
		number(out, track + 1);
		text(out, t[0]);
		number(out, folders.size());
		number(out, folders.indexOf(t[0]) + 1);
		number(out, Integer.parseInt(t[4]));
		report(0x28, out.toByteArray());
		report(0x28, (byte) 3, (byte) (playing ? 0 : 0xFF), (byte) (playing ? 0 : 0xFF));
	}

	private static void reportBrowse(String[][] tracks, List<String> folders) {
		String folder = folders.get(browseFolder);
		List<Integer> files = inFolder(tracks, folder);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(browse);
		out.write(onSd ? 0 : 1);
		if (browse == 1) {
			number(out, folders.size());
			number(out, browseFolder + 1);
			number(out, files.size());
			text(out, folder);
		} else {
			number(out, files.size());
			number(out, browseFile + 1);
			number(out, browseFolder + 1);
			text(out, tracks[files.get(browseFile)][1]);
		}
		report(0x27, out.toByteArray());
	}

	private static void text(ByteArrayOutputStream out, String text) {
		byte[] b = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		out.write(b.length + 1);
		out.write(3);
		out.write(b, 0, b.length);
	}

	private static void number(ByteArrayOutputStream out, int n) {
		out.write(n >> 8);
		out.write(n);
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
