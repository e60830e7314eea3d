package com.quanevio.BtMedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import carunit.CarHeadUnit;

/**
 * Stand-in for the head-unit vendor's data-link library (not available here). It keeps the
 * members the app calls (getStatus, sendData) and the broadcasts it is sent: CONTROL_REQ (a
 * checked frame in "CMD"), CONNECT_REQ ("ADDRESS") and BT_DISCONNECT_REQ. The far end of the link
 * is the car stand-in carunit.CarHeadUnit. Bytes that come back are cut into frames with
 * RingArray and broadcast one per frame as CONTROL_IND ("DATA" = [lenHi, lenLo, type, id, data...,
 * checksum]); link up and down are broadcast as CONNECT_IND and DISCONNECT_IND.
 */
public class BtMediaService extends BroadcastReceiver {
	public static final String CONTROL_REQ = "com.coordiwise.BtMedia.CONTROL_REQ";
	public static final String CONNECT_REQ = "com.coordiwise.BtMedia.CONNECT_REQ";
	public static final String BT_DISCONNECT_REQ = "com.coordiwise.BtMedia.BT_DISCONNECT_REQ";
	public static final String CONTROL_IND = "com.coordiwise.BtMedia.CONTROL_IND";
	public static final String CONNECT_IND = "com.coordiwise.BtMedia.CONNECT_IND";
	public static final String DISCONNECT_IND = "com.coordiwise.BtMedia.DISCONNECT_IND";

	private static int status;
	private static Context context;
	private static RingArray ring = new RingArray(4096);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** 1 = link up. */
	public static int getStatus() {
		return status;
	}

	/** Writes one raw message 'A','R',lenHi,lenLo,...,'\r','\n' to the link. */
	public static void sendData(byte[] data) {
		if (status == 1) {
			CarHeadUnit.write(data.clone());
		}
	}

	/** Bytes read from the link: collected and cut into frames. */
	public static void received(byte[] bytes) {
		for (byte b : bytes) {
			ring.store(b);
		}
		while (ring.getLength() >= 4) {
			int head = ring.getHeadPos();
			if (ring.indexOf(head) != 'A' || ring.indexOf(head + 1) != 'R') {
				ring.removeCurrentHead();
				continue;
			}
			int len = ((ring.indexOf(head + 2) & 0xff) << 8) | (ring.indexOf(head + 3) & 0xff);
			byte[] message = ring.read(len + 6);
			if (message == null) {
				return;
			}
			if (message[len + 4] != '\r' || message[len + 5] != '\n') {
				// Not a frame after all: start again one byte further on.
				ring = rebuild(message);
				continue;
			}
			byte[] frame = new byte[len + 2];
			System.arraycopy(message, 2, frame, 0, frame.length);
			if (context != null) {
				context.sendBroadcast(new Intent(CONTROL_IND).putExtra("DATA", frame));
			}
		}
	}

	private static RingArray rebuild(byte[] message) {
		RingArray rest = new RingArray(4096);
		for (int i = 1; i < message.length; i++) {
			rest.store(message[i]);
		}
		while (ring.getLength() > 0) {
			rest.store(ring.read(1)[0]);
		}
		return rest;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		context = ctx.getApplicationContext();
		String action = intent.getAction();
		if (CONTROL_REQ.equals(action)) {
			byte[] cmd = intent.getByteArrayExtra("CMD");
			byte[] message = new byte[cmd.length + 4];
			message[0] = 'A';
			message[1] = 'R';
			System.arraycopy(cmd, 0, message, 2, cmd.length);
			message[message.length - 2] = '\r';
			message[message.length - 1] = '\n';
			sendData(message);
		} else if (CONNECT_REQ.equals(action)) {
			final String address = intent.getStringExtra("ADDRESS");
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (CarHeadUnit.accept(address)) {
						status = 1;
						context.sendBroadcast(new Intent(CONNECT_IND).putExtra("ADDRESS", address));
					} else {
						status = 0;
						context.sendBroadcast(new Intent(DISCONNECT_IND).putExtra("ADDRESS", address));
					}
				}
			});
		} else if (BT_DISCONNECT_REQ.equals(action)) {
			status = 0;
			ring = new RingArray(4096);
			CarHeadUnit.hangUp();
			context.sendBroadcast(new Intent(DISCONNECT_IND));
		}
	}
}
