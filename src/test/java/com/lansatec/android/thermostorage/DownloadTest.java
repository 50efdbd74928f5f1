/*
 * Robolectric tests of the ServiceThermo download, started from Home's selection mode or from a
 * device screen. The server on port 8765 is a local WebStorage instance or a hand-built
 * HttpServer. Each test reports a logger through Host, starts the download and runs the service
 * with Host.runService. It then reads the newest TableHistory row for its status and message
 * codes, the resume value in TableDevice column 3, and the files the server wrote under a
 * temporary folder. close() restores the default locale, stops any server and closes the
 * activities.
 */
package com.lansatec.android.thermostorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import webstorage.WebStorage;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Per-test folder; uploads land in a subfolder named by the logger's serial as eight hex
     * digits, which upload() reads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Saved so the test that switches to a German default can restore it in close().
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void close() {
        Locale.setDefault(locale);
        if (server != null) {
            server.stop(0);
        }
        Host.closeAll();
    }

    private static String address(int number) {
        // 20: prefix with a single appended digit, so only numbers 0 to 9 form valid addresses.
        return "20:00:00:00:00:0" + number;
    }

    private static ActivityHome homeWithLogger(int number) throws InterruptedException {
        ActivityHome home = Host.openHome();
        Host.report(Host.device(address(number), "TR41-" + number),
                Host.advertisement(Host.serial(number), 0, "TR41-" + number));
        return home;
    }

    /** Selection mode, the first row checked (kept checked from an earlier start), start. */
    private static void startFromHome(ActivityHome home) {
        Host.click(home, R.id.headerLeftLayout);
        // After an earlier start the row stays checked and the start button is already enabled;
        // clicking the row then would uncheck it, so it is clicked only while the button is
        // disabled.
        if (!home.findViewById(R.id.footerAutoThermo).isEnabled()) {
            Host.clickRow(home, R.id.devlist, 0);
        }
        Host.click(home, R.id.footerAutoThermo);
    }

    private String[] newest(String address) {
        TableHistory table = new TableHistory(app);
        // The newest history row for the address; it can be null, as the stop test's polling loop
        // allows.
        String[] row = table.selectWhereAddressLimitOne(address);
        table.closeDB();
        return row;
    }

    private void assertNewest(String address, String status, String message) {
        String[] row = newest(address);
        // Status (column 3) and message (column 4) are joined, so a failure shows both.
        assertEquals(status + "/" + message, row[3] + "/" + row[4]);
    }

    private String upload(int serial, int index) throws IOException {
        // Files in the serial's folder, sorted by name; index 0 and 1 pick the first and second
        // files in that order.
        File[] files = new File(folder.getRoot(), String.format("%08X", Host.serial(serial))).listFiles();
        Arrays.sort(files);
        return new String(Files.readAllBytes(files[index].toPath()), StandardCharsets.UTF_8);
    }

    private static int tag(String document, String name) {
        // Skips the opening tag, where + 2 covers the angle brackets: for count the value starts 7
        // characters after the match.
        int start = document.indexOf("<" + name + ">") + name.length() + 2;
        return Integer.parseInt(document.substring(start, document.indexOf("</" + name + ">", start)));
    }

    @Test
    public void downloadUploadsTheRecordsAndTheNextOneResumes() throws Exception {
        Locale.setDefault(Locale.GERMANY);  // a comma as the decimal separator
        // WebStorage stores every upload under the temporary folder.
        server = WebStorage.start(8765, folder.getRoot());
        ActivityHome home = homeWithLogger(1);
        startFromHome(home);
        Host.runService();

        assertNewest(address(1), "1", "100");
        String first = upload(1, 0);
        // Despite the German default, values must carry a dot and one decimal, such as -12.5.
        assertTrue(first.matches("(?s).*<value>-?[0-9]+\\.[0-9]</value>.*"));
        // In the first upload the last data_id equals the record count, and the device row then
        // holds data_id + 1 as the next id; 40 records give id 40 and a stored 41.
        int last = tag(first, "data_id");
        assertEquals(last, tag(first, "count"));
        assertEquals(String.valueOf(last + 1), new TableDevice(app).selectWhereAddress(address(1))[3]);

        // Makes the second start at least a second later than the first.
        Thread.sleep(1100);
        startFromHome(home);
        Host.runService();
        assertNewest(address(1), "1", "100");
        String second = upload(1, 1);
        // The second upload continues after the first: its data_id minus its count is the first's
        // last id, as 45 - 5 = 40.
        assertEquals(last, tag(second, "data_id") - tag(second, "count"));
        assertEquals(String.valueOf(tag(second, "data_id") + 1), new TableDevice(app).selectWhereAddress(address(1))[3]);
    }

    // No server (250), a store that fails (252, after the retries), a refusal (251).
    @Test
    public void uploadFailuresEndInTheirCodes() throws Exception {
        ActivityHome home = homeWithLogger(2);
        startFromHome(home);
        Host.runService();
        // Nothing listens on 8765 yet.
        assertNewest(address(2), "2", "250");

        // A plain file as WebStorage's root, so storing the upload fails.
        server = WebStorage.start(8765, folder.newFile());
        startFromHome(home);
        Host.runService();
        assertNewest(address(2), "2", "252");
        server.stop(0);

        // A bare server on the loopback address that reads the body and returns a fixed reply,
        // which the app records as a refusal.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "R=0\n4002\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        startFromHome(home);
        Host.runService();
        assertNewest(address(2), "2", "251");
        // After the refusal the resume value stays 0, so no record counts as sent.
        assertEquals("0", new TableDevice(app).selectWhereAddress(address(2))[3]);
    }

    // A checked device known only from its history is not there.
    @Test
    public void checkedDeviceThatIsNotThereFailsWith205() throws Exception {
        long now = System.currentTimeMillis();
        // Logger 3 has a device row and a status 1 history but is never reported; logger 4 is
        // reported but has no history.
        new TableDevice(app).updateWhereAddress(new String[]{address(3), "TR41-3", "5A2C0003", "0", "", "", "", "", "0", "0", ""});
        new TableHistory(app).updateWhereAddressAndStart(new String[]{address(3), String.valueOf(now), String.valueOf(now), "1", "100", "", "", "", ""});
        ActivityHome home = homeWithLogger(4);
        // The status 1 filter leaves logger 3 as the only row, so startFromHome checks it.
        Host.click(home, R.id.status_filter_1);
        startFromHome(home);
        Host.runService();
        assertNewest(address(3), "2", "205");
    }

    // Stopping the service mid-download cancels it at the logger.
    @Test
    public void stoppingTheServiceCancelsTheDownload() throws Exception {
        server = WebStorage.start(8765, folder.getRoot());
        ActivityHome home = homeWithLogger(5);
        startFromHome(home);
        // Takes the service intent Home started and runs onHandleIntent on its own thread, so the
        // test can destroy the service while the download runs.
        Intent intent = shadowOf((Application) app).getNextStartedService();
        IntentServiceController<ServiceThermo> controller = Robolectric.buildIntentService(ServiceThermo.class, intent).create();
        Thread download = new Thread(() -> controller.get().onHandleIntent(intent));
        download.start();
        // Polls for up to 2.5 s (500 × 5 ms) until the newest row shows message 400 and column 8
        // has left 10.0, taken here as the download being under way.
        for (int i = 0; i < 500; i++) {
            String[] row = newest(address(5));
            if (row != null && row[4].equals("400") && !row[8].equals("10.0")) {
                break;
            }
            Thread.sleep(5);
        }
        // Destroying the service stops the download; join waits up to 10 s for the thread to end.
        controller.destroy();
        download.join(10000);

        // The run ends as status 1 with 101, the resume value stays 0 and no upload file exists.
        assertNewest(address(5), "1", "101");
        assertEquals("0", new TableDevice(app).selectWhereAddress(address(5))[3]);
        assertEquals(0, folder.getRoot().list().length);
    }

    // The device screen's download button, for a cached logger and for one it must search for.
    @Test
    @SuppressWarnings("unchecked")
    public void deviceScreenDownloadsItsLoggerAndListsTheRows() throws Exception {
        server = WebStorage.start(8765, folder.getRoot());
        ActivityHome home = homeWithLogger(6);
        Host.clickRow(home, R.id.devlist, 0);
        ActivitySingle single = Host.follow(home, ActivitySingle.class);
        // Logger 6 was just reported, so the button starts the service at once.
        Host.click(single, R.id.footerManualThermo);
        Host.runService();
        // Over 3 s, so the history list has refreshed and shows the finished row.
        Host.tick(3100);
        assertEquals(app.getString(R.string.status_text_1), Host.text(Host.row(single, R.id.historylist, 0), R.id.statusVal));
        assertEquals("ダウンロードと転送が完了しました。", Host.text(Host.row(single, R.id.historylist, 0), R.id.messageVal));

        // Logger 7 exists only as a device row; its screen is opened directly with its address and
        // isLocked false.
        new TableDevice(app).updateWhereAddress(new String[]{address(7), "TR41-7", "5A2C0007", "0", "", "", "", "", "0", "0", ""});
        Intent open = new Intent(app, ActivitySingle.class).putExtra("deviceAddress", address(7)).putExtra("isLocked", false);
        ActivitySingle searching = Host.open(ActivitySingle.class, open);
        Host.click(searching, R.id.footerManualThermo);
        // With no scan result yet, the button opens a dialog and starts no service.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf((Application) app).peekNextStartedService());
        Host.report(Host.device(address(7), "TR41-7"), Host.advertisement(Host.serial(7), 0, "TR41-7"));
        // Once logger 7 is reported the service should start; polls up to 30 ticks of 100 ms.
        for (int i = 0; i < 30 && shadowOf((Application) app).peekNextStartedService() == null; i++) {
            Host.tick(100);
        }
        Intent service = shadowOf((Application) app).getNextStartedService();
        // addressList arrives as a map that wraps the list under the same key.
        assertEquals(List.of(address(7)), ((Map<String, Object>) service.getSerializableExtra("addressList")).get("addressList"));
    }
}
