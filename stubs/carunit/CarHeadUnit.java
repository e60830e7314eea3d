package carunit;

import android.os.Handler;
import android.os.Looper;

import com.quanevio.BtMedia.BtMediaService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
		resetUsb();
		resetRadio();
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
		if (handleUsb(type, id, command)) return;
		if (handleRadio(type, id, command)) return;
		if (handleMusic(type, id, command)) return;
		if (type == SET && command.length >= 4) {
			values.put(id, (int) command[3]);
			if (id == 0x00 && values.put(0x03, 1) != 1) {
				report(0x03, (byte) 0x00, (byte) 1); // a new volume unmutes, and says so
			}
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

	/** The car's user presses the "mark this camera" key (id 0x60). */
	public static void pressMarkKey() {
		report(0x60, (byte) 0x00, (byte) 0x01);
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
		int value = command.length >= 4 ? command[3] : 0;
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
			loop = value;
			report(0x28, (byte) 2, (byte) loop);
		} else if (id == 0x27) {
			// 1 opens the folders at the playing one, 2 the chosen folder's files at its first.
			browse = value;
			browseFolder = value == 1 ? folders.indexOf(tracks[track][0]) : browseFolder;
			browseFile = 0;
			reportBrowse(tracks, folders);
		} else if (value == 2 || value == 3) {
			int step = value == 2 ? 1 : -1;
			if (browse == 1) {
				browseFolder = (browseFolder + step + folders.size()) % folders.size();
				reportBrowse(tracks, folders);
			} else if (browse == 2) {
				int fileCount = inFolder(tracks, folders.get(browseFolder)).size();
				browseFile = (browseFile + step + fileCount) % fileCount;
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
			playing = value == 0 && !playing;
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
		String[] entry = tracks[track];
		List<String> folders = folders(tracks);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		text(out, entry[1] + ".mp3");
		text(out, entry[2]);
		text(out, entry[3]);
		text(out, entry[1]);
		number(out, tracks.length);
		number(out, track + 1);
		text(out, entry[0]);
		number(out, folders.size());
		number(out, folders.indexOf(entry[0]) + 1);
		number(out, Integer.parseInt(entry[4]));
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
		byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		out.write(bytes.length + 1);
		out.write(3);
		out.write(bytes, 0, bytes.length);
	}

	private static void number(ByteArrayOutputStream out, int value) {
		out.write(value >> 8);
		out.write(value);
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

	// ---- radio: the tuner ----

	/** Stations on air: FM in 10 kHz (8760 = 87.60 MHz) with their RDS names and PTY codes, AM in kHz. */
	private static final int[] FM_STATIONS = { 8760, 8930, 9480, 10170, 10430, 10650 };
	private static final String[] FM_NAMES = { "NEWS 1", "POP FM", "CLASSIC", "ROCK 101", "TRAFFIC", "JAZZ" };
	private static final int[] FM_PTY = { 1, 10, 14, 11, 22, 24 };
	private static final int[] AM_STATIONS = { 531, 693, 909, 1008, 1215, 1440 };
	/** A seek, PTY search or auto-store takes this long; a seek, PTY or auto-store command meanwhile cancels it. */
	public static final int RADIO_BUSY_MS = 500;

	// The state below has no initializers: reset() runs from the static block above, first.
	/** 0..4 = FM1, FM2, FM3, AM1, AM2. */
	public static int radioBand;
	/** 3 Russia, 7 Japan, else Europe (the only ranges kept here are Europe's). */
	public static int radioArea;
	/** The frequency of each band and the six presets of each band. */
	public static int[] radioFreq;
	public static int[][] radioPresets;
	/** The preset 1..6 last recalled or stored, 0 after a band change, seek or step. */
	public static int radioPreset;
	public static boolean radioRds, radioAf, radioTa, radioRange;
	/** False: no RDS here, the unit reports RDS unusable. */
	public static boolean radioRdsUsable;
	/** The command id of the job under way (0x13 seek, 0x15 auto-store, 0x1C PTY), 0 for none. */
	private static int radioBusy;
	private static int radioBusyArg;
	private static final Runnable radioDone = new Runnable() {
		@Override
		public void run() {
			int job = radioBusy;
			radioBusy = 0;
			finishRadio(job, radioBusyArg);
		}
	};

	private static void resetRadio() {
		if (radioBusy != 0) {
			handler.removeCallbacks(radioDone);
		}
		radioBusy = 0;
		radioBand = 0;
		radioArea = 0;
		radioPreset = 0;
		radioFreq = new int[] { 8750, 8750, 8750, 531, 531 };
		radioPresets = new int[5][6];
		for (int b = 0; b < 5; b++) {
			Arrays.fill(radioPresets[b], radioFreq[b]);
		}
		radioRds = radioAf = radioTa = radioRange = false;
		radioRdsUsable = true;
	}

	/**
	 * The tuner's commands. Reports: 0x12 band [0x00, band, area]; 0x17 station [freqHi, freqLo,
	 * preset(, RDS name as text)]; 0x1D/0x1E step [freqHi, freqLo]; 0x15 list [0x00, 0 FM / 1 AM,
	 * freqHi, freqLo...] or auto-store [0x01, 0 running / 1 done / 0xFF cancelled]; 0x18 RDS
	 * [0x00, on, 1 = unusable]; 0x19 AF, 0x1A TA [0x00, on]; 0x1B range [0x00, 0 on / 1 off];
	 * 0x1C PTY [1 searching / 0 none found, pty]. Direction bytes: 1 down (the ◀ button), 0 up (▶).
	 */
	private static boolean handleRadio(byte type, int id, byte[] command) {
		int value = command[command.length - 1] & 0xff;
		boolean fm = radioBand < 3;
		switch (id) {
		case 0x12:
			if (type == SET) {
				radioBand = value;
				radioPreset = 0;
				// The command is acknowledged first, then the band tuned and its station follow.
				radioReport(0x12, 0x00, radioBand, radioArea);
				radioReport(0x12, 0x00, radioBand, radioArea);
				reportStation();
			} else {
				radioReport(0x12, 0x00, radioBand, radioArea);
				radioReport(0x18, 0x00, radioRds ? 1 : 0, radioRdsUsable ? 0 : 1);
				radioReport(0x19, 0x00, radioAf ? 1 : 0);
				radioReport(0x1A, 0x00, radioTa ? 1 : 0);
				radioReport(0x1B, 0x00, radioRange ? 0 : 1);
			}
			return true;
		case 0x17:
			if (type == SET) {
				radioPreset = value + 1;
				radioFreq[radioBand] = radioPresets[radioBand][value];
			}
			reportStation();
			return true;
		case 0x16:
			radioPresets[radioBand][value] = radioFreq[radioBand];
			radioPreset = value + 1;
			reportStation();
			return true;
		case 0x1D:
		case 0x1E:
			int step = fm ? 5 : 9;
			int freq = radioFreq[radioBand] + (value == 0 ? step : -step);
			int min = fm ? 8750 : 531;
			int max = fm ? 10800 : 1602;
			radioFreq[radioBand] = freq > max ? min : freq < min ? max : freq;
			radioPreset = 0;
			radioReport(id, radioFreq[radioBand] >> 8, radioFreq[radioBand]);
			return true;
		case 0x13:
		case 0x15:
		case 0x1C:
			if (radioBusy != 0) {
				handler.removeCallbacks(radioDone);
				if (radioBusy == 0x15) {
					radioReport(0x15, 0x01, 0xFF);
				} else {
					reportStation();
				}
				radioBusy = 0;
			} else if (id != 0x15 || value != 0xFF) {
				if (id == 0x15) {
					radioReport(0x15, 0x01, 0x00);
				} else if (id == 0x1C) {
					radioReport(0x1C, 1, value);
				}
				radioBusy = id;
				radioBusyArg = value;
				handler.postDelayed(radioDone, RADIO_BUSY_MS);
			}
			return true;
		case 0x18:
			radioRds = value == 1 && radioRdsUsable;
			radioReport(0x18, 0x00, radioRds ? 1 : 0, radioRdsUsable ? 0 : 1);
			return true;
		case 0x19:
			radioAf = value == 1 && radioRds;
			radioReport(0x19, 0x00, radioAf ? 1 : 0);
			return true;
		case 0x1A:
			radioTa = value == 1 && radioRds;
			radioReport(0x1A, 0x00, radioTa ? 1 : 0);
			return true;
		case 0x1B:
			radioRange = value == 0;
			radioReport(0x1B, 0x00, radioRange ? 0 : 1);
			return true;
		default:
			return false;
		}
	}

	/** The end of a seek, auto-store or PTY search. */
	private static void finishRadio(int job, int arg) {
		int[] stations = radioBand < 3 ? FM_STATIONS : AM_STATIONS;
		int freq = radioFreq[radioBand];
		if (job == 0x13) {
			// The next station on air up or down, round the band's end.
			int next = arg == 0 ? stations[0] : stations[stations.length - 1];
			for (int i = 0; i < stations.length; i++) {
				int station = stations[arg == 0 ? i : stations.length - 1 - i];
				if (arg == 0 ? station > freq : station < freq) {
					next = station;
					break;
				}
			}
			radioFreq[radioBand] = next;
			radioPreset = 0;
			reportStation();
		} else if (job == 0x15) {
			radioPresets[radioBand] = stations.clone();
			radioFreq[radioBand] = stations[0];
			radioPreset = 1;
			reportList(0, 0, 1, 2);
			reportList(1, 3, 4);
			reportStation();
			radioReport(0x15, 0x01, 0x01);
		} else {
			for (int i = 0; i < FM_PTY.length; i++) {
				if (radioBand < 3 && FM_PTY[i] == arg) {
					radioFreq[radioBand] = FM_STATIONS[i];
					radioPreset = 0;
					reportStation();
					return;
				}
			}
			radioReport(0x1C, 0, arg);
		}
	}

	private static void reportList(int kind, int... bands) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(kind);
		for (int b : bands) {
			for (int f : radioPresets[b]) {
				out.write(f >> 8);
				out.write(f);
			}
		}
		report(0x15, out.toByteArray());
	}

	/** The station tuned, with its RDS name while RDS is on. */
	private static void reportStation() {
		int freq = radioFreq[radioBand];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(freq >> 8);
		out.write(freq);
		out.write(radioPreset);
		int index = Arrays.binarySearch(FM_STATIONS, freq);
		if (radioRds && radioBand < 3 && index >= 0) {
			byte[] name = FM_NAMES[index].getBytes(StandardCharsets.UTF_8);
			out.write(name.length + 1);
			out.write(3);
			out.write(name, 0, name.length);
		}
		report(0x17, out.toByteArray());
	}

	private static void radioReport(int id, int... data) {
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			bytes[i] = (byte) data[i];
		}
		report(id, bytes);
	}
}
