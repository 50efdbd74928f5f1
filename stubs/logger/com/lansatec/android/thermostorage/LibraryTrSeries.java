/*
 * STAND-IN for the temperature logger and its BLE library, which are not available here.
 * It plays one recording logger per BluetoothDevice: each logger has recorded one reading a
 * second since it was first opened here (two minutes back), its readings follow the clock, and a
 * download sends them in timed blocks. Only the members that ServiceThermo calls are here.
 */
package com.lansatec.android.thermostorage;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LibraryTrSeries {

	/** Download progress, in records. */
	public interface downloadListener {
		void onProgressChanged(int count, int max);
	}

	/** Seconds between two records. */
	private static final int INTERVAL = 1;
	/** Records sent in one BLE block, and the time one block takes. */
	private static final int BLOCK = 32;
	private static final long BLOCK_MILLIS = 50;

	/** Recording start of each logger, in unix seconds, by address. */
	private static final Map<String, Long> recordingStart = new HashMap<>();

	private downloadListener listener;
	private Context context;
	private BluetoothDevice device;
	private volatile boolean cancelled = false;
	private int requestedDataNo = 1;

	public void setListener(downloadListener listener) {
		this.listener = listener;
	}

	/** 0 when connected, negative when there is no device. */
	public int openBle(Context context, BluetoothDevice device) {
		if (device == null) {
			return -1;
		}
		this.context = context;
		this.device = device;
		synchronized (recordingStart) {
			if (!recordingStart.containsKey(device.getAddress())) {
				recordingStart.put(device.getAddress(), now() - 120);
			}
		}
		return 0;
	}

	public void closeBle() {
		device = null;
	}

	public void forcedCancel() {
		cancelled = true;
	}

	/** Fills the 608-byte setting table: no hardware error, series 1 and the logger's name. */
	public int downloadSettingTable(long password, byte[] setting) {
		if (device == null) {
			return -1;
		}
		Arrays.fill(setting, (byte) 0);
		setting[28] = 0;
		setting[29] = 1;
		byte[] name = String.valueOf(device.getName()).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(name, 0, setting, 128, Math.min(name.length, 15));
		return 0;
	}

	/** Fills the header of the records from dataNo on; -117 after forcedCancel. */
	public int requestThermoHeader(long password, int dataNo, byte[] header) {
		if (cancelled) {
			return -117;
		}
		if (device == null) {
			return -1;
		}
		long start = start();
		long now = now();
		Arrays.fill(header, (byte) 0);
		put(header, 0, INTERVAL, 2);
		put(header, 2, start, 8);
		put(header, 12, now - start, 4);
		header[16] = 0;
		put(header, 26, (now - start) / INTERVAL, 4);
		put(header, 36, serial(), 4);
		put(header, 44, reading(now), 2);
		requestedDataNo = dataNo;
		return 0;
	}

	/** Sends the readings from the requested record to the last one; the byte count, or -121 after forcedCancel. */
	public int downloadData(long password, byte[] header, byte[] body) {
		if (cancelled) {
			return -121;
		}
		if (device == null) {
			return -1;
		}
		long start = start();
		long last = AppCommon.Sa_Conv4ByteToLong(header[26], header[27], header[28], header[29]);
		int count = (int) Math.max(0, Math.min(last - requestedDataNo + 1, body.length / 2));
		for (int i = 0; i < count; i++) {
			if (i % BLOCK == 0) {
				if (listener != null) {
					listener.onProgressChanged(i, count);
				}
				try {
					Thread.sleep(BLOCK_MILLIS);
				} catch (InterruptedException e) {
					cancelled = true;
				}
				if (cancelled) {
					return -121;
				}
			}
			put(body, i * 2, reading(start + (long) (requestedDataNo + i) * INTERVAL), 2);
		}
		if (listener != null) {
			listener.onProgressChanged(count, count);
		}
		return count * 2;
	}

	private long start() {
		synchronized (recordingStart) {
			return recordingStart.get(device.getAddress());
		}
	}

	/** The serial number the logger advertised, as the scan stored it. */
	private long serial() {
		TableDevice table = new TableDevice(context);
		String[] row = table.selectWhereAddress(device.getAddress());
		table.closeDB();
		return row == null ? 0 : Long.parseLong(row[2], 16);
	}

	/** Tenths of a degree plus 1000: 25.0 ℃ give or take 5 over ten minutes. */
	private static long reading(long unixSeconds) {
		return 1250 + Math.round(50 * Math.sin(2 * Math.PI * (unixSeconds % 600) / 600.0));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Little-endian. */
	private static void put(byte[] dest, int offset, long value, int size) {
		for (int i = 0; i < size; i++) {
			dest[offset + i] = (byte) (value >> (8 * i));
		}
	}
}
