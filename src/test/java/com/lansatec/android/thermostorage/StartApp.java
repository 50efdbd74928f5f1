/*
 * Walks through the whole app once, as a user would. It starts a local HTTP server for uploads and
 * opens the launcher's splash screen, then the intro, then Home with two simulated loggers, a
 * batch download run through the service, one device's settings, the history and the all-devices
 * settings. Each screen is passed to show, which lets timers run, prints the title and saves a
 * numbered PNG under target/screens, so the files sort in the order they were visited. Scanning is
 * allowed before Home opens, and the loggers are reported only after its scan has begun.
 */
package com.lansatec.android.thermostorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import webstorage.WebStorage;

/**
 * The start example, not a test: plays the host, starts the app at its launcher activity and walks
 * through the screens it opens, printing each title and saving it under target/screens/.
 * Run: mvn -B -Dtest=StartApp test
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Counts the saved pictures; show increments it before use, so the first file is numbered 01.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        // Port 8765 must be free, and uploads are written under target/webstorage.
        HttpServer server = WebStorage.start(8765, new File("target/webstorage"));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Host.open(ActivitySplash.class, launch);
            show(splash);
            // Lets the splash screen's delay run out on the main looper, so that it starts the
            // intro screen.
            Host.idle(2000);
            ActivityInit init = Host.follow(splash, ActivityInit.class);
            show(init);
            ((ViewPager) init.findViewById(R.id.viewPager)).setCurrentItem(2);
            Host.idle(1000);
            show(init);
            // Permission, location and Bluetooth are set before the start button opens Home, so
            // that Home's scan can start.
            Host.allowScanning();
            init.findViewById(R.id.initStart).performClick();
            ActivityHome home = Host.follow(init, ActivityHome.class);
            // 600 ms lets Home's first timer, which runs 100 ms after resume, run and register its
            // scan callback.
            Host.idle(600);
            for (int i = 1; i <= 2; i++) {
                BluetoothDevice logger = Host.device("00:11:22:33:44:0" + i, "TR41-" + i);
                // Logger 1 advertises security 1 and logger 2 security 0, so Home shows one of
                // each.
                Host.report(logger, Host.advertisement(Host.serial(i), i == 1 ? 1 : 0, "TR41-" + i));
            }
            // Three seconds cover one more round of the 3 s timer, so the list holds both loggers
            // before it is drawn.
            Host.idle(3000);
            show(home);

            // Batch download of both loggers.
            Host.click(home, R.id.headerLeftLayout);
            Host.click(home, R.id.headerRightLayout);
            show(home);
            // The auto button starts ServiceThermo. runService runs that intent to the end on this
            // thread, and the 3.1 s tick lets Home's next 3 s round show the result.
            Host.click(home, R.id.footerAutoThermo);
            Host.runService();
            Host.tick(3100);
            show(home);

            Host.clickRow(home, R.id.devlist, 0);
            ActivitySingle single = Host.follow(home, ActivitySingle.class);
            show(single);
            Host.click(single, R.id.footerSetting);
            ActivitySetting device = Host.follow(single, ActivitySetting.class);
            show(device);
            for (int row = 0; row < 4; row++) {
                Host.clickRow(device, R.id.devlist, row);
                // peek leaves the intent queued for follow to take; rows that start no screen give
                // null and are skipped.
                Intent next = shadowOf(device).peekNextStartedActivity();
                if (next != null) {
                    show(Host.follow(device, (Class<? extends Activity>) Class.forName(next.getComponent().getClassName())));
                }
            }

            Host.click(home, R.id.footerHistory);
            show(Host.follow(home, ActivityHistory.class));

            Host.click(home, R.id.footerSetting);
            ActivitySetting all = Host.follow(home, ActivitySetting.class);
            show(all);
            // Here each of rows 0 to 3 starts a screen. Row 4 resets all data, so it is never
            // clicked.
            for (int row = 0; row < 4; row++) {
                Host.clickRow(all, R.id.devlist, row);
                Activity screen = Host.follow(all, (Class<? extends Activity>) Class.forName(
                        shadowOf(all).peekNextStartedActivity().getComponent().getClassName()));
                show(screen);
                // For the alert and transfer lists, the detail screen of the second row is opened
                // too.
                if (screen instanceof ActivityAlertAll || screen instanceof ActivityTransferAll) {
                    Host.clickRow(screen, R.id.devlist, 1);
                    show(Host.follow(screen, (Class<? extends Activity>) Class.forName(
                            shadowOf(screen).peekNextStartedActivity().getComponent().getClassName())));
                }
            }
            System.out.println("Uploads stored by the web storage replacement: " + new File("target/webstorage").getAbsolutePath());
        } finally {
            // Stops the server without waiting for open exchanges, then ends every screen so their
            // timers stop.
            server.stop(0);
            Host.closeAll();
        }
    }

    /** Prints the screen's title and saves a picture of it. */
    private void show(Activity activity) throws Exception {
        // 250 ms lets timers that post after 100 ms run before the screen is drawn.
        Host.tick(250);
        TextView title = activity.findViewById(R.id.headerTitle);
        String name = activity.getClass().getSimpleName();
        System.out.println(name + ": " + (title != null ? title.getText() : activity.getString(R.string.app_name)));
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out can measure 0 by 0, and createBitmap refuses a
        // zero size, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third picture, taken of Home, is saved as 03-ActivityHome.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
