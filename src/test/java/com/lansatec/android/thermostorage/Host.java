package com.lansatec.android.thermostorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Plays the host's part for the tests and the start example: Bluetooth, permissions, screens, the service. */
final class Host {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** A serial of the TR41 model (type 22 in bits 17 to 23), eight hex digits. */
    static long serial(int number) {
        return 0x5A2C0000L + number;
    }

    /** An advertisement laid out as CheckTrSeries.parseScanRecord reads it. */
    static byte[] advertisement(long serial, int security, String name) {
        byte[] record = new byte[62];
        record[0] = 2;                      // flags structure: length 2
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 27;                     // manufacturer data: length, type, company
        record[4] = (byte) 0xFF;
        for (int i = 0; i < 4; i++) {
            record[7 + i] = (byte) (serial >> (8 * i));
        }
        record[11] = (byte) security;
        record[12] = 1;                     // mode
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, record, 33, text.length);
        return record;
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Bluetooth on, location granted and switched on. */
    static void allowScanning() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Reports an advertisement to every LeScanCallback the app has registered, waiting for the next scan round if none is. */
    static void report(BluetoothDevice device, byte[] record) throws InterruptedException {
        for (int i = 0; i < 550 && shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<BluetoothAdapter.LeScanCallback> callbacks =
                new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        assertTrue("no scan is running", !callbacks.isEmpty());
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            callback.onLeScan(device, -60, record);
        }
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the screens' timers (first run 100 ms after onResume, then every 3 s) post, and runs what they posted. */
    static void tick(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle(0);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle(0);
        return controller.get();
    }

    /** Home, with its scan started. */
    static ActivityHome openHome() {
        allowScanning();
        ActivityHome home = open(ActivityHome.class, null);
        idle(600);
        return home;
    }

    /** Pulls Home's list down, as a finger would. */
    static void pullToRefresh(ActivityHome home) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = home.findViewById(R.id.refreshContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(0);
    }

    /** Opens the screen that the activity started last, checking that it is of this type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Runs the ServiceThermo intent the app started last, as the host would. */
    static void runService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceThermo.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(ServiceThermo.class, intent).create().handleIntent().destroy();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(0);
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Presses a button of the alert dialog shown last. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle(0);
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;

    /** Ends every screen opened, so that no timer of one test reaches the next. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        opened.clear();
    }
}
