/*
 * Drives the settings screens end to end. Home's settings tab opens a menu of five rows, and each
 * test clicks a row, follows the screen it starts, fills in or toggles its fields, saves with the
 * header's right button and confirms any dialog with OK. Results are checked in the app's tables,
 * the default shared preferences and the intent each screen starts next. Tables are seeded before
 * the menu opens, so the screens read the seeded rows when they are created. Every test closes its
 * screens afterwards.
 */
package com.lansatec.android.thermostorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String ADDRESS = "40:00:00:00:00:01";

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // Ends every activity the test opened, so that no screen's timer keeps running into the
        // next test.
        Host.closeAll();
    }

    /** The all-devices menu, from Home's settings tab. */
    private static ActivitySetting menu() {
        ActivityHome home = Host.openHome();
        Host.click(home, R.id.footerSetting);
        return Host.follow(home, ActivitySetting.class);
    }

    /**
     * Reads one text view from each row of the devlist list, in adapter order, building each row
     * view fresh from the adapter.
     */
    private static List<String> texts(android.app.Activity activity, int textId) {
        List<String> texts = new ArrayList<>();
        ListView list = activity.findViewById(R.id.devlist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(Host.text(Host.row(activity, R.id.devlist, i), textId));
        }
        return texts;
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Stores one device row whose serial column holds Host.serial(1) as eight hex digits.
     */
    private void device() {
        new TableDevice(app).updateWhereAddress(new String[]{ADDRESS, "TR41-1", "5A2C0001", "0", "", "", "", "", "0", "0", ""});
    }

    @Test
    public void homeSettingsTabOpensTheAllDevicesMenu() {
        ActivitySetting menu = menu();
        assertEquals(app.getString(R.string.setting_title_all), ((TextView) menu.findViewById(R.id.headerTitle)).getText().toString());
        // Row order matters, because the other tests click rows 0 to 4 by these positions.
        assertEquals(List.of(app.getString(R.string.setting_text_alert), app.getString(R.string.setting_text_transfer),
                app.getString(R.string.setting_text_display), app.getString(R.string.setting_text_support),
                app.getString(R.string.setting_text_refresh)), texts(menu, R.id.settingText));
    }

    @Test
    public void alertSettingsForAllDevicesAreCheckedAndOneIsEnabled() {
        // The device starts out with alert setting 1 chosen, so the test can see the choice move
        // to setting 3.
        new TableAlertSingle(app).updateWhereAddress(new String[]{ADDRESS, "1", "1"});
        ActivitySetting menu = menu();
        Host.clickRow(menu, R.id.devlist, 0);
        ActivityAlertAll alerts = Host.follow(menu, ActivityAlertAll.class);
        List<String> rows = texts(alerts, R.id.alertText);
        assertEquals(5, rows.size());
        assertEquals("警報設定1（上限60℃・60分）", rows.get(0));

        Host.clickRow(alerts, R.id.devlist, 2);
        ActivityAlertAllDetail detail = Host.follow(alerts, ActivityAlertAllDetail.class);
        assertEquals("-10", ((EditText) detail.findViewById(R.id.lowerEdit)).getText().toString());
        // Non-numeric input is refused with error 1, and nothing is saved.
        type(detail, R.id.upperEdit, "abc");
        Host.click(detail, R.id.headerRightLayout);
        assertEquals(app.getString(R.string.alert_detail_error_1), Host.dialogMessage());
        Host.press(Host.OK);
        // Equal limits, 10 and 10, bring error 3, and the stored upper limit of setting 3 stays at
        // 60.
        type(detail, R.id.upperEdit, "10");
        type(detail, R.id.lowerEdit, "10");
        Host.click(detail, R.id.headerRightLayout);
        assertEquals(app.getString(R.string.alert_detail_error_3), Host.dialogMessage());
        Host.press(Host.OK);
        assertEquals("60", new TableAlert(app).selectWhereId("3")[2]);

        // With upper 30 above lower 10 and the switch on, saving asks for confirmation first; only
        // OK writes the row and closes the detail screen.
        type(detail, R.id.upperEdit, "30");
        ((Switch) detail.findViewById(R.id.alertEnable)).setChecked(true);
        Host.click(detail, R.id.headerRightLayout);
        assertEquals(app.getString(R.string.alert_detail_confirm), Host.dialogMessage());
        Host.press(Host.OK);
        assertTrue(detail.isFinishing());
        TableAlert table = new TableAlert(app);
        assertArrayEquals(new String[]{"3", "1", "30", "10", "60"}, table.selectWhereId("3"));
        // Switching setting 3 on has switched setting 1 off and moved the device's single choice
        // to 3.
        assertEquals("0", table.selectWhereId("1")[1]);
        assertEquals("3", new TableAlertSingle(app).selectWhereAddress(ADDRESS)[1]);
    }

    @Test
    public void transferDestinationsKeepTheirFieldsAndOneCanBeExclusive() {
        // The device starts bound to destination 2, so the test can see whether saving other
        // destinations changes that binding.
        new TableTransfer(app).updateWhereAddress(new String[]{ADDRESS, "2"});
        ActivitySetting menu = menu();
        Host.clickRow(menu, R.id.devlist, 1);
        ActivityTransferAll destinations = Host.follow(menu, ActivityTransferAll.class);
        assertEquals(3, texts(destinations, R.id.transferName).size());

        Host.clickRow(destinations, R.id.devlist, 0);
        ActivityTransferAllDetail a = Host.follow(destinations, ActivityTransferAllDetail.class);
        // Destinations a and b save without a dialog, and their fields go into preferences keyed
        // by the destination letter, such as aHost or bPassword; neither becomes the all-devices
        // destination.
        type(a, R.id.hostEdit, "host-a.example");
        Host.click(a, R.id.headerRightLayout);
        Host.clickRow(destinations, R.id.devlist, 1);
        ActivityTransferAllDetail b = Host.follow(destinations, ActivityTransferAllDetail.class);
        type(b, R.id.userEdit, "user");
        type(b, R.id.passwordEdit, "secret");
        Host.click(b, R.id.headerRightLayout);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("host-a.example", preferences.getString("aHost", ""));
        assertEquals("user", preferences.getString("bUser", ""));
        assertEquals("secret", preferences.getString("bPassword", ""));
        assertEquals("", preferences.getString("transferAllCode", ""));
        assertArrayEquals(new String[]{ADDRESS, "2"}, new TableTransfer(app).selectWhereAddress(ADDRESS));

        Host.clickRow(destinations, R.id.devlist, 2);
        ActivityTransferAllDetail c = Host.follow(destinations, ActivityTransferAllDetail.class);
        ((Switch) c.findViewById(R.id.transferSwitch)).setChecked(true);
        Host.click(c, R.id.headerRightLayout);
        assertEquals(app.getString(R.string.transfer_confirm), Host.dialogMessage());
        Host.press(Host.OK);
        assertEquals("c", preferences.getString("transferAllCode", ""));
        assertNull(new TableTransfer(app).selectWhereAddress(ADDRESS));

        // On reopening, c's switch is checked from the stored code; switching it off and saving
        // clears the code, and no dialog is pressed.
        Host.clickRow(destinations, R.id.devlist, 2);
        ActivityTransferAllDetail again = Host.follow(destinations, ActivityTransferAllDetail.class);
        Switch exclusive = again.findViewById(R.id.transferSwitch);
        assertTrue(exclusive.isChecked());
        exclusive.setChecked(false);
        Host.click(again, R.id.headerRightLayout);
        assertEquals("", preferences.getString("transferAllCode", ""));
    }

    @Test
    public void checkedHiddenDevicesAreShownAgain() {
        device();
        // Marks the device as hidden, so it is the one row on the display screen.
        new TableHide(app).updateWhereAddress(new String[]{ADDRESS, "1"});
        ActivitySetting menu = menu();
        Host.clickRow(menu, R.id.devlist, 2);
        ActivityDisplay hidden = Host.follow(menu, ActivityDisplay.class);
        assertEquals(List.of("TR41-1"), texts(hidden, R.id.devName));
        // Checks the row and then saves: the hide row is deleted and Home is started with the
        // extra refresh set to 1.
        Host.clickRow(hidden, R.id.devlist, 0);
        Host.click(hidden, R.id.headerRightLayout);

        assertNull(new TableHide(app).selectWhereAddress(ADDRESS));
        Intent home = shadowOf(hidden).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("refresh"));
    }

    @Test
    public void supportShowsTheVersionAndOpensItsLinks() {
        ActivitySetting menu = menu();
        Host.clickRow(menu, R.id.devlist, 3);
        ActivitySupport support = Host.follow(menu, ActivitySupport.class);
        // The version text is checked, and then the fifth link must start a view intent for the
        // URL held in resources.
        assertEquals("1.06", ((TextView) support.findViewById(R.id.versionName)).getText().toString());
        Host.click(support, R.id.link5);
        Intent view = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(app.getString(R.string.suuport_link_url_5)), view.getData());
    }

    @Test
    public void resetClearsEverythingButTheFirstRunFlag() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // initFlg is the key that must survive the reset, while aHost shows that the other keys
        // are cleared.
        preferences.edit().putString("initFlg", "1").putString("aHost", "host").commit();
        device();
        new TableHistory(app).updateWhereAddressAndStart(new String[]{ADDRESS, "1", "2", "1", "100", "", "", "", ""});
        new TablePassword(app).updateWhereAddress(new String[]{ADDRESS, "12345678"});
        // A private file shows that the files directory is emptied as well.
        app.openFileOutput("note.txt", Context.MODE_PRIVATE).close();
        ActivitySetting menu = menu();
        // Row 4 is the reset; it only shows a confirm dialog, and nothing is cleared until OK is
        // pressed.
        Host.clickRow(menu, R.id.devlist, 4);
        assertEquals(app.getString(R.string.setting_refresh_confirm), Host.dialogMessage());
        Host.press(Host.OK);

        Map<String, ?> left = preferences.getAll();
        // Comparing the whole map proves that exactly one preference is left.
        assertEquals(Map.of("initFlg", "1"), left);
        assertFalse(new File(app.getFilesDir(), "note.txt").exists());
        assertEquals(0, new TableDevice(app).getCount());
        assertEquals(0, new TableHistory(app).getCount(ADDRESS));
        assertNull(new TablePassword(app).selectWhereAddress(ADDRESS));
        Intent home = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("refresh"));
    }
}
