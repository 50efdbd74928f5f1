/*
 * Robolectric tests of Home. Scan reports fill the logger list, history rows set its icons and the
 * status tiles, and the tiles filter the list. Pull to refresh and clearing history reset what is
 * shown, and selection mode starts ServiceThermo for the checked loggers. Tests first write
 * TableHistory, TableDevice or TableHide rows, open Home through Host, report scanned loggers with
 * Host.report and read the views. Two tests open Home with Host.open and drive the Bluetooth,
 * location and permission prompts through Robolectric shadows.
 */
package com.lansatec.android.thermostorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        Host.closeAll();
    }

    /**
     * Reports TR41-number with serial Host.serial(number) and the given security flag; only a
     * single digit is appended to the address.
     */
    private static void reportLogger(int number, int security) throws InterruptedException {
        String name = "TR41-" + number;
        Host.report(Host.device("10:00:00:00:00:0" + number, name), Host.advertisement(Host.serial(number), security, name));
    }

    private static String address(int number) {
        return "10:00:00:00:00:0" + number;
    }

    /**
     * A history row with message 100 whose end is one second after its start.
     */
    private void history(int number, String status, long startMillis) {
        new TableHistory(app).updateWhereAddressAndStart(new String[]{
                address(number), String.valueOf(startMillis), String.valueOf(startMillis + 1000), status, "100", "", "", "", ""});
    }

    private static int count(ActivityHome home) {
        return ((ListView) home.findViewById(R.id.devlist)).getAdapter().getCount();
    }

    private static String tile(ActivityHome home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static int drawable(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanListsLoggersWithSerialAndLockAndStoresThem() throws Exception {
        // Logger 9 is marked hidden before Home opens.
        new TableHide(app).updateWhereAddress(new String[]{address(9), "1"});
        // Logger 2's status 2 history is what gives its row the error icon.
        history(2, "2", System.currentTimeMillis());
        ActivityHome home = Host.openHome();
        reportLogger(1, CheckTrSeries.securityON);
        reportLogger(2, CheckTrSeries.securityOff);
        // A device whose advertisement is 62 zero bytes, not one built by Host.advertisement,
        // should not count as a logger.
        Host.report(Host.device(address(3), "Phone"), new byte[62]);
        reportLogger(9, CheckTrSeries.securityOff);

        // Only loggers 1 and 2 are listed: the non-logger and the hidden logger 9 are left out.
        assertEquals(2, count(home));
        View locked = Host.row(home, R.id.devlist, 0);
        assertEquals("TR41-1", Host.text(locked, R.id.devName));
        assertEquals("5A2C0001", Host.text(locked, R.id.serialNo));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iconLock).getVisibility());
        assertEquals(R.drawable.password, drawable(locked, R.id.iconLock));
        View open = Host.row(home, R.id.devlist, 1);
        // INVISIBLE keeps the lock icon's space in the row while hiding it for an unlocked logger.
        assertEquals(View.INVISIBLE, open.findViewById(R.id.iconLock).getVisibility());
        assertEquals(R.drawable.error_btn, drawable(open, R.id.devicon));

        TableDevice devices = new TableDevice(app);
        // Device rows hold the name in column 1 and the serial in column 2; neither the non-logger
        // nor the hidden logger gets a row.
        assertEquals("5A2C0002", devices.selectWhereAddress(address(2))[2]);
        assertEquals("TR41-1", devices.selectWhereAddress(address(1))[1]);
        assertNull(devices.selectWhereAddress(address(3)));
        assertNull(devices.selectWhereAddress(address(9)));
    }

    @Test
    public void tilesCountByStatusAndFilterTheList() throws Exception {
        long now = System.currentTimeMillis();
        // Loggers 1 and 4 get status 1 histories and 2 and 5 status 2; only 4 has a device row,
        // and only 1, 2 and 3 are reported.
        history(1, "1", now);
        history(2, "2", now);
        history(4, "1", now);
        history(5, "2", now);
        new TableDevice(app).updateWhereAddress(new String[]{address(4), "TR41-4", "5A2C0004", "0", "", "", "", "", "0", "0", ""});
        ActivityHome home = Host.openHome();
        reportLogger(1, 0);
        reportLogger(2, 0);
        reportLogger(3, 0);
        // Past the 3 s refresh, so history-only loggers are counted too.
        Host.tick(3100);

        // Logger 3 has no history and so counts in no status tile, while loggers 4 and 5, never
        // reported, count by their history alone.
        assertEquals("3", tile(home, R.id.status_count_all));
        assertEquals("2", tile(home, R.id.status_count_1));
        assertEquals("2", tile(home, R.id.status_count_2));
        assertEquals("0", tile(home, R.id.status_count_3));

        // Filter 1 lists loggers 1 and 4 in no fixed order, hence the contains check.
        Host.click(home, R.id.status_filter_1);
        assertEquals(2, count(home));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(Host.text(Host.row(home, R.id.devlist, i), R.id.devName));
        }
        assertTrue(names.contains("TR41-1") && names.contains("TR41-4"));
        int highlight = app.getResources().getColor(R.color.filterOn);
        // The active filter tile takes the filterOn color.
        assertEquals(highlight, ((ColorDrawable) home.findViewById(R.id.status_filter_1).getBackground()).getColor());

        // Logger 5 is known only from its history, with no device row and so no name.
        Host.click(home, R.id.status_filter_2);
        // Filter 2 lists logger 5 first with an empty name, then logger 2.
        assertEquals(2, count(home));
        assertEquals("", Host.text(Host.row(home, R.id.devlist, 0), R.id.devName));
        assertEquals("TR41-2", Host.text(Host.row(home, R.id.devlist, 1), R.id.devName));
        Host.clickRow(home, R.id.devlist, 0);
        ActivitySingle single = Host.follow(home, ActivitySingle.class);
        Host.tick(250);
        // The device screen opens by address even without a name and finds the logger's one
        // history row.
        assertEquals(address(5), single.getIntent().getStringExtra("deviceAddress"));
        assertEquals(1, ((ListView) single.findViewById(R.id.historylist)).getAdapter().getCount());
    }

    @Test
    public void pullToRefreshEmptiesTheListAndScansAgain() throws Exception {
        ActivityHome home = Host.openHome();
        reportLogger(1, 0);
        reportLogger(2, 0);
        // All counts the reported loggers right away, before any refresh.
        assertEquals("2", tile(home, R.id.status_count_all));

        // Pull to refresh empties the list at once, the 3 s refresh zeroes the tile, and the next
        // report adds the logger back.
        Host.pullToRefresh(home);
        assertEquals(0, count(home));
        Host.tick(3100);
        assertEquals("0", tile(home, R.id.status_count_all));

        reportLogger(2, 0);
        assertEquals(1, count(home));
        assertEquals("1", tile(home, R.id.status_count_all));
    }

    @Test
    public void clearingHistoryStopsOlderRowsFromCounting() throws Exception {
        // A status 1 history one hour old.
        history(1, "1", System.currentTimeMillis() - 3600_000);
        ActivityHome home = Host.openHome();
        reportLogger(1, 0);
        // Until the next 3 s refresh, a logger reported after the first one is counted on top of
        // its history-only entry.
        Host.tick(3100);
        assertEquals("1", tile(home, R.id.status_count_1));

        // The right header button asks to clear history; OK stores the clear time.
        Host.click(home, R.id.headerRightLayout);
        assertEquals(app.getString(R.string.home_message_clear), Host.dialogMessage());
        Host.press(Host.OK);

        // The row is older than the clear time, so status 1 drops to 0 while the logger stays in
        // All and its icon becomes blanc_btn.
        assertEquals("0", tile(home, R.id.status_count_1));
        assertEquals("1", tile(home, R.id.status_count_all));
        long cleared = AppSettings.getInstance(app).getClearDateUnixTime();
        // The clear time is kept in seconds, so now is divided by 1000; 60 s leaves room for the
        // test's own run time.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - cleared) < 60);
        assertEquals(R.drawable.blanc_btn, drawable(Host.row(home, R.id.devlist, 0), R.id.devicon));
    }

    // A refused location permission closes Home with a notice.
    @Test
    public void refusedLocationPermissionShowsNoticeAndCloses() {
        // Location and Bluetooth are on, so the permission request is the only prompt left.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityHome home = Host.open(ActivityHome.class, null);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked);

        // Request code 1 with a denial, as the system would deliver it.
        home.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        Host.idle(0);
        assertEquals(app.getString(R.string.msg_gps_error), Host.dialogMessage());
        // Home waits for the dialog's OK before finishing.
        assertFalse(home.isFinishing());
        Host.press(Host.OK);
        assertTrue(home.isFinishing());
    }

    // Bluetooth off asks to enable it; location off offers its settings.
    @Test
    public void bluetoothOffAndLocationOffArePrompted() {
        // Permission granted, location off and Bluetooth off: enabling Bluetooth is asked first.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityHome home = Host.open(ActivityHome.class, null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Pause and resume run the checks again with Bluetooth now on, so the location prompt
        // follows.
        home.onPause();
        home.onResume();
        Host.idle(0);
        assertEquals(app.getString(R.string.msg_confirm_gps), Host.dialogMessage());
        Host.press(Host.OK);
        // OK on the location dialog opens the location settings for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void batchDownloadStartsServiceWithTheCheckedLoggers() throws Exception {
        ActivityHome home = Host.openHome();
        reportLogger(1, 0);
        reportLogger(2, 0);
        reportLogger(3, 0);

        // The left header enters selection mode: start is shown but disabled while nothing is
        // checked, and the right header offers select all.
        Host.click(home, R.id.headerLeftLayout);
        View start = home.findViewById(R.id.footerAutoThermo);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertFalse(start.isEnabled());
        assertEquals(app.getString(R.string.text_all_select), tile(home, R.id.headerRightText));

        // Select all enables start and turns the header into release all; a second click unchecks
        // everything again.
        Host.click(home, R.id.headerRightLayout);
        assertEquals(app.getString(R.string.text_all_release), tile(home, R.id.headerRightText));
        assertTrue(start.isEnabled());
        Host.click(home, R.id.headerRightLayout);
        assertFalse(start.isEnabled());

        // Rows 0 and 2 are loggers 1 and 3 in report order.
        Host.clickRow(home, R.id.devlist, 0);
        Host.clickRow(home, R.id.devlist, 2);
        assertTrue(start.isEnabled());
        Host.click(home, R.id.footerAutoThermo);

        // The extras as the service gets them from another process: written to a Parcel and read back.
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back checks that the extras survive, not
        // only the in-process object.
        shadowOf((android.app.Application) app).getNextStartedService().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent service = Intent.CREATOR.createFromParcel(parcel);
        assertEquals(ServiceThermo.class.getName(), service.getComponent().getClassName());
        // Each extra is a map that holds the list under the extra's own name; the addresses keep
        // the checked rows' order.
        List<String> addresses = (List<String>) ((Map<String, Object>) service.getSerializableExtra("addressList")).get("addressList");
        assertEquals(List.of(address(1), address(3)), addresses);
        assertEquals(address(3), ((BluetoothDevice) ((List<?>) ((Map<String, Object>) service.getSerializableExtra("deviceList")).get("deviceList")).get(1)).getAddress());
        // While the service runs, the right header offers stop.
        assertEquals(app.getString(R.string.text_download_stop), tile(home, R.id.headerRightText));
    }
}
