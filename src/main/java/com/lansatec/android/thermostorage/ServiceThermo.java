package com.lansatec.android.thermostorage;

import android.app.ActivityManager;
import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ServiceThermo extends IntentService implements LibraryTrSeries.downloadListener{
	// MEMBER PARAMETERS
	private LibraryTrSeries lib;
	private static final double INITIAL_PROGRESS = 10.0;
	private double downloadProgress = 0.0;
	private String currentDownloadAddress;
	private long currentDownloadStartDate =0;
	
	private boolean forcedCancel = false;
	
	/** adapter of DataBase Table Device */
	private TableDevice databaseDevice;
	
	/** adapter of DataBase Table History */
	private TableHistory databaseHistory;
	
	/** adapter of DataBase Table Password */
	private TablePassword databasePassword;
	
	// CONSTRUCTOR
	public ServiceThermo() {
		super("IntentService");
	}
	
	// Intent SERVICE METHODS
	/**
	 * Execute Intent Service.
	 */	
	@Override
	protected void onHandleIntent(Intent intent) {

		// Get database
		this.databaseDevice = new TableDevice(this);
		this.databaseHistory = new TableHistory(this);
		this.databasePassword = new TablePassword(this);
		this.currentDownloadAddress = null;
		
		// A null intent does nothing.
		if(intent != null){
			// Get Device from MainActivity.
			@SuppressWarnings("unchecked")
			List<BluetoothDevice> list_paired_device = (List<BluetoothDevice>)((HashMap<String,Object>)intent.getExtras().get("deviceList")).get("deviceList");
			// Each list is wrapped in a HashMap under its own key. The two lists are read in
			// parallel by index, so the address list must be at least as long as the device list.
			@SuppressWarnings("unchecked")
			List<String> list_paired_address = (List<String>)((HashMap<String,Object>)intent.getExtras().get("addressList")).get("addressList");

			// Save start date
			Calendar tmp_date = Calendar.getInstance();
			long initial_long_start_date = tmp_date.getTimeInMillis();
			// "0" marks a record that has no end yet.
			String initial_string_end_date = String.valueOf(0L);

			// Update all history of "wait".
			for(int i = 0; i < list_paired_address.size(); i++){
				String[] tmp_history_record = new String[9];
				tmp_history_record[0] = list_paired_address.get(i);
				tmp_history_record[1] = String.valueOf(initial_long_start_date);
				tmp_history_record[2] = initial_string_end_date;
				tmp_history_record[3] = "4";
				tmp_history_record[4] = "401";
				tmp_history_record[5] = "";
				tmp_history_record[6] = "";
				tmp_history_record[7] = "";
				tmp_history_record[8] = "";
				this.databaseHistory.updateWhereAddressAndStart(tmp_history_record);
			}

			// download data from last order
			for(int index = 0; index < list_paired_device.size() && forcedCancel == false; index++){
				String currentAddress = list_paired_address.get(index);

				// get password
				long password = 0;
				String[] registered_password = this.databasePassword.selectWhereAddress(currentAddress);
				if ( registered_password != null ) {
					// exist password
					password = Long.parseLong(registered_password[1], 16);
				}
				
				if(list_paired_device.get(index) != null){
					BluetoothDevice tmp_device = list_paired_device.get(index);
					// An empty Dqry makes downloadData start from the stored planned number, not
					// 1.
					downloadData(tmp_device, index,"",password);
				}else{
					// not paired.
					Calendar tmp_calender = Calendar.getInstance();
					String[] tmp_history_record = new String[9];
					tmp_history_record[0] = currentAddress;
					// This reuses the start value of the wait record written above, so both
					// records carry the same start.
					tmp_history_record[1] = String.valueOf(initial_long_start_date);
					tmp_history_record[2] = String.valueOf(tmp_calender.getTimeInMillis());
					tmp_history_record[3] = "2";
					tmp_history_record[4] = "205";
					tmp_history_record[5] = "";
					tmp_history_record[6] = "";
					tmp_history_record[7] = "";
					tmp_history_record[8] = "";
					this.databaseHistory.updateWhereAddressAndStart(tmp_history_record);
				}
			}
		}
	}
	
	/**
	 * Called when a service is no longer used and is being destroyed.	 
	 */
	@Override
	public void onDestroy() {
		this.forcedCancel = true;
		if ( this.lib != null ) {
			this.lib.forcedCancel();
		}
		super.onDestroy();
	}

	private void downloadData(BluetoothDevice device, int index,String Dqry, long password){
		String return_status = "1";
		String return_code = "200";			
		String mac_address = device.getAddress();
		this.currentDownloadAddress = mac_address;
		this.downloadProgress = INITIAL_PROGRESS;
		Calendar start_calender = Calendar.getInstance();
		long long_start_date = start_calender.getTimeInMillis();
		this.currentDownloadStartDate = long_start_date;
		Calendar progress_calender = null;

		// Preparing for download.
		String[] progress_record = new String[9];
		progress_record[0] = mac_address;
		progress_record[1] = String.valueOf(long_start_date);
		progress_record[2] = String.valueOf(0);
		progress_record[3] = "4";
		progress_record[4] = "400";
		progress_record[5] = "";
		progress_record[6] = "";
		progress_record[7] = "";
		progress_record[8] = String.valueOf(this.downloadProgress);

		// delete last history in same device and save present history.
		databaseHistory.deleteWhereAddressAndDummyStart(mac_address);
		databaseHistory.updateWhereAddressAndStart(progress_record);

		// A new library object is made for each device and kept in the field, so onDestroy can
		// cancel the download that is running.
		this.lib = new LibraryTrSeries();
		this.lib.setListener(this);

		Error error = null;
		try {
			// get device from database.
			String[] save_device = databaseDevice.selectWhereAddress(mac_address);
			if( save_device != null){
				// exist Device

				return_code = "201";
				
				// set member parameter
				String device_name = save_device[1];
				String battery = save_device[8];
				byte[] Header = new byte[608];
				byte[] Body = new byte[36000];

				// 0: connected device
				if(this.lib.openBle(this, device) == 0){
					return_code = "202";

					// get current epoch second.
					long long_current_time = Calendar.getInstance().getTimeInMillis() / 1000;

					// catch order Data_No.
					int data_no;
					if ( Dqry.equals("1") ) {
						data_no = 1;
					} else {
						//  planning starting.
						data_no = Integer.parseInt(save_device[3]);
					}

					// Every early return here closes BLE and writes its own end record, because it
					// skips the shared end-record code below.
					byte[] TH_SETTING = this.getSetting( lib, password );
					if ( TH_SETTING == null ) {
						// fail to download setting
						this.lib.closeBle();
						progress_calender = Calendar.getInstance();
						long long_end_date = progress_calender.getTimeInMillis();
						String[] ng_record = new String[9];
						ng_record[0] = mac_address;
						ng_record[1] = String.valueOf(long_start_date);
						ng_record[2] = String.valueOf(long_end_date);
						ng_record[3] = "2";
						ng_record[4] = "203";
						ng_record[5] = "";
						ng_record[6] = "";
						ng_record[7] = "";
						ng_record[8] = "";
						this.databaseHistory.updateWhereAddressAndStart(ng_record);
						return;
					} else if ( TH_SETTING[29] == 2 ) {
						// hardware series 2: finish without download
						this.lib.closeBle();
						progress_calender = Calendar.getInstance();
						long long_end_date = progress_calender.getTimeInMillis();
						String[] ng_record = new String[9];
						ng_record[0] = mac_address;
						ng_record[1] = String.valueOf(long_start_date);
						ng_record[2] = String.valueOf(long_end_date);
						ng_record[3] = "1";
						ng_record[4] = "101";
						ng_record[5] = "";
						ng_record[6] = "";
						ng_record[7] = "";
						ng_record[8] = "";
						this.databaseHistory.updateWhereAddressAndStart(ng_record);
						return;
					}

					// get header
					int header_result = this.lib.requestThermoHeader(password, data_no, Header);
					if( header_result == 0 ){
						return_code = "203";
						data_no = Get_Download_DataNo(
								save_device[3], save_device[4], save_device[11],
								long_current_time,
								Header);
					}else if( header_result == -117 ){
						// cancel by user
						this.lib.closeBle();

						Calendar end_calender = Calendar.getInstance();
						long long_end_date = end_calender.getTimeInMillis();

						String[] ng_record = new String[9];
						ng_record[0] = mac_address;
						ng_record[1] = String.valueOf(long_start_date);
						ng_record[2] = String.valueOf(long_end_date);
						ng_record[3] = "2";
						ng_record[4] = "204";
						ng_record[5] = "";
						ng_record[6] = "";
						ng_record[7] = "";
						ng_record[8] = "";
						this.databaseHistory.updateWhereAddressAndStart(ng_record);

						return;
					}

					// re-get header
					int header_result_retry = this.lib.requestThermoHeader(password, data_no, Header);
					if( header_result_retry == 0 ){
						// request data
						int data_size = this.lib.downloadData(password, Header, Body);

						// parse data
						if(data_size > 0){
							// Each value is little-endian: its bytes are written as hex pairs,
							// highest byte first, then parsed base 16. Header[0]=0x34 and
							// Header[1]=0x12 give "1234", which is 4660. If Header[9] is 0x80 or
							// higher, the 16-digit parse throws, and the outer catch sets status
							// "2".
							long interval = Long.parseLong(
									(String.format("%02x", (Header[1] & 0xFF))
									+ String.format("%02x", (Header[0] & 0xFF))),16);

							long current_date = Long.parseLong(
									(String.format("%02x", (Header[9] & 0xFF))
									+ String.format("%02x", (Header[8] & 0xFF))
									+ String.format("%02x", (Header[7] & 0xFF))
									+ String.format("%02x", (Header[6] & 0xFF))
									+ String.format("%02x", (Header[5] & 0xFF))
									+ String.format("%02x", (Header[4] & 0xFF))
									+ String.format("%02x", (Header[3] & 0xFF))
									+ String.format("%02x", (Header[2] & 0xFF))),16);

							long current_data_no = Long.parseLong(
									(String.format("%02x", (Header[15] & 0xFF))
									+ String.format("%02x", (Header[14] & 0xFF))
									+ String.format("%02x", (Header[13] & 0xFF))
									+ String.format("%02x", (Header[12] & 0xFF))),16);

							String unit = (String.format("%02x", (Header[16] & 0xFF)));
							String sensor_code = (String.format("%02x", (Header[18] & 0xFF)));

							long last_data_no = Long.parseLong(
									(String.format("%02x", (Header[29] & 0xFF))
									+ String.format("%02x", (Header[28] & 0xFF))
									+ String.format("%02x", (Header[27] & 0xFF))
									+ String.format("%02x", (Header[26] & 0xFF))),16);

							Long.parseLong(
									(String.format("%02x", (Header[31] & 0xFF))
									+ String.format("%02x", (Header[30] & 0xFF))),16);

							// serial is kept as eight hex digits, bytes 39 down to 36.
							String serial = (String.format("%02x", (Header[39] & 0xFF))
									+ String.format("%02x", (Header[38] & 0xFF))
									+ String.format("%02x", (Header[37] & 0xFF))
									+ String.format("%02x", (Header[36] & 0xFF)));

							// record starting date                     
							long first_date = long_current_time - current_data_no;

							// get File setting
							byte[] Setting = this.getSetting(lib, password);

							// without setting the stored name and battery are used
							if ( Setting != null ) {
								// parse setting
								long last_hw_error = Long.parseLong(
										String.format("%02x", (Setting[28] & 0xFF)), 16);

								battery = String.valueOf(last_hw_error);

								int product_serial_size = 0;
								byte[] product_serial_byte = new byte[16];                        

								// The serial is at Setting[128..143]. It ends at the first zero
								// byte and is at most 16 bytes long.
								for(int i = 0; i < 16; i++){                            
									// get data
									byte tmp_setting = Setting[128 + i];                                

									// exist continue
									if(tmp_setting != 0){
										// concat
										product_serial_byte[i] = tmp_setting;
										product_serial_size++;
									}else{
										// de-exist
										break;
									}
								}

								// get Product serial No.
								StringBuffer product_serial_string = new StringBuffer();
								String tmp_product_serial = ""; 
								try {
									byte[] product_serial_byte_tmp = new byte[product_serial_size];
									for(int i = 0; i < product_serial_size; i++){
										product_serial_byte_tmp[i] = product_serial_byte[i];
									}
									// UTF-8 is always supported, so the catch is not expected to
									// run; if it does, the serial becomes "".
									tmp_product_serial = new String(product_serial_byte_tmp, "UTF-8");
								} catch (UnsupportedEncodingException e) {
								}
								product_serial_string.append(tmp_product_serial);

								device_name = product_serial_string.toString();
							}

							TransferWebStorage server = null;

							return_code = "250";
							server = new TransferWebStorage();

							// transfer data
							// triple try
							List<String> response_data;
							// Makes up to four requests. "R=3" stops with success. "R=0" followed
							// by "4000", or an empty response, tries again. Any other reply stops
							// at once. If all tries are used, the last 252 or 250 code stays.
							for( int retry = 0; retry <= 3; retry++ ) {
								response_data = server.request(getApplicationContext(), Body, data_size, Header, first_date, device_name, battery);
								if ( response_data.size() > 0 ) {
									if ( response_data.get( 0 ).equals("R=3") ) {
										// success
										return_code = "100";
										return_status = "1";
										break;
									}
									else if ( response_data.get(0).equals( "R=0" ) && response_data.size() > 1 && response_data.get(1).equals( "4000" ) ) {
										// error 4000 and retry
										return_code = "252";
										return_status = "2";
									}
									else {
										// error others
										return_code = "251";
										return_status = "2";
										break;
									}
								} else {
									// Exception but retry
									return_code = "250";
									return_status = "2";
								}
							}

							// save planning data
							if(return_status.equals("1") && return_code.equals("100")){
								// The planning row is written only after a confirmed upload. The
								// next start is last_data_no + 1, and the start time is first_date
								// + interval, e.g. 1,699,996,400 + 5 = 1,699,996,405.
								String[] save_record = new String[11];
								save_record[0] = mac_address;
								save_record[1] = device_name;
								save_record[2] = serial;
								save_record[3] = String.valueOf(last_data_no + 1);
								save_record[4] = String.valueOf(first_date + interval);
								save_record[5] = String.valueOf(interval);
								save_record[6] = unit;
								save_record[7] = sensor_code;
								save_record[8] = battery;
								save_record[9] = save_device[9];
								save_record[10] = String.valueOf(current_date);
								this.databaseDevice.updateWhereAddress(save_record);
							}
						} else if( data_size == -121 ) {
							// stop by user
							return_code = "101";
						} else if( data_size == -124 ) {
							// Invalid data
							return_code = "200";
							return_status = "2";
						} else {
							// fail to download
							return_code = "203";
							return_status = "2";											
						}
					} else {
						if( header_result_retry == -117 ) {
							// cancel by user
							return_code = "204";
						}
						return_status = "2";
					}
				} else {
					// fail to connect
					return_status = "2";
				}
			} else {
				// not exist database
				return_status = "2";
			}
		}catch(Exception e){
			e.printStackTrace();
			// a failed save keeps the result of the upload
			if ( !return_code.equals("100") ) {
				return_status = "2";
			}
		}catch(Error e){
			if ( !return_code.equals("100") ) {
				return_status = "2";
			}
			error = e;
		}

		// unlock
		if(return_status.equals("2")){
			// device not disconnect
			if(!return_code.equals("209") || !return_code.equals("210")){
				// disconnect
				this.lib.closeBle();
			}
		}else{
			// disconnect
			this.lib.closeBle();
		}						

		progress_calender = Calendar.getInstance();
		long long_end_date = progress_calender.getTimeInMillis();
		String[] end_record = new String[9];
		end_record[0] = mac_address;
		end_record[1] = String.valueOf(long_start_date);
		end_record[2] = String.valueOf(long_end_date);
		end_record[3] = return_status;
		end_record[4] = return_code;
		end_record[5] = "";
		end_record[6] = "";
		end_record[7] = "";
		end_record[8] = "";
		this.databaseHistory.updateWhereAddressAndStart(end_record);

		// Rethrown after closeBle and the history write, so neither is skipped.
		if ( error != null ) {
			throw error;
		}
	}

	/**
	 * Returns the 608-byte table only when the library reports 0, otherwise null.
	 */
	private byte[] getSetting( LibraryTrSeries lib, long password ) {
		byte[] TH_SETTING = new byte[608];
		int res_setting = lib.downloadSettingTable(password, TH_SETTING);
		// 0: no error
		if ( res_setting == 0 ) {
			return TH_SETTING;
		}
		return null;
	}

	// PUBLIC METHODS

	/**
	 * reset bluetooth.
	 */
	public static void Sa_Reset_Bluetooth(){
		// Blocks for up to about 15 s. It polls up to ten times, once a second, for STATE_OFF, and
		// gives up after 10 s. The adapter is re-enabled only if it turned off. Interrupts are
		// caught and the loop goes on.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// DEVICE exist Bluetooth.
		if(mBluetoothAdapter != null){
			long long_time_s = new Date().getTime();
			long long_time_e = new Date().getTime();
			boolean reset_flag = false;
			int int_i = 0;
			mBluetoothAdapter.disable();
			// bluetoth loop
			for(int_i = 0; int_i < 10; int_i++){
				// confirm status.
				if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF){
					reset_flag = true;
					break;
				}else{
					// confirm time.
					long_time_e = new Date().getTime();
					if((long_time_e - long_time_s) > 10000){
						// STOP LOOP 10s over.
						break;
					}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// success reset.
			if(reset_flag){
				mBluetoothAdapter.enable();
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * download Flag.
	 * @param context Caller context
	 * @return boolean flag
	 */
	public static boolean isDownloading(Context context){
		// load list of service
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Any running instance of this class found by class name counts as downloading.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		// comparison of service name
		for(ActivityManager.RunningServiceInfo info : services){
			if(info.service.getClassName().equals(ServiceThermo.class.getName())){
				// yes
				return true;
			}
		}
		// no
		return false;
	}

	private String getDownloadProgressString() {
		// data transfer phase covers the remaining 90% of progress
		double p = this.downloadProgress * 90.0 / 100.0 + INITIAL_PROGRESS;
		try {
			return String.format(Locale.US, "%.1f", p);
		} catch (Exception e) {
			return "0.0";
		}
	}
	
	@Override
	public void onProgressChanged(int count, int max) {
		// A max of 0 sets progress to 0 instead of dividing; the stored value then shows 10.0.
		if ( max != 0 ) {
			downloadProgress = (((double)count) / max) * 100;			
		} else {
			downloadProgress = 0.0;
		}
		String progressString = getDownloadProgressString();
		// The row is matched by the address and start time that downloadData set before the
		// library began calling back.
		databaseHistory.updateDownloadProgress(this.currentDownloadAddress, String.valueOf(this.currentDownloadStartDate), progressString);
		LogUtil.d(String.format("Download: %d / %d (%s%%)", count, max, progressString));
	}

	/**
	 * Data No. from last dummy data.
	 * @param start_data_no String of Start Data No.
	 * @param start_time String of Start date.
	 * @param header_start_time String of saved header start date.
	 * @param long_current_time Number of current time.
	 * @param Header Heder of Thermo.
	 * @return Data No. int of Data No.
	 */
	private int Get_Download_DataNo(
			String start_data_no, String start_time,String header_start_time,
			long long_current_time,
			byte[] Header){
		// Data No.
		int data_no = 1;
		// all values must exist
		if(start_data_no.length() != 0 && start_time.length() != 0 && header_start_time.length() != 0){
			try{
				int int_start_data_no = Integer.parseInt(start_data_no);
				long long_start_time = Long.parseLong(start_time);
				long long_header_start_time = Long.parseLong(header_start_time);

				// get Header information.   
				// Interval
				int interval = Sb_Conv2ByteToInt(Header[0], Header[1]);

				// Start date							
				long rec_header_start_time = 
						Sb_Conv8ByteToLong(
								Header[2], Header[3], Header[4], Header[5],
								Header[6], Header[7], Header[8], Header[9]);

				// Max data No.
				int upper_data_no = Sb_Conv2ByteToInt(Header[30], Header[31]) / 2;

				// HDR start seconds
				int hdr_start_second = 
						Sb_Conv4ByteToInt(Header[12], Header[13], Header[14], Header[15]);

				// Last data No.
				int last_data_no =
						Sb_Conv4ByteToInt(Header[26], Header[27], Header[28], Header[29]);

				// calculate
				long long_HDR_count = 0;
				if(upper_data_no > 0){
					// Example: now 10,000 s, HDR start 1,000 s and upper_data_no 0 give a count of
					// 9,000. With a stored start of 8,980 the gap is 20, which is within 30, so
					// the download resumes at the stored number.
					long_HDR_count = long_current_time - hdr_start_second - ((upper_data_no-1) * interval);
				}else{
					long_HDR_count = long_current_time - hdr_start_second;
				}

				// recirculation
				if(rec_header_start_time != 0){
					// recirculation
					if(long_header_start_time == rec_header_start_time){
						data_no = int_start_data_no;
					}else{
						data_no = 1;
					}
				}else{
					// non recirculation
					if(last_data_no < (int_start_data_no-1)){
						// not exist dummy data
						data_no = 1;
					}else{				
						if((long_HDR_count - long_start_time) <= 30){
							// exist dummy data
							data_no = int_start_data_no;
						}else{
							// not exist dummy data
							data_no = 1;
						}
					}
				}
			}catch(NumberFormatException nfe){}
		}

		return data_no;
	}

	/**
	 * get datetime by String from EpochSecond.
	 * @param liDateTime EpochSecond
	 * @param strDataFormat date format.
	 * @return datetime
	 */
	public static String Sb_GetTimeStr(long liDateTime, String strDataFormat) {
		// Seconds are converted to milliseconds; the default time zone and locale are used.
		SimpleDateFormat sdf = new SimpleDateFormat(strDataFormat);
		return sdf.format(new Date(liDateTime * 1000));
	}

	/**
	 * 2byte → int.
	 * @param btL2byteH lower byte.
	 * @param btL2byteL higher byte.
	 * @return 2byteInteger converted from 2byte value of parameter.
	 */
	private int Sb_Conv2ByteToInt(byte btL2byteH, byte btL2byteL) {
		// The first argument is the low byte: (0x34, 0x12) gives 0x1234, which is 4660.
		return ((btL2byteH & 0xff) + ((btL2byteL & 0xff) << 8));
	}

	/**
	 * 4byte → int.
	 * @param btL4byteHH lowest byte.
	 * @param btL4byteHL second byte.
	 * @param btL4byteLH third byte.
	 * @param btL4byteLL highest byte
	 * @return int converted from 4byte value of parameter.
	 */
	private int Sb_Conv4ByteToInt(byte btL4byteHH, byte btL4byteHL, byte btL4byteLH, byte btL4byteLL) {
		// Little-endian, first argument lowest. A top byte of 0x80 or more gives a negative int.
		return ((btL4byteHH & 0xff) + ((btL4byteHL & 0xff) << 8) + ((btL4byteLH & 0xff) << 16) + ((btL4byteLL & 0xff) << 24));
	}

	/**
	 * 8byte → long.
	 * @param btL8byte7 lowest byte.
	 * @param btL8byte6 second byte.
	 * @param btL8byte5 third byte.
	 * @param btL8byte4 fourth byte.
	 * @param btL8byte3 fifth byte.
	 * @param btL8byte2 sixth byte.
	 * @param btL8byte1 seventh byte.
	 * @param btL8byte0 highest byte.
	 * @return long converted from 8byte value of parameter.
	 */
	private long Sb_Conv8ByteToLong(byte btL8byte7, byte btL8byte6, byte btL8byte5, byte btL8byte4, byte btL8byte3, byte btL8byte2, byte btL8byte1, byte btL8byte0) {
		// Masking with 0xffL keeps shifts of 32 and above from wrapping.
		return ((btL8byte7 & 0xffL) + ((btL8byte6 & 0xffL) << 8) + ((btL8byte5 & 0xffL) << 16) + ((btL8byte4 & 0xffL) << 24) + ((btL8byte3 & 0xffL) << 32) + ((btL8byte2 & 0xffL) << 40) + ((btL8byte1 & 0xffL) << 48) + ((btL8byte0 & 0xffL) << 56));
	}
}
