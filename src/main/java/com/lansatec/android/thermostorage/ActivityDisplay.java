/*
 * Lists the devices whose addresses are stored in TableHide, naming each from TableDevice, and
 * lets the user tick any number of them. Pressing the header's right button deletes every ticked
 * address from TableHide. It then opens ActivityHome with the "refresh" extra set to "1" and
 * closes this screen. The list state lives in the DeviceList adapter, whose infoList is read
 * directly by the tap handler and by setting(). The screen is kept on while this window shows, and
 * the header and footer views share a touch listener that only tints them while pressed.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityDisplay extends Activity implements View.OnTouchListener{

    private TextView headerTitle, headerLeftText, headerRightText;
    private ImageView footerHome, footerHistory, footerSetting,headerRightImage;
    private LinearLayout headerLeftLayout, headerRightLayout;
    private ListView listView = null;
    private DeviceList deviceList;

    private TableDevice databaseDevice;
    private TableHide databaseHide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    //スクリーンをオンのままにする処理

        ready();
    }

    /**
     * Walks infoList in order and deletes only the ticked entries; unticked addresses stay in
     * TableHide. The intent is built with the application context but started from this activity.
     */
    private void setting() {
        for(int i=0; i<deviceList.infoList.size();i++) {
            if(deviceList.infoList.get(i).getChecked()) {
                databaseHide.deleteWhereAddress(deviceList.infoList.get(i).getAddress());
            }
        }
        Intent intent = new Intent(getApplication(), ActivityHome.class);
        intent.putExtra("refresh", "1");
        startActivity(intent);
        // finish() runs after startActivity so this screen closes once ActivityHome has been
        // launched.
        finish();
    }

    /**
     * Opens both tables, wires the header and footer, then fills the list. The adapter is attached
     * before rows are added, so the closing notifyDataSetChanged() is what makes the added rows
     * appear.
     */
    private void ready() {
        databaseDevice = new TableDevice(this);
        databaseHide = new TableHide(this);
        listView = (ListView) findViewById(R.id.devlist);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerLeftLayout = (LinearLayout) findViewById(R.id.headerLeftLayout);
        headerLeftText = (TextView) findViewById(R.id.headerLeftText);
        headerRightLayout = (LinearLayout) findViewById(R.id.headerRightLayout);
        headerRightText = (TextView) findViewById(R.id.headerRightText);
        headerRightImage = (ImageView) findViewById(R.id.headerRightImage);
        footerHome = (ImageView) findViewById(R.id.footerHome);
        footerHistory = (ImageView) findViewById(R.id.footerHistory);
        footerSetting = (ImageView) findViewById(R.id.footerSetting);
        footerSetting.setImageResource(R.drawable.settei01);

        headerTitle.setText(R.string.display_title);
        headerLeftText.setText(R.string.text_return);
        headerRightText.setText(R.string.text_complete);
        headerRightImage.setVisibility(View.GONE);
        // onTouch returns false, so these views still receive the click listeners set below.
        headerLeftLayout.setOnTouchListener(this);
        headerRightLayout.setOnTouchListener(this);
        footerHome.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);
        footerHistory.setOnTouchListener(this);
        headerLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting();
            }
        });
        footerHome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(ActivityDisplay.this, ActivityHome.class);
                startActivity(intent);
            }
        });
        footerSetting.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            }
        });
        footerHistory.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(ActivityDisplay.this, ActivityHistory.class);
                startActivity(intent);
            }
        });
        deviceList = new DeviceList(this);
        // Each tap flips only that row's tick, so any number of rows can be ticked; with rows A,
        // B, C, tapping A, then C, then A again leaves only C ticked.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                DeviceList.DeviceInfo deviceInfo = deviceList.infoList.get(position);
                deviceInfo.setChecked(!deviceInfo.getChecked());
                deviceList.notifyDataSetChanged();
            }
        });

        deviceList.DeleteAllItem();
        listView.setAdapter(deviceList);
        // Each TableHide row supplies the address in column 0. The name comes from column 1 of the
        // TableDevice row for that address, and every entry starts unticked.
        List<String[]> list = databaseHide.selectAll();
        for(int i = 0; i < list.size(); i++){
            String address = list.get(i)[0];
            String[] deviceInfo = databaseDevice.selectWhereAddress(address);
            String name = deviceInfo[1];
            deviceList.addDeviceInfo(name, address, false);
        }
        deviceList.notifyDataSetChanged();
    }

    /**
     * Tints the touched view dark on ACTION_DOWN and restores the plain colour on ACTION_UP or
     * ACTION_CANCEL; ACTION_MASK strips the pointer index so multi-touch actions still match.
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
     * A non-static inner adapter, so getView can call the activity's getSystemService. Entries
     * keep insertion order, which is also their list position and item id.
     */
    private class DeviceList extends BaseAdapter {
        private Context context;
        private List<DeviceInfo> infoList;     // データ配列

        private DeviceList(Context context) {
            super();
            this.context = context;
            infoList = new ArrayList<DeviceInfo>();
        }

        /**
         * Entries with a null name are dropped, so the list can show fewer rows than TableHide
         * holds.
         */
        public void addDeviceInfo(String name, String address, boolean flag) {
            if(name == null){
                return;
            }
            infoList.add( new DeviceInfo( name, address, flag) );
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
         * Reuses the recycled row view when one is passed in and inflates row_display only
         * otherwise. It sets the name and the tick image on every call, so recycled rows never
         * keep another row's data.
         */
        public View getView(int position, View view, ViewGroup parent) {
            View layoutView = null; // 1つのRow(行)に表示するレイアウト
            layoutView = view;
            if (layoutView == null) {
                /** XMLファイルで定義したレイアウトからViewを生成 **/
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutView = inflater.inflate(R.layout.row_display, null);
            }

            DeviceInfo info = infoList.get(position);   // 指定されたpositionのDeviceInfoを取得

            TextView tvName = (TextView) layoutView.findViewById(R.id.devName);
            tvName.setText(info.getName());

            ImageView checkImage = (ImageView) layoutView.findViewById(R.id.devCheck);
            if(info.getChecked()) {
                checkImage.setImageResource(R.drawable.check_btn);
            } else {
                checkImage.setImageResource(R.drawable.check_blanc_btn);
            }
            return layoutView;
        }

        public void DeleteAllItem () {
            infoList.clear();   // 配列の内容を全て削除
        }

        /**
         * One listed device; name and address are fixed at construction, and checked is the only
         * field the tap handler changes.
         */
        private class DeviceInfo {
            private final String name;
            private final String address;
            private boolean checked;

            private DeviceInfo(String name, String address,  boolean checked ) {
                this.name = name;
                this.address = address;
                this.checked = checked;
            }

            private String getName() {
                return name;
            }

            private String getAddress() {
                return address;
            }

            private boolean getChecked() {
                return checked;
            }

            private void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}
