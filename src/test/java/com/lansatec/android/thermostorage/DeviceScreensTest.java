/*
 * Robolectric tests for one logger's screens: its history list, its settings list, and the
 * password, alert, transfer and hide steps reached from that list. Each test first writes
 * TableHistory or TableDevice rows directly, then opens Home through Host and reports scanned
 * loggers with Host.report. It moves between screens with Host.clickRow, Host.click and
 * Host.follow, then checks the views and the table rows the screens wrote back. Addresses here use
 * the 30: prefix, unlike the 10: and 20: of HomeTest and DownloadTest, and close() closes the
 * opened activities after every test.
 */
package com.lansatec.android.thermostorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, failed ones included, so activities opened through Host do not carry
     * over into the next test.
     */
    @After
    public void close() {
        Host.closeAll();
    }

    /**
     * Appends a single digit, so only numbers 0 to 9 give a well-formed address; 5 gives
     * 30:00:00:00:00:05.
     */
    private static String address(int number) {
        return "30:00:00:00:00:0" + number;
    }

    /**
     * Reports a scanned device named TR41-number whose advertisement carries Host.serial(number)
     * and the given security flag, CheckTrSeries.securityON or securityOff.
     */
    private static void reportLogger(int number, int security) throws InterruptedException {
        Host.report(Host.device(address(number), "TR41-" + number),
                Host.advertisement(Host.serial(number), security, "TR41-" + number));
    }

    /**
     * History columns are address, start, end (start + 500 ms), status, message, alert id, upper
     * limit and two empty values; status 3 with alert id 2 and upper 30 is read back below as the
     * over-limit message.
     */
    private void history(int number, long start, String status, String message, String alertId, String upper) {
        new TableHistory(app).updateWhereAddressAndStart(new String[]{
                address(number), String.valueOf(start), String.valueOf(start + 500), status, message, alertId, upper, "", ""});
    }

    /**
     * Device row with name TR41-number, the serial as eight upper-case hex digits and 0 in column
     * 3, so the logger is known before any scan.
     */
    private void device(int number) {
        new TableDevice(app).updateWhereAddress(new String[]{
                address(number), "TR41-" + number, String.format("%08X", Host.serial(number)), "0", "", "", "", "", "0", "0", ""});
    }

    /**
     * Icons are compared by the R.drawable id their drawable was created from.
     */
    private static int drawable(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int count(android.app.Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    /** Home, a locked logger reported, its row, then its settings. */
    private static ActivitySetting deviceSettings(int number) throws InterruptedException {
        ActivityHome home = Host.openHome();
        // Locked, so the device screen shows its settings footer; row 0 is this logger because it
        // is the only one reported.
        reportLogger(number, CheckTrSeries.securityON);
        Host.clickRow(home, R.id.devlist, 0);
        ActivitySingle single = Host.follow(home, ActivitySingle.class);
        Host.click(single, R.id.footerSetting);
        return Host.follow(single, ActivitySetting.class);
    }

    @Test
    public void deviceScreenShowsItsHistoryAndSettingsForLockedLoggersOnly() throws Exception {
        long now = System.currentTimeMillis();
        // The rows are one second apart and the list shows the newest first: row 0 is status 3,
        // row 1 status 2, row 2 status 1.
        history(1, now - 2000, "1", "100", "", "");
        history(1, now - 1000, "2", "251", "", "");
        history(1, now, "3", "", "2", "30");
        ActivityHome home = Host.openHome();
        reportLogger(1, CheckTrSeries.securityON);
        reportLogger(2, CheckTrSeries.securityOff);

        Host.clickRow(home, R.id.devlist, 0);
        ActivitySingle single = Host.follow(home, ActivitySingle.class);
        // Advances Host's clock 250 ms before the history list is read.
        Host.tick(250);
        assertEquals("TR41-1", ((TextView) single.findViewById(R.id.divName)).getText().toString());
        assertEquals(3, count(single, R.id.historylist));
        View alert = Host.row(single, R.id.historylist, 0);
        assertEquals(app.getString(R.string.status_text_3), Host.text(alert, R.id.statusVal));
        // The text is built from the row's alert id 2 and upper limit 30, not from the message
        // column, which is empty.
        assertEquals("警報設定2の上限30℃を超えました。", Host.text(alert, R.id.messageVal));
        // Alert rows get the pale yellow #FFF9C4 background.
        assertEquals(Color.parseColor("#FFF9C4"), ((ColorDrawable) alert.findViewById(R.id.resultLayout).getBackground()).getColor());
        View error = Host.row(single, R.id.historylist, 1);
        assertEquals(app.getString(R.string.status_text_2), Host.text(error, R.id.statusVal));
        // Message code 251 is shown as the server-refusal sentence, not as the raw code.
        assertEquals("サーバーがデータを受け付けませんでした。", Host.text(error, R.id.messageVal));
        assertFalse(Host.text(error, R.id.startVal).isEmpty());
        // The settings footer shows for the locked logger; logger 2, reported with securityOff,
        // gets INVISIBLE below.
        assertEquals(View.VISIBLE, single.findViewById(R.id.footerSetting).getVisibility());

        // Back on the same Home, row 1 is logger 2.
        Host.clickRow(home, R.id.devlist, 1);
        ActivitySingle open = Host.follow(home, ActivitySingle.class);
        assertEquals(View.INVISIBLE, open.findViewById(R.id.footerSetting).getVisibility());
    }

    @Test
    public void historyListsTheNewestResultPerDeviceAndFilters() throws Exception {
        long now = System.currentTimeMillis();
        // Device 3 gets two history rows and device 4 one; the history screen should still list
        // one row per device.
        device(3);
        device(4);
        history(3, now - 5000, "1", "100", "", "");
        history(3, now - 1000, "2", "250", "", "");
        history(4, now - 3000, "1", "100", "", "");
        ActivityHome home = Host.openHome();
        Host.click(home, R.id.footerHistory);
        ActivityHistory history = Host.follow(home, ActivityHistory.class);
        Host.tick(250);

        // Counts follow each device's newest row: device 3 ends at status 2 and device 4 at status
        // 1, so one each and two in all.
        assertEquals(2, count(history, R.id.devlist));
        assertEquals("2", ((TextView) history.findViewById(R.id.status_count_all)).getText().toString());
        assertEquals("1", ((TextView) history.findViewById(R.id.status_count_1)).getText().toString());
        assertEquals("1", ((TextView) history.findViewById(R.id.status_count_2)).getText().toString());
        View newest = Host.row(history, R.id.devlist, 0);
        assertEquals("TR41-3", Host.text(newest, R.id.devName));
        // A newest row with status 2 gives the error icon.
        assertEquals(R.drawable.error_btn, drawable(newest, R.id.devicon));
        assertFalse(Host.text(newest, R.id.lastOperationDate).isEmpty());

        // The status 1 filter keeps only device 4, whose newest row is status 1.
        Host.click(history, R.id.status_filter_1);
        assertEquals(1, count(history, R.id.devlist));
        assertEquals("TR41-4", Host.text(Host.row(history, R.id.devlist, 0), R.id.devName));
        Host.clickRow(history, R.id.devlist, 0);
        ActivitySingle single = Host.follow(history, ActivitySingle.class);
        // Opened from the history screen, the device screen drops its footer entirely (GONE),
        // unlike when opened from Home.
        assertEquals(View.GONE, single.findViewById(R.id.includeFooter).getVisibility());
    }

    @Test
    public void registrationCodeIsCheckedStoredAndUnlocksTheLogger() throws Exception {
        ActivitySetting settings = deviceSettings(5);
        Host.clickRow(settings, R.id.devlist, 0);
        ActivityPassword password = Host.follow(settings, ActivityPassword.class);
        EditText edit = password.findViewById(R.id.passwordEdit);
        // The correct code for serial 5; the assertNotEquals makes sure the third wrong attempt
        // below really differs from it.
        String code = CheckTrSeries.Sa_Get_RegiCode_Str(Host.serial(5));
        assertNotEquals("00000000", code);
        // Each attempt pairs an input with the string resource name of the dialog it should raise:
        // empty, seven characters, and eight characters that do not match.
        String[][] wrong = {{"", "password_message_empty"}, {"1234567", "password_message_length8"}, {"00000000", "password_message_incorrect"}};
        for (String[] attempt : wrong) {
            edit.setText(attempt[0]);
            Host.click(password, R.id.headerRightLayout);
            // The resource name is passed as the assertion message, so a failure tells which
            // attempt broke.
            assertEquals(attempt[1], app.getString(app.getResources().getIdentifier(attempt[1], "string", app.getPackageName())), Host.dialogMessage());
            Host.press(Host.OK);
        }
        edit.setText(code);
        Host.click(password, R.id.headerRightLayout);
        assertEquals(app.getString(R.string.password_message_success), Host.dialogMessage());
        Host.press(Host.OK);
        // Success finishes the password screen and stores exactly the address and the code.
        assertTrue(password.isFinishing());
        assertArrayEquals(new String[]{address(5), code}, new TablePassword(app).selectWhereAddress(address(5)));

        // A fresh Home and a pull to refresh, so the lock icon is drawn again once logger 5 is
        // reported after its code was stored.
        Host.closeAll();
        ActivityHome home = Host.openHome();
        Host.pullToRefresh(home);
        reportLogger(5, CheckTrSeries.securityON);
        // password_open replaces the password icon once a code is stored.
        assertEquals(R.drawable.password_open, drawable(Host.row(home, R.id.devlist, 0), R.id.iconLock));
    }

    @Test
    public void alertChoiceForOneDeviceIsStoredAndShownAgain() throws Exception {
        ActivitySetting settings = deviceSettings(6);
        // Settings row 1 opens the alert choice; the other tests use row 2 for transfer and row 3
        // for hiding.
        Host.clickRow(settings, R.id.devlist, 1);
        ActivityAlertSingle alert = Host.follow(settings, ActivityAlertSingle.class);
        Host.clickRow(alert, R.id.devlist, 2);
        ((Switch) alert.findViewById(R.id.alertEnable)).setChecked(false);
        // Saving stores the address, the chosen row index 2 as 3, and the switch as 0 when off,
        // then finishes the screen.
        Host.click(alert, R.id.headerRightLayout);
        assertTrue(alert.isFinishing());
        assertArrayEquals(new String[]{address(6), "3", "0"}, new TableAlertSingle(app).selectWhereAddress(address(6)));

        // Reopened from the same settings screen, the stored choice is shown: a check on row 2, a
        // blank on row 0 and the switch off.
        Host.clickRow(settings, R.id.devlist, 1);
        ActivityAlertSingle again = Host.follow(settings, ActivityAlertSingle.class);
        assertEquals(R.drawable.check_btn, drawable(Host.row(again, R.id.devlist, 2), R.id.alertCheck));
        assertEquals(R.drawable.check_blanc_btn, drawable(Host.row(again, R.id.devlist, 0), R.id.alertCheck));
        assertFalse(((Switch) again.findViewById(R.id.alertEnable)).isChecked());
    }

    @Test
    public void transferChoiceForOneDeviceIsStoredAndShownAgain() throws Exception {
        ActivitySetting settings = deviceSettings(7);
        Host.clickRow(settings, R.id.devlist, 2);
        ActivityTransferSingle transfer = Host.follow(settings, ActivityTransferSingle.class);
        Host.clickRow(transfer, R.id.devlist, 2);
        // Saving shows a success dialog; after OK the screen finishes and TableTransfer holds the
        // address and 3 for row index 2.
        Host.click(transfer, R.id.headerRightLayout);
        assertEquals(app.getString(R.string.transfer_message_success), Host.dialogMessage());
        Host.press(Host.OK);
        assertTrue(transfer.isFinishing());
        assertArrayEquals(new String[]{address(7), "3"}, new TableTransfer(app).selectWhereAddress(address(7)));

        Host.clickRow(settings, R.id.devlist, 2);
        ActivityTransferSingle again = Host.follow(settings, ActivityTransferSingle.class);
        assertEquals(R.drawable.check_btn, drawable(Host.row(again, R.id.devlist, 2), R.id.transferCheck));
        assertEquals(R.drawable.check_blanc_btn, drawable(Host.row(again, R.id.devlist, 0), R.id.transferCheck));
    }

    @Test
    public void hidingAsksStoresAndReopensHome() throws Exception {
        ActivitySetting settings = deviceSettings(8);
        // Row 3 hides the logger, but only after a confirm dialog.
        Host.clickRow(settings, R.id.devlist, 3);
        assertEquals(app.getString(R.string.setting_hide_confirm), Host.dialogMessage());
        Host.press(Host.OK);
        // Column 1 of the hide row reads 1 once the logger is hidden.
        assertEquals("1", new TableHide(app).selectWhereAddress(address(8))[1]);
        // Home is started again with the refresh extra set to 1.
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("refresh"));

        // A second try on the already hidden logger shows the confirmed message instead of asking
        // again.
        Host.clickRow(settings, R.id.devlist, 3);
        assertEquals(app.getString(R.string.setting_hide_confirmed), Host.dialogMessage());
    }
}
