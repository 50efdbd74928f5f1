/*
 * Shows the settings menu either for one device or for all devices, chosen by whether the
 * "deviceAddress" extra is empty. ready() resolves the mode and, for one device, its name and
 * locked flag. It then fills the SettingList adapter with menu entries that depend on the phase
 * string resource and on the mode. A tap looks up the entry's code and opens the matching screen
 * or shows a confirmation dialog. Hiding a device and the full reset both end by restarting the
 * home screen with a "refresh" extra. isLocked is shared between the click handler and the
 * adapter's row styling.
 */
package com.lansatec.android.thermostorage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivitySetting extends Activity implements View.OnTouchListener {
    private TableHide databaseHide;
    private TableDevice databaseDevice;

    /**
     * True only when column 9 of the device row parses to 1, and it stays false in all-devices
     * mode. It gates opening the password screen and sets every row's colour and arrow.
     */
    private boolean isLocked = false;

    private String address;
    private String name;
    /**
     * Holds one of the two setting_mode string resources. Wherever behaviour splits, the code
     * compares against those resources, not against literals.
     */
    private String mode;

    private LinearLayout headerLeft;
    private TextView headerLeftText;
    private LinearLayout headerRight;
    private TextView headerTitle;
    private LinearLayout deviceNameLayout;
    private TextView deviceName;
    private ImageView footerHome;
    private ImageView footerHistory;
    private ImageView footerSetting;

    private ListView listView = null;
    private SettingList settingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ready();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * activity_setting layout.
     */
    private void ready() {
        databaseDevice = new TableDevice(this);
        databaseHide = new TableHide(this);

        Bundle extras = getIntent().getExtras();
        address = (String) extras.get("deviceAddress");
        // An empty address selects the all-devices view. Any other value must match a row in the
        // device table, or the screen closes.
        if (!address.equals("")) {
            mode = getString(R.string.setting_mode_single);
            String[] param = databaseDevice.selectWhereAddress(address);
            if (param != null) {
                name = param[1];

                // Integer.valueOf returns a boxed Integer, which is unboxed for the == comparison
                // with 1; a non-numeric column would throw NumberFormatException.
                isLocked = Integer.valueOf(param[9]) == 1;
            } else {
                finish();
            }
        } else {
            mode = getString(R.string.setting_mode_all);
        }

        // The footer include is made invisible but still takes up its space in the layout.
        LinearLayout includeFooter = (LinearLayout) findViewById(R.id.includeFooter);
        includeFooter.setVisibility(View.INVISIBLE);

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerLeft = (LinearLayout) findViewById(R.id.headerLeftLayout);
        headerLeftText = (TextView) findViewById(R.id.headerLeftText);
        headerRight = (LinearLayout) findViewById(R.id.headerRightLayout);
        deviceNameLayout = (LinearLayout) findViewById(R.id.deviceNameLayout);
        deviceName = (TextView) findViewById(R.id.divName);
        footerHome = (ImageView) findViewById(R.id.footerHome);
        footerHistory = (ImageView) findViewById(R.id.footerHistory);
        footerSetting = (ImageView) findViewById(R.id.footerSetting);

        // The device name row is shown only in single-device mode; in all-devices mode it is
        // removed and the all-devices title is used.
        if (mode.equals(getString(R.string.setting_mode_single))) {
            headerTitle.setText(R.string.setting_title_single);
            deviceNameLayout.setVisibility(View.VISIBLE);
            deviceName.setText(name);
        } else if (mode.equals(getString(R.string.setting_mode_all))) {
            headerTitle.setText(R.string.setting_title_all);
            deviceNameLayout.setVisibility(View.GONE);
        }
        headerLeftText.setText(R.string.text_return);
        headerLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This screen has no right header action.
        headerRight.setVisibility(View.GONE);

        headerLeft.setOnTouchListener(this);
        footerHome.setOnTouchListener(this);
        footerHistory.setOnTouchListener(this);
        footerSetting.setOnTouchListener(this);

        footerSetting.setImageResource(R.drawable.support01);
        // The home and history tabs start in the disabled tab colour, and onTouch restores that
        // colour rather than transparent after a press.
        footerHome.setBackgroundColor(getResources().getColor(R.color.tabDisable));
        footerHistory.setBackgroundColor(getResources().getColor(R.color.tabDisable));

        listView = findViewById(R.id.devlist);
        settingList = new SettingList(this);
        // Dispatch goes by the row's code string rather than its position, so the list order set
        // below can vary by phase and mode without changing this handler.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes infoList directly, which matches the adapter because getItem
                // reads the same list.
                String code = settingList.infoList.get(position).getCode();
                if (code.equals(getString(R.string.setting_code_password))) {
                    // When the device is not locked, a tap on the password row does nothing.
                    if (isLocked) {
                        Intent intent = new Intent(ActivitySetting.this, ActivityPassword.class);
                        intent.putExtra("deviceAddress", address);
                        startActivity(intent);
                    }
                } else if (code.equals(getString(R.string.setting_code_alert))) {
                    // Single mode passes the address so the single-device screen edits that
                    // device; all mode opens the global screen without extras.
                    if (mode.equals(getString(R.string.setting_mode_single))) {
                        Intent intent = new Intent(ActivitySetting.this, ActivityAlertSingle.class);
                        intent.putExtra("deviceAddress", address);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ActivitySetting.this, ActivityAlertAll.class);
                        startActivity(intent);
                    }
                } else if (code.equals(getString(R.string.setting_code_transfer))) {
                    // Same single/all split as for alerts.
                    if (mode.equals(getString(R.string.setting_mode_single))) {
                        Intent intent = new Intent(ActivitySetting.this, ActivityTransferSingle.class);
                        intent.putExtra("deviceAddress", address);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ActivitySetting.this, ActivityTransferAll.class);
                        startActivity(intent);
                    }
                } else if (code.equals(getString(R.string.setting_code_hide))) {
                    // A hide row for this address means the device is already hidden, so only an
                    // informational dialog is shown; otherwise the user must confirm.
                    String param[] = databaseHide.selectWhereAddress(address);
                    if (param == null) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySetting.this);
                        alertDialog.setTitle(getString(R.string.setting_text_hide));
                        alertDialog.setMessage(getString(R.string.setting_hide_confirm));
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(getString(R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Marks the address hidden with the value "1", then
                                        // returns to home with refresh set so the home list is
                                        // rebuilt. finish() removes this screen from the back
                                        // stack.
                                        String param[] = {address, "1"};
                                        databaseHide.updateWhereAddress(param);
                                        //一度Homeに戻す⇒強制更新をかけるため
                                        Intent intent = new Intent(getApplication(), ActivityHome.class);
                                        intent.putExtra("refresh", "1");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        alertDialog.setNegativeButton(getString(R.string.text_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialog.show();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySetting.this);
                        alertDialog.setTitle(getString(R.string.setting_text_hide));
                        alertDialog.setMessage(getString(R.string.setting_hide_confirmed));
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton(getString(R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialog.show();
                    }

                } else if (code.equals(getString(R.string.setting_code_display))) {
                    Intent intent = new Intent(ActivitySetting.this, ActivityDisplay.class);
                    startActivity(intent);
                } else if (code.equals(getString(R.string.setting_code_support))) {
                    Intent intent = new Intent(ActivitySetting.this, ActivitySupport.class);
                    // Support receives both address and name; in all-devices mode the address is
                    // empty and name was never assigned.
                    intent.putExtra("deviceAddress", address);
                    intent.putExtra("deviceName", name);
                    startActivity(intent);
                } else if (code.equals(getString(R.string.setting_code_refresh))) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySetting.this);
                    alertDialog.setTitle(getString(R.string.setting_text_refresh));
                    alertDialog.setMessage(getString(R.string.setting_refresh_confirm));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(getString(R.string.text_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    //preference初期化
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivitySetting.this).edit();
                                    // The clear and the first commit wipe every default
                                    // preference. The same editor is then reused to write initFlg
                                    // "1" in a second commit, so afterwards that is the only key
                                    // left.
                                    editor.clear().commit();
                                    editor.putString("initFlg", "1");
                                    editor.commit();
                                    //ファイル削除
                                    String[] fileList = fileList();
                                    for (String filename : fileList) {
                                        deleteFile(filename);
                                    }
                                    //テーブル初期化
                                    TableAlert databaseAlert = new TableAlert(ActivitySetting.this);
                                    TableAlertSingle databaseAlertSingle = new TableAlertSingle(ActivitySetting.this);
                                    TableDevice databaseDevice = new TableDevice(ActivitySetting.this);
                                    TableHide databaseHide = new TableHide(ActivitySetting.this);
                                    TableHistory databaseHistory = new TableHistory(ActivitySetting.this);
                                    TablePassword databasePassword = new TablePassword(ActivitySetting.this);
                                    TableTransfer databaseTransfer = new TableTransfer(ActivitySetting.this);

                                    databaseAlert.dropTable();
                                    databaseAlertSingle.dropTable();
                                    databaseDevice.dropTable();
                                    databaseHide.dropTable();
                                    databaseHistory.dropTable();
                                    databasePassword.dropTable();
                                    databaseTransfer.dropTable();

                                    //一度Homeに戻す⇒強制更新をかけるため
                                    Intent intent = new Intent(getApplication(), ActivityHome.class);
                                    intent.putExtra("refresh", "1");
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    alertDialog.setNegativeButton(getString(R.string.text_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alertDialog.show();

                }
            }
        });
        // The adapter was just created, so it is empty here. Entries are added after it is
        // attached, and notifyDataSetChanged below makes the ListView draw them.
        settingList.DeleteAllItem();
        listView.setAdapter(settingList);

        // With phase "1" the menu is reduced: single mode shows only password, and all mode shows
        // only support. Otherwise single mode shows password, alert, transfer and hide (four
        // rows), and all mode shows alert, transfer, display, support and refresh (five rows).
        if (getString(R.string.phase).equals("1")) {
            if (mode.equals(getString(R.string.setting_mode_single))) {
                settingList.addSettingInfo(getString(R.string.setting_code_password), getString(R.string.setting_text_password), R.drawable.password);
            }
            if (mode.equals(getString(R.string.setting_mode_all))) {
                settingList.addSettingInfo(getString(R.string.setting_code_support), getString(R.string.setting_text_support), R.drawable.hatena);
            }

        } else {
            if (mode.equals(getString(R.string.setting_mode_single))) {
                settingList.addSettingInfo(getString(R.string.setting_code_password), getString(R.string.setting_text_password), R.drawable.password);
            }
            settingList.addSettingInfo(getString(R.string.setting_code_alert), getString(R.string.setting_text_alert), R.drawable.alert_tri);
            settingList.addSettingInfo(getString(R.string.setting_code_transfer), getString(R.string.setting_text_transfer), R.drawable.sendbox);

            if (mode.equals(getString(R.string.setting_mode_single))) {
                settingList.addSettingInfo(getString(R.string.setting_code_hide), getString(R.string.setting_text_hide), R.drawable.blind);
            }
            if (mode.equals(getString(R.string.setting_mode_all))) {
                settingList.addSettingInfo(getString(R.string.setting_code_display), getString(R.string.setting_text_display), R.drawable.eye);
                settingList.addSettingInfo(getString(R.string.setting_code_support), getString(R.string.setting_text_support), R.drawable.hatena);
                settingList.addSettingInfo(getString(R.string.setting_code_refresh), getString(R.string.setting_text_refresh), R.drawable.refresh);
            }
        }

        // Makes the ListView query getCount and getView again now that entries exist.
        settingList.notifyDataSetChanged();

        footerHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySetting.this, ActivityHome.class);
                startActivity(intent);
            }
        });
        footerHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySetting.this, ActivityHistory.class);
                startActivity(intent);
            }
        });
        footerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //何もしない
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Resources resources = getResources();

        int action = motionEvent.getAction();
        // Same press shading as on the other screens, except that home and history return to
        // tabDisable so they keep their disabled look after being touched.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(resources.getColor(R.color.alphaBlack));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(resources.getColor(view == footerHome || view == footerHistory ? R.color.tabDisable : R.color.alpha));
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setBackgroundColor(resources.getColor(view == footerHome || view == footerHistory ? R.color.tabDisable : R.color.alpha));
                break;
        }

        // Returning false leaves the event to the click listeners.
        return false;
    }

    /**
     * Adapter over an in-memory list of menu entries kept in insertion order. The outer activity
     * reads infoList directly to map a tapped position back to its code.
     */
    private class SettingList extends BaseAdapter {
        private Context context;
        private List<SettingInfo> infoList;

        /**
         * Immutable menu entry holding the code used for dispatch, the label string and a drawable
         * resource id.
         */
        private class SettingInfo {
            private final String code;
            private final String text;
            private final int icon;

            private SettingInfo(String code, String text, int icon) {
                this.code = code;
                this.text = text;
                this.icon = icon;
            }

            private String getCode() {
                return this.code;
            }

            private String getText() {
                return this.text;
            }

            private int getIcon() {
                return this.icon;
            }
        }

        private SettingList(Context context) {
            this.context = context;
            this.infoList = new ArrayList<>();
        }

        /**
         * Appends without checking for duplicate codes, so the same code added twice would give
         * two rows that dispatch identically.
         */
        public void addSettingInfo(String code, String text, int icon) {
            infoList.add(new SettingInfo(code, text, icon));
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
            // Ids are simply positions, which stays consistent because entries are only appended
            // or cleared.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the row layout is inflated only when the ListView has no view to
            // reuse. Icon, text, colour and arrow are all set below, so nothing carries over from
            // the previous row.
            if (convertView == null) {
                LayoutInflater layoutInflater;
                layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.row_setting, null);
            }

            SettingInfo listItem = infoList.get(position);

            ImageView settingIcon = convertView.findViewById(R.id.settingIcon);
            settingIcon.setImageResource(listItem.getIcon());

            TextView settingText = convertView.findViewById(R.id.settingText);
            settingText.setText(listItem.getText());

            ImageView iconGo = convertView.findViewById(R.id.iconGo);

            // Rows use the enabled colour and show the arrow only when the device is locked; in
            // all-devices mode isLocked is false, so every row is drawn in the disabled colour.
            if (isLocked) {
                settingText.setTextColor(getResources().getColor(R.color.menuEnabled));
                iconGo.setVisibility(View.VISIBLE);
            } else {
                settingText.setTextColor(getResources().getColor(R.color.menuDisabled));
                iconGo.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Empties the entries; notifyDataSetChanged must follow for the ListView to show the
         * change.
         */
        public void DeleteAllItem() {
            this.infoList.clear();
        }
    }
}
