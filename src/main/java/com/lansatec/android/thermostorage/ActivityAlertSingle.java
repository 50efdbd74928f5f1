/*
 * Shows the alert presets read from TableAlert as a single-choice list for one device, together
 * with a switch for that device's alert. The device's address arrives in the "deviceAddress"
 * intent extra. ready() loads the device name, the preset rows and the device's saved row from
 * TableAlertSingle, marks the saved preset as chosen, then fills the SettingList adapter. Row taps
 * move the single tick, and the header's right button writes the address, the ticked preset id and
 * the switch state back through updateWhereAddress before closing. The header and footer views
 * share one touch listener that only tints them while pressed.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityAlertSingle extends Activity implements View.OnTouchListener{
    private TextView headerTitle, headerLeftText, headerRightText, deviceName;
    private ImageView footerHome, footerHistory, footerSetting, headerTitleImage, headerRightImage;
    private LinearLayout headerLeft, headerRight;
    private ListView listView = null;
    /**
     * Adapter behind listView; its infoList is read directly by the item-click and save handlers,
     * so both see the same tick state the rows draw.
     */
    private SettingList settingList;
    private Switch alertSwitch;
    /**
     * address is the key used for all three tables on this screen; name is column 1 of the device
     * row and is only displayed.
     */
    private String address, name;

    private TableDevice databaseDevice;
    private TableAlert databaseAlert;
    private TableAlertSingle databaseAlertSingle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_single);

        ready();
    }

    /**
     * All setup runs here in one pass; the database reads come first because the header, the
     * switch and the list contents all depend on them.
     */
    private void ready() {
        databaseDevice = new TableDevice(this);
        Intent intent = getIntent();
        address = (String) intent.getExtras().get("deviceAddress");
        String[] devName = databaseDevice.selectWhereAddress(address);
        // A null row means TableDevice has no row for this address; finish() only schedules
        // closing, so the rest of this method still runs.
        if (devName != null) {
            name = devName[1];
        } else {
            finish();
        }
        databaseAlert = new TableAlert(this);
        databaseAlertSingle = new TableAlertSingle(this);
        List<String[]> alertList = databaseAlert.selectAll();
        // Saved row layout as used below: [1] holds the chosen preset id, and [2] holds "1" when
        // the alert is enabled.
        String[] alertSingle = databaseAlertSingle.selectWhereAddress(address);
        if (alertSingle != null) {
            // Each preset row's column 1 is rewritten so that only presets whose id equals the
            // saved id get "1"; with saved id "3" and presets 1 to 5, only row 3 ends up "1".
            // Without a saved row, the values stored in TableAlert stay as read.
            for (int i = 0; i < alertList.size(); i++) {
                alertList.get(i)[1] = "0";
                if(alertSingle[1].equals(alertList.get(i)[0])) {
                    alertList.get(i)[1] = "1";
                }
            }
        }

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitleImage = (ImageView) findViewById(R.id.headerTitleImage);
        headerLeft = (LinearLayout) findViewById(R.id.headerLeftLayout);
        headerLeftText = (TextView) findViewById(R.id.headerLeftText);
        headerRight = (LinearLayout) findViewById(R.id.headerRightLayout);
        headerRightText = (TextView) findViewById(R.id.headerRightText);
        headerRightImage = (ImageView) findViewById(R.id.headerRightImage);
        deviceName = (TextView) findViewById(R.id.divName);
        deviceName.setText(name);
        alertSwitch = (Switch) findViewById(R.id.alertEnable);
        // The switch defaults to on, and is turned off only when a saved row exists and its column
        // 2 is anything but "1".
        alertSwitch.setChecked(true);
        if(alertSingle != null) {   // alert表示のenable切り替え
            if(!alertSingle[2].equals("1")) {
                alertSwitch.setChecked(false);
            }
        }
        footerHome = (ImageView) findViewById(R.id.footerHome);
        footerHistory = (ImageView) findViewById(R.id.footerHistory);
        footerSetting = (ImageView) findViewById(R.id.footerSetting);
        footerSetting.setImageResource(R.drawable.settei01);

        headerTitle.setText(R.string.alert_title);
        headerTitleImage.setVisibility(View.VISIBLE);
        headerTitleImage.setImageResource(R.drawable.h_alert);
        headerLeftText.setText(R.string.text_return);
        // onTouch returns false, so these views still receive the click listeners set below.
        headerLeft.setOnTouchListener(this);
        headerRight.setOnTouchListener(this);
        footerHome.setOnTouchListener(this);
        footerHistory.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to preset id 1 when no row is ticked; otherwise the first ticked row
                // wins. settingList is assigned further down in ready(), but this handler can only
                // run after ready() has returned.
                int id = 1;
                for(int i = 0; i < settingList.infoList.size(); i++) {
                    SettingList.SettingInfo settingInfo = settingList.infoList.get(i);
                    if(settingInfo.getEnable() == 1) {
                        id = settingInfo.getId();
                        break;
                    }
                }
                String alertEnable = "0";
                if(alertSwitch.isChecked()) {
                    alertEnable = "1";
                }
                // Same column order as the saved row read above: address, preset id, enable flag,
                // all as strings.
                String[] dataInfo = new String[]{address, String.valueOf(id), alertEnable};
                databaseAlertSingle.updateWhereAddress(dataInfo);
                finish();
            }
        });
        headerRightText.setText(R.string.text_complete);
        headerRightImage.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.devlist);
        settingList = new SettingList(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Single-choice rule: the tapped position gets enable 1 and every other row gets
                // 0, so tapping row 2 of 5 leaves only row 2 ticked. notifyDataSetChanged() then
                // redraws the check images.
                for (int i = 0; i < settingList.infoList.size(); i++) {
                    SettingList.SettingInfo settingInfo = settingList.infoList.get(i);
                    if (position == i) {
                        settingInfo.setEnable(1);
                    } else {
                        settingInfo.setEnable(0);
                    }
                }
                settingList.notifyDataSetChanged();
            }
        });

        // Clears the adapter before attaching it, so the rows in it are only those added from
        // alertList below.
        settingList.DeleteAllItem();
        listView.setAdapter(settingList);

        // Preset row layout: [0] id, [1] enable, [2] upper, [3] lower, [4] time. Each is parsed
        // with Integer.valueOf, which throws NumberFormatException on non-numeric text.
        for(int i = 0; i < alertList.size(); i++) {
            String listId = alertList.get(i)[0];
            String listEnable = alertList.get(i)[1];
            String listUpper = alertList.get(i)[2];
            String listLower = alertList.get(i)[3];
            String listTime = alertList.get(i)[4];
            settingList.addSettingInfo(Integer.valueOf(listId), Integer.valueOf(listEnable), Integer.valueOf(listUpper), Integer.valueOf(listLower), Integer.valueOf(listTime));
        }

        footerHome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(ActivityAlertSingle.this, ActivityHome.class);
                startActivity(intent);
            }
        });
        footerHistory.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(ActivityAlertSingle.this, ActivityHistory.class);
                startActivity(intent);
            }
        });
        footerSetting.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            }
        });
    }

    /**
     * Tints the touched view dark on ACTION_DOWN and restores the plain colour on ACTION_UP or
     * ACTION_CANCEL; masking with ACTION_MASK strips the pointer index from multi-touch actions.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Resources r = this.getResources();
        switch (event.getAction()&MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:   // 押した時
                v.setBackgroundColor(r.getColor(R.color.alphaBlack));
                break;
            case MotionEvent.ACTION_UP:     // 離した時
                v.setBackgroundColor(r.getColor(R.color.alpha));
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(r.getColor(R.color.alpha));
                break;
        }
        return false;// イベントを消費せずクリック処理へ渡す
    }

    /**
     * A non-static inner adapter, so getView can call the activity's getSystemService and
     * getString. Entries keep insertion order, which is also their list position and item id.
     */
    private class SettingList extends BaseAdapter {
        private Context context;
        private List<SettingInfo> infoList;     // データ配列

        private SettingList(Context context) {
            super();
            this.context = context;
            infoList = new ArrayList<SettingInfo>();
        }

        public void addSettingInfo(int id, int enable, int upper, int lower, int time) {
            infoList.add( new SettingInfo( id, enable, upper, lower, time) );
        }

        public int getCount() {
            return infoList.size();     // データの個数を返す
        }

        public Object getItem(int position) {
            return infoList.get(position);  // 指定されたpositionに表示するデータを返す
        }

        public long getItemId(int position) {
            return position;   // 指定されたpositionのIDを返す
        }

        /**
         * Reuses the recycled row view when one is passed in and inflates row_alert_single only
         * otherwise. It sets the tick image and the label on every call, so recycled rows never
         * keep another row's data.
         */
        public View getView(int position, View view, ViewGroup parent) {
            View layoutView = null; // 1つのRow(行)に表示するレイアウト
            layoutView = view;
            if (layoutView == null) {
                /** XMLファイルで定義したレイアウトからViewを生成 **/
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutView = inflater.inflate(R.layout.row_alert_single, null);
            }

            SettingInfo info = infoList.get(position);   // 指定されたpositionのSettingInfoを取得

            ImageView checkImage = (ImageView) layoutView.findViewById(R.id.alertCheck);
            if (info.getEnable() == 1) {
                checkImage.setImageResource(R.drawable.check_btn);
            } else {
                checkImage.setImageResource(R.drawable.check_blanc_btn);
            }

            TextView tvName = (TextView) layoutView.findViewById(R.id.alertText);
            String infoName = "";
            // Ids 1 to 5 each pick a label string; any other id leaves the label prefix empty.
            if(info.getId() == 1) {
                infoName = getString(R.string.alert_list_a);
            } else if(info.getId() == 2) {
                infoName = getString(R.string.alert_list_b);
            } else if(info.getId() == 3) {
                infoName = getString(R.string.alert_list_c);
            } else if(info.getId() == 4) {
                infoName = getString(R.string.alert_list_d);
            } else if(info.getId() == 5) {
                infoName = getString(R.string.alert_list_e);
            }
            // Builds the label as prefix, unit 1, upper, unit 2, time, unit 3; for upper 30 and
            // time 10 it reads prefix + unit1 + "30" + unit2 + "10" + unit3.
            infoName = infoName + getString(R.string.alert_list_unit_1) + info.getUpper() + getString(R.string.alert_list_unit_2) + info.getTime() + getString(R.string.alert_list_unit_3);
            tvName.setText(infoName);
            return layoutView;
        }

        public void DeleteAllItem () {
            infoList.clear();   // 配列の内容を全て削除
        }

        /**
         * One preset row; only the enable flag can change after construction, through the tap
         * handler.
         */
        private class SettingInfo {
            private final int id;
            private int enable;
            private final int upper;
            private final int lower;
            private final int time;

            private SettingInfo(int id, int enable, int upper, int lower, int time ) {
                this.id = id;
                this.enable = enable;
                this.upper = upper;
                this.lower = lower;
                this.time = time;
            }

            private int getId() {
                return id;
            }

            private int getEnable() {
                return enable;
            }

            private int getUpper() {
                return upper;
            }

            private int getLower() {
                return lower;
            }

            private int getTime() {
                return time;
            }

            private void setEnable(int flag) {
                this.enable = flag;
            }
        }
    }
}
