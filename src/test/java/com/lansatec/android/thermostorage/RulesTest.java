/*
 * Checks the app's core rules directly, without any screen: which advertisements the scan parser
 * accepts, that the registration code is a stable function of the serial, which history rows are
 * returned per device by status and start time, and how the alert table seeds and keeps its five
 * settings. Each test builds its input with Host helpers or writes rows straight into a table,
 * then reads them back through the same table classes.
 */
package com.lansatec.android.thermostorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The rules that scanning, registration, history and alerts rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * In these tests parseScanRecord returns 0 for an accepted record and -1 for a refused one,
     * and on success it fills the first slot of each output array and the name buffer.
     */
    private static int parse(byte[] record, long[] serial, int[] security, int[] state, StringBuffer name) {
        return new CheckTrSeries().parseScanRecord(record, serial, security, state, name);
    }

    @Test
    public void scanRecordsOfOtherModelsSecurityModesOrLengthAreRefused() {
        long[] serial = new long[2];
        int[] security = new int[2];
        int[] state = new int[2];
        StringBuffer name = new StringBuffer();
        assertEquals(0, parse(Host.advertisement(Host.serial(1), 1, "TR41"), serial, security, state, name));
        assertEquals(Host.serial(1), serial[0]);
        assertEquals(1, security[0]);
        assertEquals("TR41", name.toString());

        // Clears the seven bits 17 to 23 and writes 25 there, so this serial differs from the
        // accepted one only in its type field.
        long otherModel = (Host.serial(1) & ~(0x7fL << 17)) | (25L << 17);
        assertEquals(-1, parse(Host.advertisement(otherModel, 0, "X"), serial, security, state, new StringBuffer()));
        assertEquals(-1, parse(Host.advertisement(Host.serial(1), 2, "X"), serial, security, state, new StringBuffer()));
        // The mode byte sits at index 12 of the record Host builds, and zeroing it alone gets the
        // record refused.
        byte[] modeZero = Host.advertisement(Host.serial(1), 0, "X");
        modeZero[12] = 0;
        assertEquals(-1, parse(modeZero, serial, security, state, new StringBuffer()));
        // Cut to 20 bytes, the record ends before the name at index 33, and it is refused.
        byte[] shortRecord = Arrays.copyOf(Host.advertisement(Host.serial(1), 0, "X"), 20);
        assertEquals(-1, parse(shortRecord, serial, security, state, new StringBuffer()));
    }

    @Test
    public void registrationCodeIsDerivedFromTheSerialDigits() {
        // A small serial pins one known output; the lines after it check the length for an
        // eight-digit serial, that equal serials give equal codes, and that neighbouring serials
        // give different ones.
        assertEquals("93", CheckTrSeries.Sa_Get_RegiCode_Str(0x1A));
        String code = CheckTrSeries.Sa_Get_RegiCode_Str(Host.serial(5));
        assertEquals(8, code.length());
        assertEquals(code, CheckTrSeries.Sa_Get_RegiCode_Str(Host.serial(5)));
        assertNotEquals(code, CheckTrSeries.Sa_Get_RegiCode_Str(Host.serial(6)));
    }

    @Test
    public void historiesGiveTheNewestFinishedRowPerDeviceByStatusAndSince() {
        TableHistory history = new TableHistory(app);
        // Starts are stored in milliseconds while the since bound is in seconds: before is
        // 1,799,999,995,000 ms and after is 1,800,000,005,000 ms, five seconds on either side of
        // the bound.
        long clear = 1_800_000_000L;
        long before = clear * 1000 - 5000;
        long after = clear * 1000 + 5000;
        history.updateWhereAddressAndStart(new String[]{"A", String.valueOf(before), "0", "2", "250", "", "", "", ""});
        history.updateWhereAddressAndStart(new String[]{"A", String.valueOf(after), "0", "1", "100", "", "", "", ""});
        history.updateWhereAddressAndStart(new String[]{"A", String.valueOf(after + 1), "0", "4", "400", "", "", "", ""});
        history.updateWhereAddressAndStart(new String[]{"B", String.valueOf(before), "0", "2", "250", "", "", "", ""});

        // Device A has three rows, and its newest one, with status 4, is not returned, so A's row
        // is the status-1 one; with B's only row that makes two rows, A's first.
        List<String[]> all = history.getHistories(0, 0);
        assertEquals(2, all.size());
        assertEquals("1", all.get(0)[3]);
        // Filtering by status 2 leaves only B, because A's returned row has status 1.
        assertEquals(1, history.getHistories(2, 0).size());
        assertEquals("B", history.getHistories(2, 0).get(0)[0]);
        // Only A has rows that start after the bound, so B drops out; status 2 and the bound
        // together then leave nothing.
        List<String[]> since = history.getHistories(0, clear);
        assertEquals(1, since.size());
        assertEquals("A", since.get(0)[0]);
        assertEquals(0, history.getHistories(2, clear).size());
        history.closeDB();
    }

    @Test
    public void alertTableWritesItsFiveDefaultsOnFirstUse() {
        TableAlert alerts = new TableAlert(app);
        // An untouched table already answers with its defaults: switched off, with 60, -10 and 60.
        assertArrayEquals(new String[]{"3", "0", "60", "-10", "60"}, alerts.selectWhereId("3"));
        List<String[]> rows = alerts.selectAll();
        assertEquals(5, rows.size());
        // Of the five defaults, only the first is switched on.
        assertArrayEquals(new String[]{"1", "1", "60", "-10", "60"}, Arrays.copyOf(rows.get(0), 5));
        for (int i = 1; i < 5; i++) {
            assertEquals("0", rows.get(i)[1]);
        }

        // With every alarm switched off, the stored settings are kept, not seeded again.
        alerts.updateWhereId(new String[]{"2", "1", "40", "5", "30"});
        // setDisable clears every enabled flag, so selectForEnable finds no row and returns null,
        // while row 2 keeps 40, 5 and 30.
        alerts.setDisable();
        assertNull(alerts.selectForEnable());
        assertArrayEquals(new String[]{"2", "0", "40", "5", "30"}, alerts.selectWhereId("2"));
        // After the drop, the next use seeds the five defaults again, so row 1 is the enabled one
        // once more.
        alerts.dropTable();
        assertEquals("1", alerts.selectForEnable()[0]);
        alerts.closeDB();
    }
}
