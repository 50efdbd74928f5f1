/*
 * Shows each device's latest history result in a list that can be filtered by status tab, with a
 * count per status, and refreshes the list while the screen is visible. ready() binds the views
 * and wires the tab, footer and row listeners. A Timer started in onResume posts
 * updateList(filter, 1) onto a main-thread Handler every 3 s, and onPause and onDestroy stop it.
 * updateList rebuilds the rows from TableHistory and TableDevice only when the chosen filter
 * changes, or on a tick when the newest history row differs from the last one seen. DeviceList
 * reads the shared filter field to decide which rows to keep.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 履歴画面
 */
public class ActivityHistory
        extends Activity
        implements View.OnTouchListener {

    //I/Oデータ
    private DeviceList deviceList;
    /**
     * Bound in ready(); its rows come from deviceList, so a clicked position indexes
     * deviceList.infoList directly.
     */
    private ListView listView = null;

    //アプリケーションデータ
    private DataDevice appDevice;
    /**
     * Active status filter: "" shows every status and "1" to "4" show one status.
     * DeviceList.addDeviceInfo reads it, so it must be set before rows are added.
     */
    private String filter = "";
    /**
     * These four fields hold the newest history row seen by the last timer tick. They start empty,
     * so the first tick whose row differs from empty strings fills the list.
     */
    private String newAddress = "";
    private String newStart = "";
    private String newEnd = "";
    private String newStatus = "";

    //データベース
    private TableDevice databaseDevice;
    private TableHistory databaseHistory;

    // アイコン画像の変数
    private Drawable drawableBlank;
    private Drawable drawableSuccess;
    private Drawable drawableError;
    private Drawable drawableAlert;
    private Drawable drawableAct;
    private Drawable drawableGo;
    private Drawable drawableLock;

    private ImageView footerHome;
    private ImageView footerHistory;
    private ImageView footerSetting;

    private LinearLayout headerLeftLayout;
    private LinearLayout headerRightLayout;
    private TextView headerTitle;

    private LinearLayout statusFilterAll;
    private LinearLayout statusFilter1;
    private LinearLayout statusFilter2;
    private LinearLayout statusFilter3;
    private LinearLayout statusFilter4;

    private TextView statusCountAll;
    private TextView statusCount1;
    private TextView statusCount2;
    private TextView statusCount3;
    private TextView statusCount4;

    /**
     * Index 0 counts every visible row and indices 1 to 4 count rows whose status is "1" to "4".
     * All five are reset on each rebuild.
     */
    private Integer[] arrStatus = new Integer[5];

    private ImageView headerAllImage;

    /**
     * Created in startHandler and nulled in stopHandler. The TimerTask runs on the Timer's own
     * thread and only posts work to handler.
     */
    private Timer timer;
    private Handler handler;

    /**
     * Chosen in ready(): a numeric pattern for the Japanese locale, otherwise an English
     * month-name pattern. getView uses it for the last operation date.
     */
    private SimpleDateFormat format;

    /**
     *　　履歴画面の表示
     *
     * @param savedInstanceState The saved instance state from last showing
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Keeps the display on while this screen is shown, so the periodic refresh stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ready();
    }


    /**
     * 他画面からの復帰時の動作
     * ハンドラーを起動
     */
    @Override
    protected void onResume(){
        super.onResume();
        // Started here, not in onCreate, so polling runs only between onResume and onPause.
        startHandler();
    }

    /**
     * 他画面に遷移しときの動作
     * ハンドラーを停止
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer and drops any posted update, so no refresh runs while another screen is
        // in front.
        stopHandler();
    }

    /**
     * 画面を閉じるとか、Activityを終了するときに呼ばれるもの
     * Activityの削除をする
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls stopHandler again; its null checks make the call do nothing if onPause already
        // stopped it.
        stopHandler();
    }

    /**
     * 履歴リストをフィルタに従って更新する
     * <p>mode 1: ハンドラーからの定期チェック（新着データがある場合のみ更新）</p>
     */
    private void updateList(String filter, int mode){

        // Timer ticks (mode 1) leave the tab colours alone, and every other call repaints them.
        // The selected tab gets filterOn and the rest get white; any value other than "1" to "4"
        // highlights the "all" tab.
        if(mode != 1) {
            Resources resources = getResources();
            if (filter.equals("1")){ // 成功
                statusFilterAll.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter1.setBackgroundColor(resources.getColor(R.color.filterOn));
                statusFilter2.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter3.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter4.setBackgroundColor(resources.getColor(R.color.white));
            } else if (filter.equals("2")){ // エラー
                statusFilterAll.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter1.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter2.setBackgroundColor(resources.getColor(R.color.filterOn));
                statusFilter3.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter4.setBackgroundColor(resources.getColor(R.color.white));
            } else if (filter.equals("3")) { // 警報、高温、低温、開封、電池切れ
                statusFilterAll.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter1.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter2.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter3.setBackgroundColor(resources.getColor(R.color.filterOn));
                statusFilter4.setBackgroundColor(resources.getColor(R.color.white));
            } else if (filter.equals("4")) { // 動作
                statusFilterAll.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter1.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter2.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter3.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter4.setBackgroundColor(resources.getColor(R.color.filterOn));
            } else {
                statusFilterAll.setBackgroundColor(resources.getColor(R.color.filterOn));
                statusFilter1.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter2.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter3.setBackgroundColor(resources.getColor(R.color.white));
                statusFilter4.setBackgroundColor(resources.getColor(R.color.white));
            }
        }
        // A timer tick proceeds only when the newest history row has changed. An equal row or a
        // null result returns early, so the list is not rebuilt every 3 s.
        if(mode == 1){ // ハンドラー処理時に新着データを定期的にチェック
            // Called before reading the newest row, so the comparison below sees the table after
            // this update.
            databaseHistory.updateWhereOldActive();
            String[] selectLimitOne = databaseHistory.selectLimitOne();
            if(selectLimitOne != null) {
                // The row is compared field by field with the copy kept from the previous tick.
                // Only a difference is stored and leads to a rebuild.
                if (newAddress.equals(selectLimitOne[0]) &&
                        newStart.equals(selectLimitOne[1]) &&
                        newEnd.equals(selectLimitOne[2]) &&
                        newStatus.equals(selectLimitOne[3])) {
                    return;
                } else {
                    newAddress = selectLimitOne[0];
                    newStart = selectLimitOne[1];
                    newEnd = selectLimitOne[2];
                    newStatus = selectLimitOne[3];
                }
            }else{
                return;
            }
        }
        // With mode 0, a tap on the tab that is already selected only repaints the tabs. A new
        // filter, or any tick that got past the check above, rebuilds the list. The call from
        // ready() passes "" while the field is still "", so it does not reach deviceList before
        // deviceList is created.
        if(!filter.equals(this.filter) || mode == 1) {
            arrStatus[0] = 0;
            arrStatus[1] = 0;
            arrStatus[2] = 0;
            arrStatus[3] = 0;
            arrStatus[4] = 0;

            // Stored before the loop because addDeviceInfo filters against this field, not against
            // the parameter.
            this.filter = filter;

            this.deviceList.DeleteAllItem();
            List<String[]> lastResultList = databaseHistory.getLastResultList();
            for (int i = 0; i < lastResultList.size(); i++) {
                String[] getHistory = lastResultList.get(i);
                String address = getHistory[0]; // 端末ユニーク
                // Devices for which DataDevice returns a non-null hide entry are left out of both
                // the list and the counts.
                if (appDevice.getHideDevice(address) == null) {
                    // Stops once 1000 visible rows have been counted, so the "all" count never
                    // goes above 1000 and later rows are neither listed nor counted.
                    if (arrStatus[0] >= 1000){
                        break;
                    }

                    // Gets the device row for this address. Column 1 supplies the name, column 2
                    // the serial (upper-cased for display) and column 9 the lock flag, which is
                    // true only when it parses to 1.
                    String[] getDevices = databaseDevice.selectWhereAddress(address);
                    String name = getDevices[1];
                    String serial = getDevices[2].toUpperCase();
                    boolean locked = Integer.valueOf(getDevices[9]) == 1;
                    String status = getHistory[3];
                    String enddate = getHistory[2];

                    // Counting happens before the filter is applied, so the badges show totals for
                    // every status while the list shows only matching rows. For example, statuses
                    // 1, 2, 1 under filter "1" give all=3, 1=2, 2=1 and two listed rows.
                    arrStatus[0]++;
                    if(getHistory[3].equals("1")){
                        arrStatus[1]++;
                    }else if(getHistory[3].equals("2")){
                        arrStatus[2]++;
                    }else if(getHistory[3].equals("3")){
                        arrStatus[3]++;
                    }else if(getHistory[3].equals("4")){
                        arrStatus[4]++;
                    }
                    // The row is dropped inside addDeviceInfo if the name is null or the status
                    // does not match the filter, but it has already been counted.
                    this.deviceList.addDeviceInfo(name, address, status, serial, locked, enddate);
                }
            }
            statusCountAll.setText(arrStatus[0].toString());
            statusCount1.setText(arrStatus[1].toString());
            statusCount2.setText(arrStatus[2].toString());
            statusCount3.setText(arrStatus[3].toString());
            statusCount4.setText(arrStatus[4].toString());
            // Tells the ListView to redraw from the rebuilt infoList.
            this.deviceList.notifyDataSetChanged();
        }
    }

    /**
     * ハンドラーを起動（3s毎）
     * 履歴リストの定期更新
     */
    private void startHandler() {
        // Handler() binds to the looper of the calling thread. onResume runs on the main thread,
        // so updateList runs there and can touch views.
        handler = new Handler();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // stopHandler may null the field on the main thread while this tick runs.
                Handler current = handler;
                if (current == null) return;
                current.post(new Runnable() {
                    @Override
                    public void run() {
                        updateList(filter, 1);
                    }
                });
            }
        };
        // The first tick comes after 100 ms and then one every 3000 ms. The list is first filled
        // here, not in onCreate.
        timer.schedule(task, 100, 3000);
    }

    /**
     * ハンドラを削除
     */
    private void stopHandler() {
        // Cancels the schedule and purges cancelled tasks. Nulling the field lets the next
        // onResume create a new Timer.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        if (this.handler != null) {
            // A null token removes every pending callback and message, so a tick posted just
            // before the pause cannot run afterwards.
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }

    /**
     * 履歴画面のオブジェクト定義
     */
    private void ready(){
        // Only an exact match with Locale.JAPAN selects the numeric pattern; any other default
        // locale gets English month names.
        if(Locale.getDefault().equals(Locale.JAPAN)) {
            this.format =new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }else{
            this.format =new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.ENGLISH);
        }

        this.appDevice = DataDevice.getInstance();
        this.databaseDevice = new TableDevice(this);
        this.databaseHistory = new TableHistory(this);

        this.listView = (ListView) this.findViewById(R.id.devlist);

        this.statusFilterAll = (LinearLayout) this.findViewById(R.id.status_filter_all);
        this.statusFilter1 = (LinearLayout) this.findViewById(R.id.status_filter_1);
        this.statusFilter2 = (LinearLayout) this.findViewById(R.id.status_filter_2);
        this.statusFilter3 = (LinearLayout) this.findViewById(R.id.status_filter_3);
        this.statusFilter4 = (LinearLayout) this.findViewById(R.id.status_filter_4);

        this.statusCountAll = (TextView) this.findViewById(R.id.status_count_all);
        this.statusCount1 = (TextView) this.findViewById(R.id.status_count_1);
        this.statusCount2 = (TextView) this.findViewById(R.id.status_count_2);
        this.statusCount3 = (TextView) this.findViewById(R.id.status_count_3);
        this.statusCount4 = (TextView) this.findViewById(R.id.status_count_4);

        this.headerTitle = (TextView) this.findViewById(R.id.headerTitle);
        this.headerLeftLayout = (LinearLayout) this.findViewById(R.id.headerLeftLayout);
        this.headerRightLayout = (LinearLayout) this.findViewById(R.id.headerRightLayout);

        this.footerHome = (ImageView) this.findViewById(R.id.footerHome);
        // Home and Setting get the disabled tab colour and History gets its own image, which marks
        // the current tab. onTouch restores these colours when a touch ends.
        this.footerHome.setBackgroundColor(getResources().getColor(R.color.tabDisable));
        this.footerHistory = (ImageView) this.findViewById(R.id.footerHistory);
        this.footerSetting = (ImageView) this.findViewById(R.id.footerSetting);
        this.footerSetting.setBackgroundColor(getResources().getColor(R.color.tabDisable));

        this.footerHistory.setImageResource(R.drawable.rireki01);

        this.headerTitle.setText(R.string.history_title);
        this.headerLeftLayout.setVisibility(View.GONE);
        this.headerRightLayout.setVisibility(View.GONE);

        TextView statusTextAll = (TextView) this.findViewById(R.id.status_text_all);
        statusTextAll.setText(R.string.history_status_text_all);


        LinearLayout statusContainer = (LinearLayout)findViewById(R.id.statusContainer);
        // Removes the second child of the status container from this screen's layout.
        statusContainer.removeViewAt(1);

        // Paints the "all" tab as selected; the list itself is filled by the first timer tick.
        updateList("", 0);

        this.footerHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityHistory.this, ActivityHome.class);
                startActivity(intent);
            }
        });
        this.footerHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        this.footerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityHistory.this, ActivitySupport.class);
                startActivity(intent);
            }
        });

        // Created after the first updateList call. That is only possible because that call does
        // not rebuild, as described above.
        this.deviceList=new DeviceList(this);
        // Each tab passes its status code, and updateList rebuilds only when the code differs from
        // the current filter.
        this.statusFilterAll.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                updateList("", 0);
            }
        });
        this.statusFilter1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                updateList("1", 0);
            }
        });
        this.statusFilter2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                updateList("2", 0);
            }
        });
        this.statusFilter3.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                updateList("3", 0);
            }
        });
        this.statusFilter4.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                updateList("4", 0);
            }
        });

        // The touch listener only changes colours and returns false, so these views still get
        // their click listeners.
        this.footerHome.setOnTouchListener(this);
        this.footerHistory.setOnTouchListener(this);
        this.footerSetting.setOnTouchListener(this);
        this.statusFilterAll.setOnTouchListener(this);
        this.statusFilter1.setOnTouchListener(this);
        this.statusFilter2.setOnTouchListener(this);
        this.statusFilter3.setOnTouchListener(this);
        this.statusFilter4.setOnTouchListener(this);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // Position indexes infoList directly, since the adapter's getItem returns the same
                // list.
                DeviceList.DeviceInfo deviceInfo = deviceList.infoList.get(position);
                Intent intent = new Intent(ActivityHistory.this, ActivitySingle.class);
                intent.putExtra("deviceAddress", deviceInfo.getAddress());
                intent.putExtra("isLocked", deviceInfo.isLocked());
                // Passes this class name so ActivitySingle can tell which screen opened it.
                intent.putExtra("beforeActivity", ActivityHistory.class.getName());
                startActivity(intent);
            }
        });

        // Starts from an empty list before the adapter is attached.
        this.deviceList.DeleteAllItem();
        this.listView.setAdapter(deviceList);
        // The status icons are loaded once here and shared by every row getView draws.
        this.drawableBlank = getResources().getDrawable(R.drawable.blanc_btn);
        this.drawableSuccess = getResources().getDrawable(R.drawable.success_btn);
        this.drawableError = getResources().getDrawable(R.drawable.error_btn);
        this.drawableAlert =  getResources().getDrawable(R.drawable.alert_btn);
        this.drawableAct = getResources().getDrawable(R.drawable.act_btn);
        this.drawableGo = getResources().getDrawable(R.drawable.go);
        this.drawableLock = getResources().getDrawable(R.drawable.password);
        this.headerAllImage  = (ImageView) this.findViewById(R.id.all_image);
        this.headerAllImage.setImageResource(R.drawable.history_all);
    }

    /**
     * 表示順序確認UIエリアのセット
     */
    private class DeviceList extends BaseAdapter  {
        /**
         * Holds only the rows that passed the filter, in the order getLastResultList returned
         * them.
         */
        private List<DeviceInfo> infoList;
        private Context context;

        /**
         * (constructor)
         * @param context
         */
        private DeviceList(Context context){
            this.context = context;
            this.infoList = new ArrayList<DeviceInfo>();
        }

        /**
         * 表示部データの追加
         * @param name 名前
         * @param address 端末ユニークアドレス
         * @param status ステータス
         * @param serial シリアル
         * @param locked 設定　（true:ロック/false:アンロック）
         */
        public void addDeviceInfo(String name, String address, String status, String serial, boolean locked, String enddate){
            // Rows with a null device name are not shown.
            if(name == null)
                return;

            // Reads the outer activity's filter field, so updateList must set that field before
            // adding rows.
            if(filter.equals("") || filter.equals(status)) {
                infoList.add(new DeviceInfo(name,address, status, serial, locked, enddate));
            }
        }

        /**
         * 表示件数の取得
         * @return int
         */
        @Override
        public int getCount() {
            return this.infoList.size();
        }

        /**
         * 表示順序管理クラスの取得
         * @param index 表示順序
         * @return DeviceInfoのオブジェクト
         */
        @Override
        public Object getItem(int index) {
            return this.infoList.get(index);
        }

        /**
         * 表示順序の取得
         * @param index　表示順序
         * @return long
         */
        @Override
        public long getItemId(int index) {
            // The position itself serves as the id, so the ids are not stable across rebuilds.
            return index;
        }

        /**
         * 表示変数のセット
         * @param position 表示順序
         * @param convertView ビュー
         * @param parent 親ビュー
         * @return 表示部オブジェクト
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the ListView supplies one and inflates row_history
            // only when there is none.
            if(convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.row_history, null);
            }
            DeviceInfo deviceinfo = infoList.get(position);
            TextView devname = (TextView)convertView.findViewById(R.id.devName);
            TextView serial   = (TextView)convertView.findViewById(R.id.serialNo);
            ImageView devicon = (ImageView)convertView.findViewById(R.id.devicon);
            ImageView iconGo = (ImageView)convertView.findViewById(R.id.iconGo);
            TextView lastOperationDate = (TextView)convertView.findViewById(R.id.lastOperationDate);
            devname.setText(deviceinfo.getName());
            serial.setText(deviceinfo.getSerial());
            iconGo.setImageDrawable(drawableGo);
            // enddate is a decimal string of epoch milliseconds. A value of 0 clears the date text
            // instead of formatting 1970, and a non-numeric string throws NumberFormatException
            // here.
            Long millisecond = Long.valueOf(deviceinfo.getEnddate());
            if(millisecond != 0) {
                lastOperationDate.setText(format.format(new Date(Long.valueOf(millisecond))));
            }else{
                lastOperationDate.setText(null);
            }

            // This local variable is the row's status, not the active filter field it shadows. It
            // picks the icon, and any value outside "1" to "4" gets the blank icon.
            String filter = deviceinfo.getStatus();
            if(filter.equals("1")) { // 成功
                devicon.setImageDrawable(drawableSuccess);
            }else if(filter.equals("2")) { // エラー
                devicon.setImageDrawable(drawableError);
            }else if(filter.equals("3")) { // 警報、高温、低温、開封、電池切れ
                devicon.setImageDrawable(drawableAlert);
            }else if(filter.equals("4")) { // 動作
                devicon.setImageDrawable(drawableAct);
            }else {
                devicon.setImageDrawable(drawableBlank);
            }

            return convertView;
        }

        /**
         * 表示順序データの全削除
         */
        public void DeleteAllItem() {
            // Clears only the data; callers must call notifyDataSetChanged afterwards for the view
            // to update.
            this.infoList.clear();
        }

        /**
         *　履歴画面用端末データ定義クラス
         */
        private class DeviceInfo {
            private final String name;
            private final String address;
            private final String status;
            private final String serial;
            private final String enddate;
            /**
             * Not final like the other fields, but only the constructor assigns it in this code.
             */
            private boolean locked;

            /**
             * (Constructor)
             * @param name_ 名前
             * @param address_ 端末ユニークアドレス
             * @param serial_ シリアル
             * @param status_ ステータス
             * @param lock_ 設定 (true:ロック/false:アンロック)
             */
            private DeviceInfo(String name_, String address_, String status_, String serial_, boolean lock_, String enddate_) {
                this.name = name_;
                this.address = address_;
                this.status = status_;
                this.serial = serial_;
                this.locked = lock_;
                this.enddate = enddate_;
            }

            /**
             * 取得
             * @return 名前 (String)
             */
            private String getName(){
                return this.name;
            }

            /**
             * 取得
             * @return 端末ユニークアドレス (String)
             */
            private String getAddress(){
                return this.address;
            }

            /**
             * 取得
             * @return ステータス (String)
             */
            private String getStatus(){
                return this.status;
            }

            /**
             * 取得
             * @return シリアル (String)
             */
            private String getSerial(){return this.serial;}

            /**
             * 取得
             * @return 設定 (true:ロック/false:アンロック)
             */
            private boolean isLocked(){return this.locked;}

            /** 履歴の取得
             * @return Enddate (String)
             */
            public String getEnddate() { return this.enddate; }
        }
    }

    /**
     * タッチ処理の動作
     * @param view ビュー
     * @param motionEvent モーションイベント
     * @return false
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Resources resources = getResources();
        // Masking with ACTION_MASK drops the pointer-index bits, so multi-touch down and up codes
        // do not match the cases below.
        switch(motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN :
                // Darkens any pressed view as touch feedback.
                view.setBackgroundColor(resources.getColor(R.color.alphaBlack));
                break ;

            case MotionEvent.ACTION_UP :
                // onTouch runs before the click is performed. The filter tabs are repainted for
                // the current filter here, so a press released off its tab keeps the highlight,
                // and the click handler that follows repaints them for the chosen filter.
                if(view.getId() == R.id.status_filter_all
                        || view.getId() == R.id.status_filter_1
                        || view.getId() == R.id.status_filter_2
                        || view.getId() == R.id.status_filter_3
                        || view.getId() == R.id.status_filter_4){
                    updateList(filter, 0);
                }else{
                    // Home and Setting go back to the disabled tab colour; any other view, here
                    // the History footer, goes to the plain alpha colour.
                    view.setBackgroundColor(resources.getColor(view == footerHome || view == footerSetting ? R.color.tabDisable : R.color.alpha));
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch restores colours the same way as a release, so a press that
                // the list or parent takes over does not leave a view darkened.
                if(view.getId() == R.id.status_filter_all
                        || view.getId() == R.id.status_filter_1
                        || view.getId() == R.id.status_filter_2
                        || view.getId() == R.id.status_filter_3
                        || view.getId() == R.id.status_filter_4){
                    updateList(filter, 0);
                }else{
                    view.setBackgroundColor(resources.getColor(view == footerHome || view == footerSetting ? R.color.tabDisable : R.color.alpha));
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the views' click listeners still fire
        // after this runs.
        return false;
    }
}
