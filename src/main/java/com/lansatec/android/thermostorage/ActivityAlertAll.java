/*
 * Shows every stored alert setting as a list row and opens an edit screen for the row the user
 * taps. onCreate wires the header, footer and list once through ready. onResume reloads all rows
 * from TableAlert each time the screen returns, so edits made on the detail screen appear on
 * return. The inner adapter keeps a list of SettingInfo rows that onResume fills and getView
 * renders, and a row tap sends that row's id as the string extra "alertId". The header and footer
 * views share one touch handler that only shades them while they are pressed.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityAlertAll extends Activity implements View.OnTouchListener {

    private ListView listView = null;
	/**
	 * Created once in ready and refilled on every onResume; the item click listener reads its
	 * infoList by position.
	 */
	private SettingList settingList;
	private TableAlert databaseAlert;

    private TextView headerTitle;
    private ImageView headerTitleImage;
    private LinearLayout headerLeft;
    private TextView headerLeftText;
    private LinearLayout headerRight;
    private ImageView footerHome;
    private ImageView footerHistory;
    private ImageView footerSetting;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_all);
		ready(); 
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Each element is one row as strings in the column order noted below; onCreate has already
        // run, so databaseAlert and settingList exist here.
        List<String[]> list = this.databaseAlert.selectAll();

        // Clearing first keeps rows from piling up, since onResume runs on every return to this
        // screen, not only once.
        this.settingList.DeleteAllItem();
        this.listView.setAdapter(this.settingList);


        // Columns: id, enable, upper, lower, time
        for (int i=0; i<list.size(); i++) {
            String id = list.get(i)[0];
            String enable = list.get(i)[1];
            String upper = list.get(i)[2];
            String lower = list.get(i)[3];
            String time = list.get(i)[4];

            // Every column is parsed with Integer.valueOf, so a blank or non-numeric value throws
            // NumberFormatException. Only id, upper and time are read back later; enable and lower
            // are stored but never shown.
            this.settingList.addSettingInfo(Integer.valueOf(id), Integer.valueOf(enable), Integer.valueOf(upper), Integer.valueOf(lower), Integer.valueOf(time));
        }
    }

	private void ready() {

        this.databaseAlert = new TableAlert(this);

        this.headerTitle = findViewById(R.id.headerTitle);
        this.headerTitleImage = findViewById(R.id.headerTitleImage);
        this.headerLeft = findViewById(R.id.headerLeftLayout);
        this.headerLeftText = findViewById(R.id.headerLeftText);
        this.headerRight = findViewById(R.id.headerRightLayout);

        this.footerHome = findViewById(R.id.footerHome);
        this.footerHistory = findViewById(R.id.footerHistory);
        this.footerSetting = findViewById(R.id.footerSetting);
        // Marks the settings tab as the current one in the footer.
        this.footerSetting.setImageResource(R.drawable.settei01);

        this.headerTitle.setText(R.string.alert_title);
        this.headerTitleImage.setVisibility(View.VISIBLE);
        this.headerTitleImage.setImageResource(R.drawable.h_alert);
        this.headerLeftText.setText(R.string.text_return);
        // The return button only closes this screen, going back to whatever started it.
        this.headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The list screen has no right-hand header action.
        this.headerRight.setVisibility(View.GONE);

        // These touch listeners only shade the pressed view; the click listeners set in this
        // method do the actual work.
        this.headerLeft.setOnTouchListener(this);
        this.footerHome.setOnTouchListener(this);
        this.footerHistory.setOnTouchListener(this);
        this.footerSetting.setOnTouchListener(this);

		this.listView = (ListView) findViewById(R.id.devlist);		
		this.settingList = new SettingList(this);
				
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // pos indexes infoList directly, which matches the rows because getCount and
                // getItem read the same list. For example, a row whose id is 3 sends "3".
                SettingList.SettingInfo info = settingList.infoList.get(pos);

				Intent intent = new Intent(ActivityAlertAll.this, ActivityAlertAllDetail.class);
				intent.putExtra("alertId", String.valueOf(info.getId()));
                startActivity(intent);
			}
		});
		
		this.footerHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ActivityAlertAll.this, ActivityHome.class);
                startActivity(intent);
            }
        });
		this.footerHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ActivityAlertAll.this, ActivityHistory.class);
                startActivity(intent);
            }
        });
		// Empty handler: tapping the settings tab leaves the user on this screen.
		this.footerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Resources r = this.getResources();

		// Masking with ACTION_MASK drops the pointer index bits, so multi-touch events still match
		// the plain action constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
        	view.setBackgroundColor(r.getColor(R.color.alphaBlack));
            break;
        case MotionEvent.ACTION_UP:
            view.setBackgroundColor(r.getColor(R.color.alpha));
            break;
        case MotionEvent.ACTION_CANCEL:
            view.setBackgroundColor(r.getColor(R.color.alpha));
            break;
		}
		
		// Returning false leaves the event unconsumed, so the view's click listener still fires
		// after the shading.
		return false;
	}

    /**
     * Adapter over an in-memory list with no link to the database; to change what is shown, a
     * caller must clear the list and add the rows again.
     */
    private class SettingList extends BaseAdapter {

        private Context context = null;
        private List<SettingInfo> infoList;

        private SettingList(Context con) {
            this.context = con;
            this.infoList = new ArrayList<SettingInfo>();
        }

        public void addSettingInfo(int id, int enable, int upper, int lower, int time) {
            this.infoList.add(new SettingInfo(id, enable, upper, lower, time));
        }

        @Override
        public int getCount() {
            return this.infoList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so the long id passed to onItemClick equals
            // pos.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the list has no recycled view to reuse; a reused view
            // keeps its layout and only gets new text below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_alert_all, null);
            }
            SettingInfo item = this.infoList.get(position);

            TextView alertText = (TextView) convertView.findViewById(R.id.alertText);

            // Ids 1 to 5 pick a label; any other id yields an empty label, and the row then shows
            // only the units and numbers.
            String alertTextWord = item.getId() == 1 ? getString(R.string.alert_list_a) :
                                   item.getId() == 2 ? getString(R.string.alert_list_b) :
                                   item.getId() == 3 ? getString(R.string.alert_list_c) :
                                   item.getId() == 4 ? getString(R.string.alert_list_d) :
                                   item.getId() == 5 ? getString(R.string.alert_list_e) : "";

            // Example: id 2, upper 30 and time 60 give label b, unit 1, "30", unit 2, "60" and
            // unit 3, joined with no added spaces. The lower limit is never displayed.
            alertText.setText(alertTextWord + getString(R.string.alert_list_unit_1) + item.getUpper() + getString(R.string.alert_list_unit_2) + item.getTime() + getString(R.string.alert_list_unit_3));

            return convertView;

        }

        public void DeleteAllItem() {
            this.infoList.clear();
        }

        /**
         * Holds one row's values; enable and lower are kept but have no getter here.
         */
        private class SettingInfo {
            private final int id;
            private int enable;
            private final int upper;
            private final int lower;
            private final int time;

            private SettingInfo(int id, int enable, int upper, int lower, int time) {
                this.id = id;
                this.enable = enable;
                this.upper = upper;
                this.lower = lower;
                this.time = time;
            }

            private int getId() {
                return this.id;
            }

            private int getUpper() {
                return this.upper;
            }

            private int getTime() {
                return this.time;
            }
        }
    }

}
