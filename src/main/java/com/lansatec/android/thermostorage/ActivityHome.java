/*
 * Home screen that finds nearby Bluetooth LE thermometers, records them in the device table, and
 * lists them with their latest history status, a status filter and per-status counts. Discovery
 * runs in cycles: scanLeDevice schedules a 5-second scan every 10 seconds. Each accepted
 * advertisement fills the address-keyed name, serial and lock maps before saveDevice appends the
 * device to deviceListAll. A separate 3-second timer posts to the main thread, where setFilter
 * rebuilds the adapter from deviceListAll plus history-only success and failure entries and
 * recounts arrStatus. The mode field switches between browsing, where a row opens ActivitySingle,
 * and selection, where checked rows are stored in the device table and connect hands them to
 * ServiceThermo.
 */
package com.lansatec.android.thermostorage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////
// ホーム画面
//////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////
public class ActivityHome extends Activity implements OnTouchListener {
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    // 定数
	private final static int requestEnableBluetooth = 1;
    private final static int DlgCallBack_Confirm_Del_No = 0;
    private final static int DlgCallBack_Confirm_Del_Yes = 1;
	
	// 表示モード
	private int mode = 1;	// 1:通常モード 2:選択モード
	/**
	 * One list row. It is built either from a scanned BluetoothDevice, taking name, serial and
	 * lock state from the activity's address-keyed maps, or from a device-table row plus a history
	 * row with no BluetoothDevice. The checked flag is also written to the device table so that it
	 * outlives the periodic list rebuilds.
	 */
	public class DeviceInfo
	{
        private String name;
        private String address;
        private String serial;
        /**
         * Lock state shown by the row icon. Locked and UnLocked both count as locked for isLocked,
         * which is sent to ActivitySingle.
         */
        private securityState state;
        /**
         * Null for entries built from database rows, so GetBlueToothDevice and connect can get
         * null from history-only rows.
         */
        private final BluetoothDevice bltDevice;
        private boolean checked;
        /**
         * Latest history status code: "1" success, "2" failure, "3" warning, "4" in progress, or
         * "" when there is no history row.
         */
        private String status;
        private double progress;

        /**
         * The name, serial and state lookups only find values after the scan callback has put them
         * into the maps, which is why the callback fills the maps before calling saveDevice. A new
         * instance is made each time the list is rebuilt, so these reads and the history query
         * repeat every three seconds for each shown device.
         */
        public DeviceInfo(BluetoothDevice device, boolean _chk)
		{
            name = nameMap.get(device.getAddress());
            address = device.getAddress();
            serial = serialMap.get(device.getAddress());
            state = lockedMap.get(device.getAddress());
            bltDevice = device;
            checked = _chk;
            status = "";
            progress = 0;
            // The history query receives lastClearUnixTime. Column 3 is read as the status code
            // and column 8 as the download percentage.
            String[] history = ActivityHome.this.databaseHistory.selectWhereAddressLimitOne(address, lastClearUnixTime);
            if (history != null) {
                status = history[3];
                try {
                    // Example: "37.5" gives 37.5, and a non-numeric string falls back to 0. A null
                    // column makes Double.valueOf throw NullPointerException, which this catch
                    // does not cover.
                    progress = Double.valueOf(history[8]);
                } catch (NumberFormatException e) {
                    progress = 0;
                }
            }
            // Runs on every construction, not only on first discovery, because setFilter builds a
            // fresh DeviceInfo for each listed device on every refresh.
            appDevice.addDevice(device);
        }

		
		/**
		 * Builds an entry from a device row and a history row with no BluetoothDevice behind it. A
		 * null device row leaves name and serial null, and the address is then the history row's.
		 */
		public DeviceInfo(String[] _dv, String[] _his)
		{
            bltDevice = null;
            progress = 0;
            if (_dv != null) {
                name = _dv[1];
                address = _dv[0];
                serial = _dv[2];
                try {
                    // Column 9 holds the security flag written from the scan record. The value 1
                    // means the device uses a lock, and a stored registration code turns Locked
                    // into UnLocked. A non-numeric value is treated as no lock.
                    if (Integer.valueOf(_dv[9]) == 1) {
                        state = hasRegistrationCode(address) ? securityState.UnLocked : securityState.Locked;
                    } else {
                        state = securityState.NotLocked;
                    }
                } catch (NumberFormatException e) {
                    state = securityState.NotLocked;
                }
                checked = false;
                // Column 10 is the checked flag. Only the exact string "1" counts as checked,
                // matching what setChecked writes.
                if (_dv[10] != null) {
                    checked = _dv[10].equals("1") ? true : false;
                }
            }
            if (_his != null) {
                status = _his[3];
                if (_dv == null) address = _his[0];
            }
        }
		
		public void setName(String Name)
		{
			name = Name;
		}
		
		public void setAddress(String Address)
		{
			address = Address;
		}
		
		public void setSerial(String Serial)
		{
			serial = Serial;
		}
		
		public void setStatus(String Status)
		{
			status = Status;
		}
		
		private String getName()
		{
			return name;
		}
		
		private String getAddress()
		{
			return address;
		}
		
		private String getSerial()
		{
			return serial;
		}
		
		private String getStatus()
		{
			return status;
		}

        public securityState getState()
		{
			return state;
		} 		
		
		public boolean isLocked()
		{
            return state == securityState.Locked || state == securityState.UnLocked;
        }
		
		private BluetoothDevice getBluetoothDevice()
		{
			return bltDevice;
		}

        private boolean getChecked()
        {
            return checked;
        }

        /**
         * The flag is stored as "1" when checked and as null when cleared.
         * addDeviceInfo(BluetoothDevice) reads it back on each 3-second rebuild, so without this
         * write the selection would revert at the next refresh.
         */
        private void setChecked(boolean checked)
        {
            this.checked = checked;
            String chk = checked ? "1" : null;
            String[] dv = {address, chk};
            databaseDevice.updateCheckedWhereAddress(dv);
        }

        public double getProgress()
        {
            return progress;
        }

        public void setProgress(double progress)
        {
            this.progress = progress;
        }
    }
	
	// デバイス一覧表示用のリスト
	private class DeviceList extends BaseAdapter
	{
		/**
		 * Adapter backing the list view. infoList is also read and walked directly by the
		 * activity's connect, allSelectCheck, anyDeviceSelected and item-click handler.
		 */
		private Context context;
        private List<DeviceInfo> infoList;

		private DeviceList(Context context1)
		{
			context = context1;
			infoList = new ArrayList<DeviceInfo>();
		}
		
		/**
		 * Reads element 0 of the checked-column lookup for the address and treats only "1" as
		 * checked, then appends a freshly built DeviceInfo.
		 */
		public void addDeviceInfo(BluetoothDevice device)
		{
            String checkedStr = ActivityHome.this.databaseDevice.selectCheckedWhereAddress(device.getAddress())[0];
            boolean checked = (checkedStr != null && checkedStr.equals("1"));
            infoList.add(new DeviceInfo(device, checked));
        }

        public void addDeviceInfo(DeviceInfo info)
        {
            infoList.add(info);
        }

        /**
         * The parameter shadows the field. Each element of the given list is appended to this
         * adapter's own infoList, and the given list itself is not kept.
         */
        public void addAllDeviceInfo(List<DeviceInfo> infoList) {
            for (DeviceInfo info : infoList) {
                addDeviceInfo(info);
            }
        }

        /**
         * DeviceInfo does not override equals, so removal matches by identity. This works because
         * setFilter passes the same instance that it added from the history-only lists.
         */
        public void removeDeviceInfo(DeviceInfo info)
        {
            infoList.remove(info);
        }

        @Override
		public int getCount()
		{
			return infoList.size();
		}
	
		@Override
		public Object getItem(int position)
		{
			return infoList.get(position);
		}
	
		@Override
		public long getItemId(int position)
		{
			// The row id is simply the position, so ids change whenever the list is rebuilt.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled row views are reused as they are. Every widget is therefore set again
			// below, including visibilities, so that no state leaks from the previous row.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with a null parent means the row's root layout parameters from the XML
				// are not applied against the list.
				convertView = inflater.inflate(R.layout.row, null);
			}
			
			DeviceInfo info = infoList.get(position);
			
			String name = info.getName();
			// A history-only entry with no device row has no name.
			if (name != null) name = name.trim();
			String serial = info.getSerial();
			String status = info.getStatus();
            // The cast truncates: a progress of 42.9 is shown as 42 on the bar.
            int progress = (int) info.getProgress();

			TextView devName = (TextView)convertView.findViewById(R.id.devName);
			TextView serialNo = (TextView)convertView.findViewById(R.id.serialNo);
			ImageView devicon = (ImageView)convertView.findViewById(R.id.devicon);
			ImageView devcheck = (ImageView)convertView.findViewById(R.id.devcheck);
			ImageView iconGo = (ImageView)convertView.findViewById(R.id.iconGo);
			ImageView iconLock = (ImageView)convertView.findViewById(R.id.iconLock);
			ProgressBar downloadProgress = (ProgressBar)convertView.findViewById(R.id.downloadProgress);
			
			devName.setText(name);					// デバイス名をセット
			serialNo.setText(serial);				// シリアル番号をセット

					iconGo.setImageDrawable(drawableGo);
			
			if(info.getChecked()) {	// チェックされている
				devcheck.setImageDrawable(drawableCheckOn);
			}else{						// チェックされていない
				devcheck.setImageDrawable(drawableCheckOff);
			}
            // NotLocked hides the icon but keeps its space with INVISIBLE. Locked shows the closed
            // lock, and any other state, including a null one, shows the open lock.
            if (info.getState() == securityState.NotLocked) {
                iconLock.setImageDrawable(drawableLock);
                iconLock.setVisibility(View.INVISIBLE);
            } else if (info.getState() == securityState.Locked) {
                iconLock.setImageDrawable(drawableLock);
                iconLock.setVisibility(View.VISIBLE);
            } else {
                iconLock.setImageDrawable(drawableUnLocked);
                iconLock.setVisibility(View.VISIBLE);
            }

			// Browsing mode shows the go arrow and selection mode shows the checkbox. ChangeMode
			// applies the same rule to rows that are already on screen.
			if(mode == 1) {
				devcheck.setVisibility(View.GONE);
				iconGo.setVisibility(View.VISIBLE);
			}else if(mode == 2){
				devcheck.setVisibility(View.VISIBLE);
				iconGo.setVisibility(View.GONE);
			}

			// Status codes map to icons. Any value outside "1" to "4", including "", shows the
			// blank icon.
			if(status.equals("1")) {		// 動作成功
				devicon.setImageDrawable(drawableSuccess);
			}else if(status.equals("2")){	// 動作失敗
				devicon.setImageDrawable(drawableError);
			}else if(status.equals("3")){	// 警告
				devicon.setImageDrawable(drawableAlert);
			}else if(status.equals("4")){	// 動作中
				devicon.setImageDrawable(drawableAct);
			}else{						// 動作なし
				devicon.setImageDrawable(drawableBlank);
			}
						
			// The progress bar is visible only while the status is "4", so a finished or failed
			// download hides it even if a progress value remains.
			if(status.equals("4")) {	// 動作中
                downloadProgress.setProgress(progress);
				downloadProgress.setVisibility(View.VISIBLE);
			}else{						// 動作中以外はプログレスバーを隠す
				downloadProgress.setVisibility(View.GONE);
			}

			
			return convertView;
		}

		//Bluetoothデバイスの取得
		public BluetoothDevice GetBlueToothDevice(int position)
		{
            return infoList.get(position).getBluetoothDevice();
        }
		
		//デバイス一覧のクリア
		public void DeleteAllItem()
		{
			infoList.clear();
		}

		//モードの切り替え
		public void ChangeMode(){
 			// Only the child views currently attached to the list are updated. Rows scrolled into
 			// view later get the same visibilities from getView, which checks mode on each bind.
 			for(int i=0; i< listView.getChildCount(); i++){
				ImageView multi_select = (ImageView)listView.getChildAt(i).findViewById(R.id.devcheck);
				ImageView iconGO = (ImageView)listView.getChildAt(i).findViewById(R.id.iconGo);
				if(mode == 1) {
					multi_select.setVisibility(View.GONE);
					iconGO.setVisibility(View.VISIBLE);
				}else if(mode == 2){
					multi_select.setVisibility(View.VISIBLE);					
					iconGO.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * One-shot timer that ends the current 5-second scan window. Sb_ScanBle replaces it on every
	 * scan cycle.
	 */
	private Timer mScanStop;
	
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothAdapter.LeScanCallback scanCallback;
	
	private ListView listView = null;
	private DeviceList deviceList;
	private String filter = "";	// 表示フィルタ 空白、1、2、3、4
	/**
	 * Counters: index 0 counts all scanned devices, and indexes 1 to 4 count devices by status
	 * code. setFilter(…, true) adds the history-only success and failure entries to indexes 1 and
	 * 2.
	 */
	private Integer[] arrStatus = new Integer[5];
	
	private SwipeRefreshLayout swipeRefreshLayout;
	private TableDevice databaseDevice;
	private TableHistory databaseHistory;
	private TableHide databaseHide;
	private TablePassword databasePassword;
	private DataDevice appDevice;
	
	private List<BluetoothDevice> deviceListAll = new ArrayList<>();			// 検索した全てのBluetoothデバイスただしデータベースに登録済みのデバイスも含む
	private List<BluetoothDevice> deviceList1 = new ArrayList<>();				// 動作成功したBluetoothデバイス
	private List<BluetoothDevice> deviceList2 = new ArrayList<>();				// 動作失敗したBluetoothデバイス
	private List<BluetoothDevice> deviceList3 = new ArrayList<>();				// 警告のBluetoothデバイス
	private List<BluetoothDevice> deviceList4 = new ArrayList<>();				// 進行中のBluetoothデバイス
	/**
	 * These three maps are keyed by Bluetooth address and filled in the scan callback. The
	 * DeviceInfo(BluetoothDevice, …) constructor reads them.
	 */
	private Map<String, String> serialMap = new HashMap<>();
	private Map<String, String> nameMap = new HashMap<>();
    private Map<String, securityState> lockedMap = new HashMap<>();

    // ロゴ切替
	private Drawable drawableBlank;			// 動作なし
	private Drawable drawableSuccess;		// 動作成功
	private Drawable drawableError;			// 動作失敗
	private Drawable drawableAlert;			// 警告
	private Drawable drawableAct;			// 動作中
	private Drawable drawableCheckOn;		// チェックあり
	private Drawable drawableCheckOff;		// チェックなし
	private Drawable drawableGo;			// Go
	private Drawable drawableLock;			// 鍵
    private Drawable drawableUnLocked;      // 開いた鍵
	
	// ヘッダー、フッター
	private TextView headerTitle;
	private LinearLayout headerLeftLayout;
	private TextView headerLeftText;
	private ImageView headerLeftImage;
	private LinearLayout headerRightLayout;
	private TextView headerRightText;
	private ImageView headerRightImage;
	
	private ImageView footerHome;
	private ImageView footerHistory;
	private ImageView footerSetting;
	private ImageView footerAutoThermo;
	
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

	// 変数
	private String newAddress = "";
	private String newStart = "";
	private String newEnd = "";
	private String newStatus = "";
	
	/**
	 * True from scanLeDevice(true) in browsing mode until scanLeDevice(false). While it is true,
	 * further enable calls leave the running scan timer in place.
	 */
	private boolean scanning = false;
	/**
	 * Repeating timer that starts a scan window every 10 seconds.
	 */
	private Timer mTimer;

	private CheckTrSeries checkTrSeries = new CheckTrSeries();
	/**
	 * Unix time in seconds, loaded from AppSettings and reset by the "new" header button. It is
	 * passed to every history query in this screen.
	 */
	private long lastClearUnixTime = 0;
	
	// タイマー
	private Handler handler;
	/**
	 * The 3-second refresh timer. startHandler creates it in onResume and stopHandler cancels it
	 * in onPause and onDestroy.
	 */
	private Timer timer;

	// 履歴のみの成功、失敗デバイス
    private List<DeviceInfo> historyOnlySuccessDevices = new ArrayList<>();
    private List<DeviceInfo> historyOnlyFailureDevices = new ArrayList<>();
	
	/**
	 * Cleared after the user denies the location permission, so that later onResume calls do not
	 * request it again.
	 */
	private boolean needsShowGpsDialog = true;

    /**
     * NotLocked: the device does not use a lock. Locked: it does, and no registration code is
     * stored for it. UnLocked: it does, and a code is stored.
     */
    private enum securityState {
        NotLocked,
        Locked,
        UnLocked,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
		
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 初期設定
		ready();
		
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String refresh = getIntent().getStringExtra("refresh");
		if(refresh != null && refresh.equals("1")) {
			Intent intentRefresh = new Intent(this,ActivitySplash.class);
			intentRefresh.putExtra("refresh", refresh);
			startActivity(intentRefresh);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Without a Bluetooth adapter, the dialog's OK button closes the screen. The early return
        // also skips the refresh timer and footer tinting below.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
	        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this); 
			dialogBuilder.setMessage(getString(R.string.text_nosupport)) 
			   .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
			      @Override
			      public void onClick(DialogInterface dialog, int id) {
			         finish();
			      }
			   })
			   .show();
			return;
		}
		// In selection mode no scan is started, so the list stays stable while the user checks
		// rows.
		if(mode == 1){
	        
	        if(adapter.isEnabled()){
	
				boolean permission = true;
	            if(Build.VERSION.SDK_INT >= 23) {
	        	    // From API 23 the location permission is checked here. When it is missing it
	        	    // is requested once, unless it was denied earlier, and scanning waits for
	        	    // onRequestPermissionsResult.
	        	    permission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	                if (!permission) {
                        if (needsShowGpsDialog) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestEnableBluetooth);
                        }
	                }
					// The location-services check is separate from the permission check. The
					// dialog appears even when the permission is granted, and scanning still
					// starts in that case.
					if (!isLocationEnabled()) {
						DialogFragment dialog = new DialogFragment_GPS_YesNo();
						FragmentManager fm = getFragmentManager();
						dialog.show(fm, "gps");
					}
	            }
				if(permission) {
					// Scanning starts after a 500 ms delay on a new Handler created on the main
					// thread, so scan() runs on the main thread.
					new Handler().postDelayed (new Runnable() {
						public void run() {
							// アプリスタート時の実処理
							scan();	//スキャン
						}
					}, 500);
				}
	        } else {
	        	// If Bluetooth is off, the system asks the user to enable it. No scan is started
	        	// from here in that case.
	        	Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        	startActivityForResult(intent,requestEnableBluetooth);
	        }
        }

		// タイマー開始
		startHandler();
		footerHistory.setBackgroundColor(getResources().getColor(R.color.tabDisable));
		footerSetting.setBackgroundColor(getResources().getColor(R.color.tabDisable));	
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case requestEnableBluetooth: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
							// アプリスタート時の実処理
							scan();	//スキャン
                        }
                    }, 500);
                } else {
					DialogFragment dialog = TDSimpleDialogFragment.newInstance("", getString(R.string.msg_gps_error));
	                ((TDSimpleDialogFragment) dialog).setOnOkClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					FragmentManager fm = getFragmentManager();
					dialog.show(fm, "ok");
                    // Stops onResume from asking for the permission again.
                    needsShowGpsDialog = false;
                }
                break;
            }
        }
    }

    @Override
	protected void onPause() {
		super.onPause();
		// スキャン停止
		scanLeDevice(false);
		// タイマー停止
		stopHandler();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //スキャン停止
        scanLeDevice(false);
        //タイマー停止
        stopHandler();
    }

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    // タイマー開始
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
	private void startHandler() {

		// ハンドラを生成する
		handler = new Handler();

		// タイマーのインスタンスを生成する
		timer = new Timer();
		// スケジュールを設定する
		timer.schedule(new TimerTask() {
			// Fires on the Timer thread 100 ms after start and then every 3000 ms, for example at
			// 100, 3100 and 6100 ms. All view and database work is posted to the main-thread
			// handler.
			@Override
			public void run() {
				// stopHandler may null the field on the main thread while this tick runs.
				Handler current = handler;
				if (current == null) return;
				current.post(new Runnable() {
					@Override
					public void run() {
						// The header is updated first, then the history table is updated, and then
						// the list and all counts are rebuilt from the updated history with
						// setFilter(filter, true).
						updateHeaderButton();	// 3秒ごとに表示を更新
                        databaseHistory.updateWhereOldActive();
                        setFilter(filter, true);
					}
				});
			}

			// タイマーが起動するまでの時間、次にタイマーを起動するまでの時間
		}, 100, 3000);
	}

    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
    // タイマー停止
    //////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////
	private void stopHandler() {
		// The scan timers are stopped first, but any scan already running is not stopped here.
		// onPause and onDestroy call scanLeDevice(false) before this for that.
		stopScanTimer();

		// タイマーが存在する
		if (timer != null) {
			timer.cancel(); // 動作中のタイマー処理を終了
			timer.purge(); // メモリ開放
			timer = null;
		}
		// ハンドラが存在する
		if (handler != null) {
			// Passing null removes every pending Runnable and message, including refresh ticks
			// already posted but not yet run.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Cancels both scan timers without calling stopLeScan. A scan window that is already open
	 * keeps running until stopLeScan is called elsewhere.
	 */
	private void stopScanTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		if (mScanStop != null) {
			mScanStop.cancel();
			mScanStop.purge();
			mScanStop = null;
		}
	}

    /**
     * Rebuilds the adapter for a status filter ("" for all, or "1" to "4"). User clicks pass
     * refreshCount false, which recolours the tiles and leaves the counts. The 3-second tick and
     * the clear action pass true, which zeroes and recounts everything and rewrites all five
     * labels.
     */
    private void setFilter(String filter, boolean refreshCount) {
		// 色変え
		if(!refreshCount) {
			Resources r = getResources();
			if (filter.equals("1")) {
				statusFilterAll.setBackgroundColor(r.getColor(R.color.white));
				statusFilter1.setBackgroundColor(r.getColor(R.color.filterOn));
				statusFilter2.setBackgroundColor(r.getColor(R.color.white));
				statusFilter3.setBackgroundColor(r.getColor(R.color.white));
				statusFilter4.setBackgroundColor(r.getColor(R.color.white));
			} else if (filter.equals("2")) {
				statusFilterAll.setBackgroundColor(r.getColor(R.color.white));
				statusFilter1.setBackgroundColor(r.getColor(R.color.white));
				statusFilter2.setBackgroundColor(r.getColor(R.color.filterOn));
				statusFilter3.setBackgroundColor(r.getColor(R.color.white));
				statusFilter4.setBackgroundColor(r.getColor(R.color.white));
			} else if (filter.equals("3")) {
				statusFilterAll.setBackgroundColor(r.getColor(R.color.white));
				statusFilter1.setBackgroundColor(r.getColor(R.color.white));
				statusFilter2.setBackgroundColor(r.getColor(R.color.white));
				statusFilter3.setBackgroundColor(r.getColor(R.color.filterOn));
				statusFilter4.setBackgroundColor(r.getColor(R.color.white));
			} else if (filter.equals("4")) {
				statusFilterAll.setBackgroundColor(r.getColor(R.color.white));
				statusFilter1.setBackgroundColor(r.getColor(R.color.white));
				statusFilter2.setBackgroundColor(r.getColor(R.color.white));
				statusFilter3.setBackgroundColor(r.getColor(R.color.white));
				statusFilter4.setBackgroundColor(r.getColor(R.color.filterOn));
			} else {
				statusFilterAll.setBackgroundColor(r.getColor(R.color.filterOn));
				statusFilter1.setBackgroundColor(r.getColor(R.color.white));
				statusFilter2.setBackgroundColor(r.getColor(R.color.white));
				statusFilter3.setBackgroundColor(r.getColor(R.color.white));
				statusFilter4.setBackgroundColor(r.getColor(R.color.white));
			}
		}

		// Counts are reset only on refresh. A plain filter click keeps the existing counts,
		// because the rebuild below does not change which devices exist.
		if(refreshCount){
			arrStatus[0] = 0; arrStatus[1] = 0; arrStatus[2] = 0; arrStatus[3] = 0; arrStatus[4] = 0;
		}

		// デバイス情報を表示に追加
		deviceList.DeleteAllItem();
        updateSuccessAndFailureDevice();
		//表示に読み込んだ履歴のみの成功失敗デバイスを追加
        if (filter.equals("1")) {
            deviceList.addAllDeviceInfo(historyOnlySuccessDevices);
        } else if (filter.equals("2")) {
            deviceList.addAllDeviceInfo(historyOnlyFailureDevices);
        }
		for (int i = 0; i < deviceListAll.size(); i++) {
			BluetoothDevice btDevice = deviceListAll.get(i);
			// 成功デバイス
            DeviceInfo successDevice = getSuccessDevice(btDevice.getAddress());
            if (successDevice != null) {
                historyOnlySuccessDevices.remove(successDevice);
                deviceList.removeDeviceInfo(successDevice);
			}
			// 失敗デバイス
            DeviceInfo failureDevice = getFailureDevice(btDevice.getAddress());
            if (failureDevice != null) {
                historyOnlyFailureDevices.remove(failureDevice);
                deviceList.removeDeviceInfo(failureDevice);
			}
			// The latest history row within the clear time gives the device's status, or "" when
			// there is none.
			String[] hist = databaseHistory.selectWhereAddressLimitOne(deviceListAll.get(i).getAddress(), lastClearUnixTime); // 履歴があるか
			String status = hist != null ? hist[3] : "";
			// An empty filter lists every scanned device. Otherwise the device is listed only when
			// its latest status equals the filter.
			if (filter.equals("")) {
				deviceList.addDeviceInfo(btDevice);
			} else if (filter.equals(status)) {
				deviceList.addDeviceInfo(btDevice);
			}
			// Every scanned device adds 1 to index 0, and one with status "1" to "4" also adds 1
			// to that index. A device with no history counts only in the total.
			if (refreshCount) {
                arrStatus[0]++;
                if (!status.equals("")) {
                    if (status.equals("1")) {
                        arrStatus[1]++;
                    } else if (status.equals("2")) {
                        arrStatus[2]++;
                    } else if (status.equals("3")) {
                        arrStatus[3]++;
                    } else if (status.equals("4")) {
                        arrStatus[4]++;
                    }
                }
            }
		}
        // カウントに履歴のみの成功失敗デバイスの数を追加
        if (refreshCount) {
            // Example: scanned devices A with "1", B with "" and C with "2", and success histories
            // for A and D. The loop gives totals of 3, 1 and 1. A is pruned from the history-only
            // list, leaving D, so index 1 becomes 1 + 1 = 2 and index 2 stays 1.
            arrStatus[1] += historyOnlySuccessDevices.size();
            arrStatus[2] += historyOnlyFailureDevices.size();
            getStatusCount("");
        }
		deviceList.notifyDataSetChanged();
		// デバイス情報集計
		this.filter = filter;	// このファイルで使用する元データを記録
        // The list content may have changed, so the footer start button is re-enabled or greyed
        // out to match the checked rows.
        updateDownloadButton();
    }

    /**
     * Builds history-only entries from the status 1 and status 2 history rows since the clear
     * time. The device-table row may be null, and DeviceInfo then takes its address from the
     * history row.
     */
    private void updateSuccessAndFailureDevice() {
        historyOnlySuccessDevices.clear();
        historyOnlyFailureDevices.clear();
        List<String[]> successHistories = databaseHistory.getHistories(1, lastClearUnixTime);
        List<String[]> failureHistories = databaseHistory.getHistories(2, lastClearUnixTime);
        if (successHistories != null) {
            for (String[] history : successHistories) {
                String address = history[0];
                String[] device = databaseDevice.selectWhereAddress(address);
                DeviceInfo info = new DeviceInfo(device, history);
                historyOnlySuccessDevices.add(info);
            }
        }
        if (failureHistories != null) {
            for (String[] history : failureHistories) {
                String address = history[0];
                String[] device = databaseDevice.selectWhereAddress(address);
                DeviceInfo info = new DeviceInfo(device, history);
                historyOnlyFailureDevices.add(info);
            }
        }
	}

	/* ****************************************************************************** */
	/* スキャン起動                                                                   */
	/* ****************************************************************************** */
	private void scan() {
		// A new callback object is built on every call, and the field is replaced. Later
		// stopLeScan calls and scan windows use whichever callback the field holds at that moment.
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		scanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The callback runs on the main thread via runOnUiThread. Once 1000
						// devices are known, further advertisements are ignored entirely,
						// including the database updates below.
						if (deviceListAll.size() >= 1000) return;
						long[] serialno = new long[2];
						int[] security = new int[2];
						int[] mode = new int[2];
						StringBuffer name = new StringBuffer();

						// アドバタイズデータからデータフォーマットを分析
						if (device.getBondState() != BluetoothDevice.BOND_BONDED && // ペアリングされていない 
								device.getName() != null && // Bluetooth名も存在している
								checkTrSeries.parseScanRecord(scanRecord, serialno, security, mode, name) == 0 && // 分析できた
								appDevice.getHideDevice(device.getAddress()) == null) {
							// Reached only for a device that is not bonded, has a Bluetooth name,
							// has a scan record that parseScanRecord accepted (returned 0), and is
							// not in the hidden set. The parser fills the arrays and the name
							// buffer, and element 0 of each array is used.
							String devName = name.toString();
							String devAddr = device.getAddress();
							// The serial is eight hex digits, upper case, zero-padded: 0x1a2b
							// gives "00001A2B". A value above 0xFFFFFFFF gives more digits.
							String devSerial = String.format("%08x", serialno[0]).toUpperCase();
							String[] databaseDevRecord = databaseDevice.selectWhereAddress(devAddr); // データベースから選択
							String devMode = String.valueOf(mode[0]);
							String devSecurity = String.valueOf(security[0]);
							// The new row places the address at column 0, name at 1, serial at 2,
							// mode at 8, security at 9 and an empty checked flag at 10. These are
							// the columns the DeviceInfo row constructor reads.
							if (databaseDevRecord == null) {
								// 新規登録
								String[] newRecord = {devAddr, devName, devSerial, "0", "",	"", "", "", devMode, devSecurity, ""};
								databaseDevice.updateWhereAddress(newRecord); // データベースに登録・更新
							} else {
								// 既存の登録を更新
                                databaseDevice.updateByScanRecord(devAddr, devName, devMode, devSecurity);
							}

							// Duplicates are detected by address. Only the first advertisement of
							// a device adds it to the maps and the list in each scan session.
							if (!isAdded(device)) {
								securityState state = securityState.NotLocked;
								// A device with security on is shown as Locked unless a
								// registration code is stored for its address, in which case it is
								// shown as UnLocked.
								if(security[0] == CheckTrSeries.securityON) {
                                    state = hasRegistrationCode(devAddr) ? securityState.UnLocked : securityState.Locked;
								}
								// The maps must be filled before saveDevice, because saveDevice
								// builds a DeviceInfo that reads name, serial and lock state from
								// them.
								serialMap.put(device.getAddress(), String.format("%08x", serialno[0]).toUpperCase());
								nameMap.put(device.getAddress(), devName);
								lockedMap.put(device.getAddress(), state);
								saveDevice(device);
							}
						}
					}
				});
			}
		};

		// スキャンを開始
        scanLeDevice(true);
	}

	/**
	 * Enabling works only in browsing mode. It starts the 10-second cycle timer when scanning is
	 * not already active, and first clears the lists and counts when no device is known yet.
	 * Disabling cancels the timers and calls stopLeScan, but only when a scan session was active.
	 */
	private void scanLeDevice(final boolean enable) {
        if (enable && mode == 1) {
            if (!scanning) {
                if (deviceListAll.size() <= 0) {
                    arrStatus[0] = 0;
                    arrStatus[1] = 0;
                    arrStatus[2] = 0;
                    arrStatus[3] = 0;
                    arrStatus[4] = 0;
                    deviceListAll = new ArrayList<>();
                    deviceList1 = new ArrayList<>();
                    deviceList2 = new ArrayList<>();
                    deviceList3 = new ArrayList<>();
                    deviceList4 = new ArrayList<>();
                }
                //10秒ごとにスキャンを実行
                stopScanTimer();
                mTimer = new Timer();
                OnBleSearchTimer startScan = new OnBleSearchTimer();
                // The first window starts at once, then one every 10 seconds. Each window lasts 5
                // seconds, so scanning is off for about 5 seconds per cycle.
                mTimer.scheduleAtFixedRate(startScan, 0, 10000);
            }
            scanning = true;
        } else {
            // In selection mode an enable request lands here too, so it stops an active scan
            // instead of starting one.
            if (scanning) {
                stopScanTimer();
                bluetoothAdapter.stopLeScan(scanCallback);
            }
            scanning = false;
        }
    }
	
	/**
	 * Runs on the Timer's own thread, so startLeScan is called off the main thread. Results still
	 * reach the list through runOnUiThread in the callback.
	 */
	public class OnBleSearchTimer extends TimerTask {
		public void run() {
			Sb_ScanBle();
		}
	}
		
	/**
	 * Adds a newly found device to deviceListAll and to the counts, and adds it to the visible
	 * list when the filter matches. When a history row exists, only that status's count label is
	 * rewritten here, and the total label waits for the next 3-second recount. With no history,
	 * only the total label is rewritten.
	 */
	public void saveDevice(BluetoothDevice device) {
		String[] hist = databaseHistory.selectWhereAddressLimitOne(device.getAddress(), lastClearUnixTime);
		deviceListAll.add(device);
		arrStatus[0]++;
		if(hist != null) {
			if(hist[3].equals("1")) {
				deviceList1.add(device);
				arrStatus[1]++;
			}else if(hist[3].equals("2")) {
				deviceList2.add(device);
				arrStatus[2]++;
			}else if(hist[3].equals("3")) {
				deviceList3.add(device);
				arrStatus[3]++;
			}else if(hist[3].equals("4")) {
				deviceList4.add(device);
				arrStatus[4]++;
			}
		}
		
		
		// 表示リストに追加
		if(filter.equals("") || (hist != null && filter.equals(hist[3]))) {
			// Runs only when no filter is set or the device's latest status equals the filter, so
			// the list matches what setFilter would build.
			deviceList.addDeviceInfo(device);
			deviceList.notifyDataSetChanged();
		}
		
		// ステータスカウント表示
		if(hist !=null) getStatusCount(hist[3]);
		else getStatusCount("all");
	}
	
	/**
	 * Linear search by address over all known devices, at most 1000 because of the cap in the scan
	 * callback.
	 */
	public boolean isAdded(BluetoothDevice device) {
		for (int i = 0; i < deviceListAll.size(); i++) {
			BluetoothDevice btDevice = deviceListAll.get(i);
			if(btDevice.getAddress().equals(device.getAddress())) return true;
		}
		return false;
	}
	
	/**
	 * Collects the BluetoothDevice and address of each checked row. When at least one is checked,
	 * it starts ServiceThermo with both lists. An empty adapter returns at once.
	 */
	public void connect(){
   		List<BluetoothDevice> btDeviceList = new ArrayList<>();
   		List<String> addressList = new ArrayList<>();
   		if(deviceList.infoList.size() == 0) return;
   		else{
			for(int i = 0; i< deviceList.infoList.size(); i++){
                BluetoothDevice btDevice = deviceList.infoList.get(i).getBluetoothDevice();
           		// Reads the checked field directly. That value matches the stored flag, because
           		// every change goes through setChecked.
           		if(deviceList.infoList.get(i).checked){
           			btDeviceList.add(btDevice);
           			addressList.add(deviceList.infoList.get(i).getAddress());   			
           		}
           	}
       		// 選択されたデバイスがあれば
       		if(btDeviceList.size() > 0){
       			// Each list is wrapped in a single-key HashMap, "deviceList" or "addressList", and
       			// the map is sent as a Serializable extra under the same name.
       			Map<String, Object> btDeviceBundle = new HashMap<>();
       			btDeviceBundle.put("deviceList", btDeviceList);
       			Map<String, Object> addressBundle = new HashMap<>();
       			addressBundle.put("addressList", addressList);

		    	// オートサーモサービスクラス起動
		    	Intent intent = new Intent(getApplication(), ServiceThermo.class);
		    	intent.putExtra("deviceList", (Serializable)btDeviceBundle);
		    	intent.putExtra("addressList", (Serializable)addressBundle);
		    	startService(intent);
       		}
   		}
	}
	
	/**
	 * "all" rewrites only the total label, and "1" to "4" rewrite only that status label. Any
	 * other string, including "" as passed by setFilter, rewrites all five.
	 */
	public void getStatusCount(String filterStr) {
		if(filterStr.equals("all")) statusCountAll.setText(String.valueOf(arrStatus[0]));
		else if(filterStr.equals("1")) statusCount1.setText(String.valueOf(arrStatus[1]));
		else if(filterStr.equals("2")) statusCount2.setText(String.valueOf(arrStatus[2]));
		else if(filterStr.equals("3")) statusCount3.setText(String.valueOf(arrStatus[3]));
		else if(filterStr.equals("4")) statusCount4.setText(String.valueOf(arrStatus[4]));
		else {
			statusCountAll.setText(String.valueOf(arrStatus[0]));
			statusCount1.setText(String.valueOf(arrStatus[1]));
			statusCount2.setText(String.valueOf(arrStatus[2]));
			statusCount3.setText(String.valueOf(arrStatus[3]));
			statusCount4.setText(String.valueOf(arrStatus[4]));						
		}
	}
	
	// 全選択可否
	public void allSelectCheck(){
		// The button offers "release all" only when every row is checked. An empty list also gets
		// "release all", because the loop finds no unchecked row.
		String buttonText = getString(R.string.text_all_release);
		for(int i = 0; i< deviceList.infoList.size(); i++){
			if(! deviceList.infoList.get(i).getChecked()) {
				// 選択されていないものがあった場合は、全選択ボタンを表示
				buttonText = getString(R.string.text_all_select);
				break;
			}
		}
		headerRightText.setText(buttonText);
	}
	
	
	//////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////
	// 初期設定
	//////////////////////////////////////////////////////////////	
	//////////////////////////////////////////////////////////////
	private void ready() {

		// 履歴消去基準日時
		AppSettings settings =  AppSettings.getInstance(this);
		// The clear time must be loaded before setFilter below, because every history query uses
		// it.
		lastClearUnixTime = settings.getClearDateUnixTime();
		
		// 非表示デバイス
		appDevice =  DataDevice.getInstance();
		// The hidden set is emptied and then reloaded from the hidden-device table, using the
		// first column of each row, so it always mirrors the table when the screen is created.
		appDevice.deleteHideDevice();
		
		// リストビューセットアップ
		listView = (ListView)findViewById(R.id.devlist);
		deviceList = new DeviceList(this);
		// DeviceList starts empty, so this clear only matters if the construction above changes.
		deviceList.DeleteAllItem();	// 全データ削除
		listView.setAdapter(deviceList);			
				
        // データベース
        databaseDevice = new TableDevice(this);
        databaseHistory = new TableHistory(this);
        databaseHide = new TableHide(this);
        databasePassword = new TablePassword(this);
        
        //非表示デバイス
        List<String[]> hlist = databaseHide.selectAll();
        for (int i = 0; i < hlist.size(); i++) {
        	String[] arry = hlist.get(i);
        	appDevice.addHideDevice(arry[0]);
        }
        
        
		// ヘッダー
		headerTitle = (TextView)findViewById(R.id.headerTitle); 
		headerLeftLayout = (LinearLayout)findViewById(R.id.headerLeftLayout);
		headerLeftText = (TextView)findViewById(R.id.headerLeftText);
		headerLeftImage = (ImageView)findViewById(R.id.headerLeftImage);
		headerRightLayout = (LinearLayout)findViewById(R.id.headerRightLayout);
		headerRightText = (TextView)findViewById(R.id.headerRightText);
		headerRightImage = (ImageView)findViewById(R.id.headerRightImage);
		
		// フッター
		footerHome = (ImageView)findViewById(R.id.footerHome);
		footerHistory = (ImageView)findViewById(R.id.footerHistory);
		footerSetting = (ImageView)findViewById(R.id.footerSetting);
		footerAutoThermo = (ImageView)findViewById(R.id.footerAutoThermo);
		footerHome.setImageResource(R.drawable.home01);
		
		// ステータスフィルター
		statusFilterAll = (LinearLayout)findViewById(R.id.status_filter_all);
		statusFilter1 = (LinearLayout)findViewById(R.id.status_filter_1);
		statusFilter2 = (LinearLayout)findViewById(R.id.status_filter_2);
		statusFilter3 = (LinearLayout)findViewById(R.id.status_filter_3);
		statusFilter4 = (LinearLayout)findViewById(R.id.status_filter_4);
		
		statusCountAll = (TextView)findViewById(R.id.status_count_all);
		statusCount1 = (TextView)findViewById(R.id.status_count_1);
		statusCount2 = (TextView)findViewById(R.id.status_count_2);
		statusCount3 = (TextView)findViewById(R.id.status_count_3);
		statusCount4 = (TextView)findViewById(R.id.status_count_4);
		
		headerTitle.setText(R.string.app_name);
		headerLeftImage.setVisibility(View.GONE);
		headerRightImage.setVisibility(View.GONE);

		// The initial build uses the list adapter, the database tables and the footer views, all
		// assigned above. Row drawables are loaded at the end of ready(), before the list lays out
		// its rows.
		setFilter("",false);
		mode = 1;
		headerLeftText.setText(R.string.home_together);
		headerRightText.setText(R.string.text_new);
		footerHome.setVisibility(View.VISIBLE);
		footerHistory.setVisibility(View.VISIBLE);
		footerSetting.setVisibility(View.VISIBLE);
		footerAutoThermo.setVisibility(View.GONE);

		
		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		// 右上ボタン
		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		headerRightLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// In browsing mode the right button either stops the running download or asks to
				// clear the history view. It stops the download only while the header shows the
				// stop text, which updateHeaderButton sets every three seconds.
				if(mode == 1) {
					if(ServiceThermo.isDownloading(getApplicationContext())) {	// ダウンロード中ならば
						if(headerRightText.getText().toString().equals(getString(R.string.text_download_stop))){	// 「ダウンロード停止」だったら
							// サービス停止
							Intent intent = new Intent(getApplication(), ServiceThermo.class);
							stopService(intent);
							headerLeftText.setText(getResources().getString(R.string.home_together));
							headerLeftText.setVisibility(View.VISIBLE);
						}
					}else{
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityHome.this);
						dialogBuilder.setMessage(R.string.home_message_clear)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Stored in seconds, for example 1700000000123 ms gives
										// 1700000000. The value is saved to AppSettings so it is
										// kept for later sessions, and the list is rebuilt with
										// fresh counts so older history no longer shows.
										lastClearUnixTime = System.currentTimeMillis() / 1000;
										AppSettings settings = AppSettings.getInstance(ActivityHome.this);
										settings.setClearDateUnixTime(lastClearUnixTime);
										settings.saveInstance(ActivityHome.this);
										setFilter(filter, true);
									}
								})
								.setNegativeButton("Cancel", null)
								.show();
					}
				}else if(mode == 2) {
					// 全選択にする
					boolean selectAll = false;
					// The button label decides the action. "Select all" checks every row, and any
					// other label clears every row.
					if(headerRightText.getText().toString().equals(getString(R.string.text_all_select))) selectAll = true;

					List<Integer> alphaAddList = new ArrayList<>();

					for(int i=0; i<deviceList.infoList.size(); i++){
						// Each setChecked call writes the flag to the device table, one update per
						// row.
						deviceList.infoList.get(i).setChecked(selectAll);
					}
					deviceList.notifyDataSetChanged();

					allSelectCheck();	// ボタンのテキストを入れ替え
					updateDownloadButton();

				}
			}
		});

		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		// 左上ボタン
		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		headerLeftLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){
				// Entering selection mode is refused while ServiceThermo is downloading. Once in
				// selection mode, scanning stops and pull-to-refresh is disabled so the list does
				// not change under the user.
				if(mode == 1){
					if(! ServiceThermo.isDownloading(ActivityHome.this)) {
						mode = 2;
						deviceList.ChangeMode();
						headerLeftText.setText(R.string.text_cancel);
						allSelectCheck();	// 選択されていない場合はテキストを「全選択」に変更
						updateDownloadButton();
						footerHome.setVisibility(View.GONE);
						footerHistory.setVisibility(View.GONE);
						footerSetting.setVisibility(View.GONE);
						footerAutoThermo.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setEnabled(false);
						// スキャン停止
						scanLeDevice(false);
					}
				}else if(mode == 2){
					// Leaving selection mode restores the browsing header and footer and starts
					// scanning again, or asks to enable Bluetooth.
					mode = 1;
					deviceList.ChangeMode();
					headerLeftText.setText(R.string.home_together);
					headerRightText.setText(R.string.text_new);
					footerHome.setVisibility(View.VISIBLE);
					footerHistory.setVisibility(View.VISIBLE);
					footerSetting.setVisibility(View.VISIBLE);
					footerAutoThermo.setVisibility(View.GONE);

		            swipeRefreshLayout.setEnabled(true);
		            // Bluetooth環境を準備する
		            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		            if (adapter == null) {
		    	        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityHome.this); 
		    			dialogBuilder.setMessage(getString(R.string.text_nosupport)) 
		    			   .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
		    			      @Override
		    			      public void onClick(DialogInterface dialog, int id) {
		    			         finish();
		    			      }
		    			   })
		    			   .show();
		    			return;
		    		}
		            if(adapter.isEnabled()) {
		            	// Bluetoothが使える場合
			            scan();	//スキャン
		            }else{
		            	// Bluetoothが使えない場合
			        	Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        	startActivityForResult(intent, requestEnableBluetooth);
		            }
				}
			}
		});
		// The shared onTouch listener only gives press feedback and returns false, so the click
		// listeners set here still receive the clicks.
		headerLeftLayout.setOnTouchListener(this);
		headerRightLayout.setOnTouchListener(this);

		footerHome.setOnTouchListener(this);
		footerHistory.setOnTouchListener(this);
		footerSetting.setOnTouchListener(this);
		footerAutoThermo.setOnTouchListener(this);
		statusFilterAll.setOnTouchListener(this);
		statusFilter1.setOnTouchListener(this);
		statusFilter2.setOnTouchListener(this);
		statusFilter3.setOnTouchListener(this);
		statusFilter4.setOnTouchListener(this);


		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		// フッター
		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		// ホーム画面
		footerHome.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// ホーム画面表示中のため何もしない
			}
		});
			
		// 履歴画面
		footerHistory.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityHome.this,ActivityHistory.class);
				startActivity(intent);
			}
		});
		
		// 設定画面（全デバイス）
		footerSetting.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityHome.this,ActivitySetting.class);
				intent.putExtra("deviceAddress", "");
				startActivity(intent);
			}
		});
		
		// サーモ一括選択画面
		footerAutoThermo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
                // Downloads start only when none is running. Otherwise a dialog explains that a
                // download is already in progress.
                if (!ServiceThermo.isDownloading(ActivityHome.this)) {
    				
    				// サーモの一括選択処理
    				connect();
    				
                    // connect() above has already read the checked rows. The screen then returns
                    // to browsing mode with the stop-download label, and updateHeaderButton keeps
                    // that label while ServiceThermo reports downloading.
                    mode = 1;
                    deviceList.ChangeMode();
        			headerLeftText.setVisibility(View.INVISIBLE);
    				headerRightText.setText(getResources().getString(R.string.text_download_stop));
    				footerHome.setVisibility(View.VISIBLE);
    				footerHistory.setVisibility(View.VISIBLE);
    				footerSetting.setVisibility(View.VISIBLE);
    				footerAutoThermo.setVisibility(View.GONE);
    				
            		// Bluetooth環境を準備する
    	            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    	            if (adapter == null) {
    	    	        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityHome.this); 
    	    			dialogBuilder.setMessage(getString(R.string.text_nosupport)) 
    	    			   .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
    	    			      @Override
    	    			      public void onClick(DialogInterface dialog, int id) {
    	    			         finish();
    	    			      }
    	    			   })
    	    			   .show();
    	    			return;
    	    		}
    	            if(adapter.isEnabled()) {
    	            	// Bluetoothが使える場合
    		            scan();	//スキャン
    	            }else{
    	            	// Bluetoothが使えない場合
    		        	Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    		        	startActivityForResult(intent, requestEnableBluetooth);
    	            }
    			}else{							//　ダウンロード中の場合
                	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityHome.this); 
        			dialogBuilder.setMessage(getString(R.string.text_nothermo)) 
        			   .setPositiveButton(getString(R.string.text_ok), null)
        			   .show();				        	
				}
			}
		});
			
		
		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		// ステータスフィルター
		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		statusFilterAll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Filter clicks pass refreshCount false: they recolour the tiles and rebuild the
				// list without recounting.
				setFilter("", false);
			}
		});
		statusFilter1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setFilter("1", false);
			}
		});
		statusFilter2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setFilter("2", false);
			}
		});
		statusFilter3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setFilter("3", false);
			}
		});
		statusFilter4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setFilter("4", false);
			}
		});  
			  
  		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		// リスト項目
		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// In browsing mode a row opens ActivitySingle with its address and lock flag. In
				// selection mode a row toggles its checked state, stores it, and updates the
				// checkbox image at once without a full rebind.
				if (mode == 1) {
                    DeviceInfo device = deviceList.infoList.get(position);

					// サーモ操作画面に遷移
					Intent intent = new Intent(ActivityHome.this, ActivitySingle.class);
					intent.putExtra("deviceAddress", device.getAddress());
                    intent.putExtra("isLocked", device.isLocked());
					startActivity(intent);
				} else if (mode == 2) {
					// チェックボックスにチェックを入れる
					ImageView devCheck = (ImageView)v.findViewById(R.id.devcheck);
                    DeviceInfo device = deviceList.infoList.get(position);
					if (!device.getChecked()){	                    // チェックされていない場合
						device.setChecked(true);
						devCheck.setImageDrawable(drawableCheckOn);	// チェック有りに差し替え
					}else{									// チェックされている場合
						device.setChecked(false);
						devCheck.setImageDrawable(drawableCheckOff);// チェック無しに差し替え
					}
					// 全選択にするか、全解除にするかの表示を切り替える
					allSelectCheck();
                    updateDownloadButton();
				}
			}
		});
		

		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		// リスト引っ張る
		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshContainer);
		// Pull-to-refresh stops scanning, forgets every discovered device, empties the list and
		// the counts, and then starts a new scan session from scratch.
		swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener(){
		    @Override
		    public void onRefresh() {
		        // Bluetooth接続中は解除
		       	scanLeDevice(false);

		       	getResources();
				// All tiles are whitened here, and setFilter("", false) below then highlights the
				// "all" tile.
				statusFilterAll.setBackgroundColor(getResources().getColor(R.color.white));
				statusFilter1.setBackgroundColor(getResources().getColor(R.color.white));
				statusFilter2.setBackgroundColor(getResources().getColor(R.color.white));
				statusFilter3.setBackgroundColor(getResources().getColor(R.color.white));
				statusFilter4.setBackgroundColor(getResources().getColor(R.color.white));
				
				arrStatus[0] = 0; arrStatus[1] = 0; arrStatus[2] = 0; arrStatus[3] = 0; arrStatus[4] = 0;
				// deviceListAll is left empty, so scanLeDevice(true) in scan() also resets the
				// counts before the new timer starts.
				deviceListAll = new ArrayList<>();
				deviceList1 = new ArrayList<>();
				deviceList2 = new ArrayList<>();
				deviceList3 = new ArrayList<>();
				deviceList4 = new ArrayList<>();
				// ステータスフィルター リセット
				filter = "";
				// リスト削除
				deviceList.DeleteAllItem();
				setFilter("",false);
		       	// スキャン開始
		       	scan();
		       	// 更新を終わらせる
		       	new Handler().postDelayed (new Runnable() {
					@Override
					public void run() {
						// The refresh spinner is hidden after one second, while discovery
						// continues through the scan timer.
						swipeRefreshLayout.setRefreshing(false);
					}
		       	}, 1000);
		    }
		});


		//////////////////////////////////////////////////////////////
		//////////////////////////////////////////////////////////////
		// ロゴイメージ
		//////////////////////////////////////////////////////////////	
		//////////////////////////////////////////////////////////////
		// ロゴ設定
		drawableBlank = getResources().getDrawable(R.drawable.blanc_btn);
		drawableSuccess = getResources().getDrawable(R.drawable.success_btn);
		drawableError = getResources().getDrawable(R.drawable.error_btn);
		drawableAlert = getResources().getDrawable(R.drawable.alert_btn);
		drawableAct = getResources().getDrawable(R.drawable.act_btn);
		drawableCheckOn = getResources().getDrawable(R.drawable.check_btn);
		drawableCheckOff = getResources().getDrawable(R.drawable.check_blanc_btn);
		drawableGo = getResources().getDrawable(R.drawable.go);
		drawableLock = getResources().getDrawable(R.drawable.password);
        drawableUnLocked = getResources().getDrawable(R.drawable.password_open);
    }

	//////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////
	// ヘッダーフッターのタッチ
	////////////////////////////////////////////////////////////// 
	//////////////////////////////////////////////////////////////
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Darkens the view on press. On release or cancel, filter tiles are repainted through
		// setFilter, and other views return to the alpha colour.
		Resources r = getResources();
		// ACTION_MASK removes the pointer index bits, so multi-touch actions compare equal to
		// their base action.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(r.getColor(R.color.alphaBlack));
				break;
			case MotionEvent.ACTION_UP:
				// After ACTION_UP the filter tiles are repainted for the current filter, so a press
				// released off its tile keeps the highlight. The click that follows calls
				// setFilter(..., false), which moves the highlight to the chosen tile.
				if(v.getId() == R.id.status_filter_all || v.getId() == R.id.status_filter_1 || v.getId() == R.id.status_filter_2 ||
						v.getId() == R.id.status_filter_3 ||v.getId() == R.id.status_filter_4){
					setFilter(filter, false);
				}else{
					v.setBackgroundColor(r.getColor(R.color.alpha));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if(v.getId() == R.id.status_filter_all || v.getId() == R.id.status_filter_1 || v.getId() == R.id.status_filter_2 ||
						v.getId() == R.id.status_filter_3 ||v.getId() == R.id.status_filter_4){
					setFilter(filter, false);
				}else{
					v.setBackgroundColor(r.getColor(R.color.alpha));
				}
				break;
		}
		// Returning false leaves the event unconsumed, so the view's OnClickListener still fires.
		return false;
	}
	
	// ====================================================
	// 状況に応じてヘッダーボタンテキストを更新
	// ====================================================
	private void updateHeaderButton() {
		// Skipped in selection mode, so the tick does not overwrite the cancel and select-all
		// labels.
		if (mode == 2) {
			return;
		}
		// While a download runs, the left button is hidden, the right button offers to stop, and
		// pull-to-refresh is disabled. Otherwise all three return to their browsing state.
		if (ServiceThermo.isDownloading(this)) {
			headerLeftText.setVisibility(View.INVISIBLE);
			headerRightText.setText(getResources().getString(R.string.text_download_stop));

			swipeRefreshLayout.setEnabled(false);
		}else{
			headerLeftText.setText(R.string.home_together);
			headerLeftText.setVisibility(View.VISIBLE);
			headerRightText.setText(R.string.text_new);

			swipeRefreshLayout.setEnabled(true);
		}
	}

    // ====================================================
    // チェックされているデバイスがあるか
    // ====================================================
    private boolean anyDeviceSelected() {
        for (int i = 0; i < deviceList.infoList.size(); i++) {
            boolean _checked = deviceList.infoList.get(i).checked;
            if (_checked) {
                return true;
            }
        }
        return false;
    }

    private void updateDownloadButton() {
        // The footer start button is enabled only while at least one row in the adapter is
        // checked. Otherwise it is tinted grey and disabled.
        if (anyDeviceSelected()) {
            footerAutoThermo.setColorFilter(null);
            footerAutoThermo.setEnabled(true);
        } else {
            footerAutoThermo.setColorFilter(0xCC808080);
            footerAutoThermo.setEnabled(false);
        }
    }

    private boolean hasRegistrationCode(String address) {
        // Any stored row for the address counts as a registration code. The row's content is not
        // checked.
        String[] password = databasePassword.selectWhereAddress(address);
        return password != null;
    }

    private DeviceInfo getSuccessDevice(String address) {
        // Returns the first history-only success entry with this address, or null. The returned
        // instance is used for removal by identity.
        for (DeviceInfo info : historyOnlySuccessDevices) {
            if (address.equals(info.getAddress())) {
                return info;
            }
        }
        return null;
    }

    private DeviceInfo getFailureDevice(String address) {
        // Same lookup over the history-only failure entries.
        for (DeviceInfo info : historyOnlyFailureDevices) {
            if (address.equals(info.getAddress())) {
                return info;
            }
        }
        return null;
    }

    private boolean mergeDevice(BluetoothDevice btDevice, String status) {
        if (filter.equals("1")) {
            DeviceInfo successDevice = getSuccessDevice(btDevice.getAddress());
            if (successDevice != null) {
                deviceList.addDeviceInfo(btDevice);
                historyOnlySuccessDevices.remove(successDevice);
                deviceList.removeDeviceInfo(successDevice);
                return true;
            }
        } else if (filter.equals("2")) {
            DeviceInfo failureDevice = getFailureDevice(btDevice.getAddress());
            if (failureDevice != null) {
                deviceList.addDeviceInfo(btDevice);
                historyOnlyFailureDevices.remove(failureDevice);
                deviceList.removeDeviceInfo(failureDevice);
                return true;
            }
        }
        return false;
    }

	/* ****************************************************************************** */
	/* Bluetoothスキャン開始                                                              */
	/* ****************************************************************************** */
	private void Sb_ScanBle() {
		// Opens a scan window with the current callback field and schedules its end 5000 ms later
		// on a new one-shot timer, which replaces the mScanStop field.
		bluetoothAdapter.startLeScan(scanCallback);

		// スキャンの終了時間を設定する
		mScanStop = new Timer();
		OnScanStopTimer stopScan = new OnScanStopTimer();
		//設定した時間（5000ミリ秒後）にタイマーの処理を実行する
		mScanStop.schedule(stopScan, 5000);
	}
	
	/* ****************************************************************************** */
	/* mScanStop, スキャンを終了するタイマーTask                                           */
	/* ****************************************************************************** */
	public class OnScanStopTimer extends TimerTask {
	    @Override
	    public void run() {
	    	// Runs on the stop timer's thread and ends the scan that was started with the callback
	    	// the field holds now.
	    	bluetoothAdapter.stopLeScan(scanCallback);
	    }
	}
    /**
     * Location providerの設定が有効かチェック。
     */
    public boolean isLocationEnabled() {
        //API 23以上用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Defaults to off. If the setting cannot be read, location counts as disabled.
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

            //それ以下
        } else {
            // Below API 23 the check looks at the allowed-providers list: any non-empty value
            // counts as enabled.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    //ダイアログ GPS
    public static class DialogFragment_GPS_YesNo extends DialogFragment {
        // ダイアログ生成
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Yes and No both report back through onConfirmDialog_GPS on the hosting activity, so
            // this dialog must be shown from ActivityHome for the cast below to work.
            String title = "";
            String message = getString(R.string.msg_confirm_gps);
            String btn_yes = getString(R.string.ot_btn_yes);
            String btn_no = getString(R.string.ot_btn_no);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((ActivityHome) getActivity()).onConfirmDialog_GPS(1);
                        }
                    })
                    .setNegativeButton(btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((ActivityHome) getActivity()).onConfirmDialog_GPS(0);
                        }
                    });

            return builder.create();
        }
    }

    /**
     * 1 opens the system location settings, and 0 does nothing. Returning from settings runs
     * onResume again, which repeats the permission and location checks.
     */
    public void onConfirmDialog_GPS(int which) {
        switch (which) {
            case 0:    //Noボタン
                break;
            case 1:    //Yesボタン
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, requestEnableBluetooth);
                break;
        }
    }
}
