/*
 * Shows the measurement history of one thermometer device, chosen by the launching intent, and
 * lets the user start a reading or open that device's settings. ready builds the views and finds
 * the BluetoothDevice in one of three ways: from the intent's extras, from the DataDevice
 * registry, or by a BLE scan that fills the device field when the matching address is seen. While
 * the activity is resumed, a Timer ticks every three seconds and posts updateList to the main
 * thread. updateList rebuilds the list from TableHistory only when the newest row for the address
 * has changed. Footer actions that need the device wait for it through ProgressDialogTask, and the
 * shared cancel flag lets a pause or the dialog's Cancel button end that wait.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivitySingle extends Activity implements View.OnTouchListener
{
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created only in the branch that has to scan for the device; stays null when the device is
     * already known.
     */
    private BluetoothAdapter.LeScanCallback scanCallback;
    /**
     * Null until resolved; footer actions test it to choose between acting at once or waiting for
     * a scan hit.
     */
    private BluetoothDevice device;
    private TableDevice databaseDevice;
    private TableHistory databaseHistory;
    private CheckTrSeries checkTR;
    private String name;
    private String address;
    /**
     * Pattern picked in ready by locale; DeviceList uses it to render start and end values that
     * hold epoch milliseconds.
     */
    private SimpleDateFormat format;
    private Handler handler;
    /**
     * Both are recreated on every resume and dropped on every pause, so a paused activity stops
     * polling the database.
     */
    private Timer timer;
    private TextView deviceName;
    private TextView headerTitle;
    private LinearLayout headerLeftLayout;
    private TextView headerLeftText;
    private LinearLayout headerRightLayout;
    private TextView headerRightText;
    private ImageView headerRightImage;
    private ImageView footerThermo;
    private ImageView footerSetting;
    private DeviceList historyList;
    /**
     * Read from the isLocked extra; when true the settings footer button is shown and active.
     */
    private boolean isLocked = false;
    private ListView listView = null;
    private ProgressDialog progressDialog;
    /**
     * Shared between the main thread and ProgressDialogTask's background loop; setting it true
     * makes the loop return 0 at its next one-second check.
     */
    private boolean cancel;
    /**
     * Fields of the newest history row last shown; the empty starting values make the first
     * successful query differ and so fill the list.
     */
    private String newAddress = "";
    private String newStart = "";
    private String newEnd = "";
    private String newStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cancel = false;
        // Device resolution and the scan callback are both set up here, before onResume starts the
        // scan.
        ready();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // device stays null only on the branch of ready that created bluetoothAdapter and
        // scanCallback, so both are set when this runs.
        if (device == null)
        {
            bluetoothAdapter.startLeScan(scanCallback);
        }
        startHandler();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stopping both on pause means no scan results or list ticks arrive while the activity is
        // hidden; onResume restarts them.
        stopScan();
        stopHandler();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopScan();
        stopHandler();
    }

    private void stopScan()
    {
        // Also ends any waiting ProgressDialogTask, which would otherwise keep polling in the
        // background.
        cancel = true;
        // Null when the device came from the intent or the registry, since no adapter was looked
        // up then.
        if (bluetoothAdapter != null)
        {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        if (progressDialog != null)
        {
            // Dismissed here so the dialog does not outlive the window; onPostExecute checks for
            // null before dismissing again.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void startHandler()
    {
        // Created on the main thread, so posts to it run updateList there instead of on the
        // Timer's own thread.
        handler = new Handler();
        timer = new Timer();
        // First tick after 100 ms, then every 3000 ms; each tick only posts work to the handler.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // stopHandler may null the field on the main thread while this tick runs.
                Handler current = handler;
                if (current == null) return;
                current.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateList();
                    }
                });
            }
        }, 100, 3000);
    }

    private void stopHandler()
    {
        if (timer != null)
        {
            // cancel stops future ticks; removeCallbacksAndMessages below drops updateList posts
            // already queued but not yet run.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Runs on the main thread on every tick. It refreshes the stop button, calls
     * updateWhereOldActive, then reads the newest history row for the address. The first four
     * columns are compared with the cached ones, and only a difference triggers a full reload, so
     * an unchanged table costs one query per tick and no view work.
     */
    public void updateList()
    {
        String[] result;

        toggleStopButton();

        databaseHistory.updateWhereOldActive();
        // Null when no row exists for the address, in which case the list keeps its current
        // content.
        result = databaseHistory.selectWhereAddressLimitOne(address);
        if (result != null)
        {
            // Rebuild the list only when the latest history entry has changed
            if ((!newAddress.equals(result[0])) ||
                    (!newStart.equals(result[1])) ||
                    (!newEnd.equals(result[2])) ||
                    (!newStatus.equals(result[3])))
            {
                newAddress = result[0];
                newStart = result[1];
                newEnd = result[2];
                newStatus = result[3];
                // Cleared and refilled rather than patched, so removed or reordered rows are
                // reflected too.
                historyList.DeleteAllItem();
                List<String[]> results = databaseHistory.selectWhereAddress(address);
                for (int i = 0; i < results.size(); i++)
                {
                    // Column 0 is skipped; columns 1 through 8 map in order to start, end, status,
                    // message, alertId, upper, lower and progress.
                    historyList.addHistoryInfo(results.get(i)[1],
                            results.get(i)[2],
                            results.get(i)[3],
                            results.get(i)[4],
                            results.get(i)[5],
                            results.get(i)[6],
                            results.get(i)[7],
                            results.get(i)[8]);
                }
                // Makes the ListView query getCount and getView again after the backing list
                // changed.
                historyList.notifyDataSetChanged();
            }
        }
    }

    /**
     * Expects device to be non-null; callers reach here only after checking it or after
     * ProgressDialogTask saw it set.
     */
    private void thermo()
    {
        Intent intent = null;
        List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        List<String> addressList = new ArrayList<String>();

        // The service receives a one-element device list and the matching address list, each
        // wrapped in a map under the same key as the extra that carries it.
        list.add(device);
        addressList.add(device.getAddress());
        Map<String, List<BluetoothDevice>> map = new HashMap<String, List<BluetoothDevice>>();
        map.put("deviceList", list);
        Map<String, List<String>> addressMap = new HashMap<String, List<String>>();
        addressMap.put("addressList", addressList);

        intent = new Intent(getApplication(), ServiceThermo.class);
        intent.putExtra("deviceList", (java.io.Serializable) map);
        intent.putExtra("addressList", (java.io.Serializable) addressMap);
        startService(intent);
    }

    /**
     * Opens settings for this address; like thermo, it is only called once device is known.
     */
    private void startActivity()
    {
        Intent intent = new Intent(this, ActivitySetting.class);
        intent.putExtra("deviceAddress", address);
        startActivity(intent);
    }

    private void ready()
    {
        // The Japanese locale gets a numeric year/month/day pattern in the default locale; other
        // locales get an abbreviated month name first, fixed to English.
        if (Locale.getDefault().equals(Locale.JAPAN))
        {
            format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        else
        {
            format = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.ENGLISH);
        }

        databaseHistory = new TableHistory(this);

        deviceName = (TextView)findViewById(R.id.divName);

        headerTitle = (TextView)findViewById(R.id.headerTitle);

        headerLeftLayout = (LinearLayout)findViewById(R.id.headerLeftLayout);
        headerLeftText = (TextView)findViewById(R.id.headerLeftText);

        headerRightLayout = (LinearLayout)findViewById(R.id.headerRightLayout);
        headerRightText = (TextView)findViewById(R.id.headerRightText);
        headerRightImage = (ImageView)findViewById(R.id.headerRightImage);

        footerThermo = (ImageView)findViewById(R.id.footerManualThermo);
        footerSetting = (ImageView)findViewById(R.id.footerSetting);

        headerTitle.setText(R.string.single_title);
        headerLeftText.setText(R.string.text_return);
        // The stop button starts hidden; toggleStopButton, at the end of ready and on every tick,
        // decides its real visibility.
        headerRightLayout.setVisibility(View.GONE);
        headerRightText.setText(R.string.text_download_stop);
        headerRightImage.setVisibility(View.GONE);
        headerLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopButtonClicked();
            }
        });


        // When opened from ActivityHistory the whole footer is hidden, so neither the thermo nor
        // the settings action is offered.
        String activity = getIntent().getStringExtra("beforeActivity");

        if (activity != null)
        {
            if (activity.equals(ActivityHistory.class.getName()))
            {
                LayoutFooterSingle footerSingle = (LayoutFooterSingle) findViewById(R.id.includeFooter);
                footerSingle.setVisibility(View.GONE);
            }
        }

        footerThermo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A download already running blocks a new start, and the user only gets an OK
                // dialog.
                if (ServiceThermo.isDownloading(getApplicationContext())) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(ActivitySingle.this);
                    ad.setMessage(getString(R.string.text_nothermo));
                    ad.setPositiveButton(getString(R.string.text_ok), null);
                    ad.show();
                }
                else{
                    if (device == null)
                    {
                        // Argument 1 makes the task return 101, which onPostExecute maps to
                        // thermo.
                        new ProgressDialogTask().execute(1);
                    }
                    else
                    {
                        thermo();
                    }
                }
            }
        });

        // Expects the launching intent to carry extras; a missing isLocked key keeps the default
        // false.
        if (getIntent().getExtras().get("isLocked") != null)
        {
            isLocked = (Boolean)getIntent().getExtras().get("isLocked");
        }

        if (isLocked)
        {
            footerSetting.setVisibility(View.VISIBLE);
            footerSetting.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (device == null)
                    {
                        // Argument 2 yields 201, which onPostExecute maps to the settings screen.
                        new ProgressDialogTask().execute(2);
                    }
                    else
                    {
                        startActivity();
                    }
                }
            });
        }
        else
        {
            // INVISIBLE rather than GONE keeps the footer's spacing the same whether or not
            // settings is offered.
            footerSetting.setVisibility(View.INVISIBLE);
        }

        // These listeners only tint the views; onTouch returns false, so the click listeners above
        // still fire.
        headerLeftLayout.setOnTouchListener(this);
        footerThermo.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);

        listView = (ListView)findViewById(R.id.historylist);
        historyList = new DeviceList(this);
        historyList.DeleteAllItem();
        listView.setAdapter(historyList);

        // First path: the caller passed the BluetoothDevice itself inside a HashMap under
        // deviceInfo, so no scan is needed.
        if (getIntent().getExtras().get("deviceInfo") != null)
        {
            HashMap<String, BluetoothDevice> deviceInfo = (HashMap<String, BluetoothDevice>)getIntent().getExtras().get("deviceInfo");
            device = deviceInfo.get("deviceInfo");
            name = device.getName();
            address = device.getAddress();
        }
        else
        {
            // Second path: only the address is known; the name comes from TableDevice, and the
            // device comes from the DataDevice registry if it is there.
            address = getIntent().getStringExtra("deviceAddress");

            databaseDevice = new TableDevice(this);
            // An address known only from its history has no device row, and so no name.
            String[] deviceRow = databaseDevice.selectWhereAddress(address);
            name = deviceRow != null ? deviceRow[1] : "";

            DataDevice appDevice = DataDevice.getInstance();
            device = appDevice.getDevice(address);
            // Not in the registry: prepare a BLE scan that onResume starts and that ends when this
            // address shows up.
            if (device == null)
            {
                bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                scanCallback = new BluetoothAdapter.LeScanCallback()
                {
                    // The parameter shadows the activity's device field, hence the qualified
                    // assignment below.
                    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
                    {
                        // Handled on the UI thread, so the field, the database write and the
                        // registry update happen on the same thread as the rest of the activity.
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                long[] serialNo = new long[2];
                                int[] security = new int[2];
                                int[] mode = new int[2];
                                StringBuffer strName = new StringBuffer();

                                // Bonded devices and devices that report no name are skipped.
                                if ((device.getBondState() != BluetoothDevice.BOND_BONDED) && (device.getName() != null))
                                {
                                    checkTR = new CheckTrSeries();
                                    // A return of 0 is the accepted case, after which only index 0
                                    // of serialNo, security and mode is read.
                                    if (checkTR.parseScanRecord(scanRecord, serialNo, security, mode, strName) == 0)
                                    {
                                        if (device.getAddress().equals(address))
                                        {
                                            // The serial becomes eight zero-padded hex digits in
                                            // upper case; for example, 255 becomes 000000FF.
                                            String id = String.format("%08x", serialNo[0]).toUpperCase();
                                            // An eleven-column row holding the address, advertised
                                            // name and id, then fixed values, with mode and
                                            // security in columns 8 and 9.
                                            String[] deviceArray = {address, strName.toString(), id, "0", "", "", "", "", String.valueOf(mode[0]), String.valueOf(security[0]), ""};
                                            databaseDevice.updateWhereAddress(deviceArray);
                                            appDevice.addDevice(device);
                                            // Setting the field is what ProgressDialogTask's loop
                                            // waits for.
                                            ActivitySingle.this.device = device;
                                            // One hit is enough; stopping here keeps later
                                            // advertisements from rewriting the row again.
                                            bluetoothAdapter.stopLeScan(scanCallback);
                                        }
                                    }
                                }
                            }
                        });
                    }
                };
            }
        }

        deviceName.setText(name.trim());
        toggleStopButton();
    }

    @Override
    /**
     * ヘッダとフッタの色を変える
     */
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        Resources r = getResources();

        // Masking with ACTION_MASK drops the pointer-index bits, so multi-touch variants of these
        // actions match too.
        switch(motionEvent.getAction()& MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(r.getColor(R.color.alphaBlack));
                break;

            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(r.getColor(R.color.alpha));
                break;

            // CANCEL also restores the colour, so a gesture taken over by another view does not
            // leave this one dark.
            case MotionEvent.ACTION_CANCEL:
                view.setBackgroundColor(r.getColor(R.color.alpha));
                break;
        }

        return false;
    }

    private void onStopButtonClicked()
    {
        // Stopping is attempted only while the service reports a download; the button is then
        // refreshed at once instead of waiting for the next tick.
        if (ServiceThermo.isDownloading(this)) {
            stopService(new Intent(getApplication(), ServiceThermo.class));
            toggleStopButton();
        }
    }

    private void toggleStopButton()
    {
        if (ServiceThermo.isDownloading(this)) {
            headerRightLayout.setVisibility(View.VISIBLE);
        }else
        {
            headerRightLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Waits for the scan to set device while showing a spinner with a Cancel button. The argument
     * encodes the follow-up action: the result is argument times 100 plus 1 once the device
     * appears, or 0 on cancel.
     */
    private class ProgressDialogTask extends AsyncTask<Integer, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            // Reset here because stopScan or an earlier Cancel may have left it true, which would
            // end this wait at once.
            cancel = false;
            progressDialog = new ProgressDialog(ActivitySingle.this);
            progressDialog.setMessage(getString(R.string.single_search_device));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The back key cannot dismiss it; only the Cancel button, which also sets the flag, or
            // stopScan can.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.cancel();
                    cancel = true;
                }
            });
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params)
        {
            // Checks once a second; device is tested before cancel, so a device found within the
            // same second wins over a cancel.
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (device != null) {
                    // For example, 2 * 100 + 1 = 201.
                    return params[0] * 100 + 1;
                }
                if (cancel == true) {
                    return 0;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // May already be null if stopScan dismissed it during a pause.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A 0 from a cancel matches neither case, so nothing further happens.
            if (result == 101)
            {
                thermo();
            }
            else if (result == 201)
            {
                startActivity();
            }
        }
    }

    /**
     * Adapter over the in-memory HistoryInfo rows; updateList refills it, and getView renders each
     * row's status colour, dates and message.
     */
    private class DeviceList extends BaseAdapter
    {
        private List<HistoryInfo> historyList;
        private Context context;
        /**
         * Maps a message code to its display text, built from status_message entries shaped
         * code|text.
         */
        Map<String, String> messageMap = new HashMap<String, String>();
        /**
         * Both arrays are indexed by the numeric status, so status values must stay within 0 to 4
         * and status_color needs at least that many entries.
         */
        String[] arrStatus = new String[]{getString(R.string.status_text_0), getString(R.string.status_text_1), getString(R.string.status_text_2), getString(R.string.status_text_3), getString(R.string.status_text_4)};
        String[] arrColor = getResources().getStringArray(R.array.status_color);

        private DeviceList(Context context)
        {
            this.context = context;
            historyList = new ArrayList<HistoryInfo>();

            String[] messages = getResources().getStringArray(R.array.status_message);
            for (int i = 0; i < messages.length; i++)
            {
                // A limit of 2 splits at the first pipe only, so the text may itself contain
                // pipes; entries without a pipe are skipped.
                String[] elements = messages[i].split("\\|", 2);
                if (elements.length == 2)
                {
                    messageMap.put(elements[0], elements[1]);
                }
            }
        }

        public void addHistoryInfo(String start, String end, String status, String message, String alertId, String upper, String lower, String progress)
        {
            historyList.add(new HistoryInfo(start, end, status, message, alertId, upper, lower, progress));
        }

        public int getCount()
        {
            return historyList.size();
        }

        public Object getItem(int i) {
            return historyList.get(i);
        }

        public long getItemId(int i) {
            // The position doubles as the id, since rows have no stable key.
            return i;
        }

        public View getView(int i, View view, ViewGroup viewgroup)
        {
            // A recycled row is reused when given; otherwise a new one is inflated.
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_single, null);
            }
            HistoryInfo historyInfo = historyList.get(i);

            String start = historyInfo.getStart();
            String end = historyInfo.getEnd();
            String status = historyInfo.getStatus();
            String message = historyInfo.getMessage();
            String alertId = historyInfo.getAlertId();
            String upper = historyInfo.getUpper();
            String lower = historyInfo.getLower();

            LinearLayout resultLayout = (LinearLayout)view.findViewById(R.id.resultLayout);
            // The status also picks the row background; for example, status 3 uses the fourth
            // status_color entry.
            resultLayout.setBackgroundColor(Color.parseColor(arrColor[Integer.valueOf(status)]));

            TextView txtV = (TextView)view.findViewById(R.id.startVal);
            // Rows with message code 401 show no start time.
            if (!message.equals("401"))
            {
                txtV.setText(format.format(new Date(Long.valueOf(start))));
            }
            else
            {
                txtV.setText("");
            }

            txtV = (TextView)view.findViewById(R.id.endVal);
            // An end of zero or less is shown blank.
            if (Long.valueOf(end) > 0)
            {
                txtV.setText(format.format(new Date(Long.valueOf(end))));
            }
            else
            {
                txtV.setText("");
            }

            txtV = (TextView)view.findViewById(R.id.statusVal);
            txtV.setText(arrStatus[Integer.valueOf(status)]);

            txtV = (TextView)view.findViewById(R.id.messageVal);
            // Status 3 with an alert id builds its own text. An alert detail is chosen by id 1 to
            // 5, and any other id leaves it empty. It is followed by a Japanese phrase giving
            // whichever of the upper and lower limits in degrees Celsius are non-empty.
            if ((status.equals("3")) && (!alertId.equals("")))
            {
                String message2 = "";
                if (alertId.equals("1"))
                {
                    message2 = getString(R.string.alert_detail_a);
                }
                else if (alertId.equals("2"))
                {
                    message2 = getString(R.string.alert_detail_b);
                }
                else if (alertId.equals("3"))
                {
                    message2 = getString(R.string.alert_detail_c);
                }
                else if (alertId.equals("4"))
                {
                    message2 = getString(R.string.alert_detail_d);
                }
                else if (alertId.equals("5"))
                {
                    message2 = getString(R.string.alert_detail_e);
                }
                if ((!upper.equals("")) && (!lower.equals("")))
                {
                    message2 += "の上限" + upper + "℃と下限" + lower + "℃を超えました。";
                }
                else if (!upper.equals(""))
                {
                    message2 += "の上限" + upper + "℃を超えました。";
                }
                else if (!lower.equals(""))
                {
                    message2 += "の下限" + lower + "℃を超えました。";
                }

                txtV.setText(message2);
            }
            else
            {
                // Other rows show the text mapped from the message code.
                txtV.setText(messageMap.get(message));
            }
            return view;
        }

        public void DeleteAllItem() { historyList.clear(); }

        /**
         * Immutable holder for one history row, with every column kept as the string read from the
         * table.
         */
        private class HistoryInfo
        {
            private final String start;
            private final String end;
            private final String status;
            private final String message;
            private final String alertId;
            private final String upper;
            private final String lower;
            private final String progress;

            private HistoryInfo(String start, String end, String status, String message, String alertId, String upper, String lower, String progress)
            {
                this.start = start;
                this.end = end;
                this.status = status;
                this.message = message;
                this.alertId = alertId;
                this.upper = upper;
                this.lower = lower;
                this.progress = progress;
            }

            private String getStart()
            {
                return start;
            }

            private String getEnd()
            {
                return end;
            }

            private String getStatus()
            {
                return status;
            }

            private String getMessage()
            {
                return message;
            }

            private String getAlertId()
            {
                return alertId;
            }

            private String getUpper()
            {
                return upper;
            }

            private String getLower()
            {
                return lower;
            }

            public String getProgress()
            {
                return progress;
            }
        }
    }
}
