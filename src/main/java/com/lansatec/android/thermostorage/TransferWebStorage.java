/*
 * Builds a current-readings upload from a logger record header and its sample bytes, posts it to a
 * web API and returns the response lines. request first decodes interval, data id, serial, unit
 * and latest reading from the header, then works out the time of the first sample. It wraps these
 * with the Base64 samples in XML that follows two key lines. The text is sent as the single file
 * part of a multipart POST to a production or test URL chosen by a string resource. Failures while
 * sending or reading are caught and yield a partial or empty list.
 */
package com.lansatec.android.thermostorage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TransferWebStorage {

	public List<String> request(Context context, byte[] buf, int data_len, byte[] hd, long received_unix_time, String deviceName, String battery){

		// get record header information
		long interval = Long.parseLong(String.format("%02x", hd[1]&0xff) + String.format("%02x", hd[0]&0xff) , 16 );
		// Header fields are little-endian: hd[0]=0x3C and hd[1]=0x00 join as "003c", an interval
		// of 60. data_id takes hd[29..26] the same way, and serial_no keeps hd[39..36] as an
		// eight-digit hex string.
		long data_id = Long.parseLong(String.format("%02x", hd[29]&0xff) + String.format("%02x", hd[28]&0xff) + String.format("%02x", hd[27]&0xff) + String.format("%02x", hd[26]&0xff), 16 );
		String serial_no = String.format("%02x", hd[39]&0xff) + String.format("%02x", hd[38]&0xff) + String.format("%02x", hd[37]&0xff) + String.format("%02x", hd[36]&0xff);
		int unit_byte = hd[16]&0xff;
		// choose F or C
		String unit_name = "";
		// Even codes 0 to 8 mean Celsius. Any other value, including odd codes and anything above
		// 8, is treated as Fahrenheit.
		if(unit_byte == 0 || unit_byte == 2 || unit_byte == 4 || unit_byte == 6 || unit_byte == 8){
			unit_name = "C";
		}else{
			unit_name = "F";
		}

		//current indicate value
		String temperatureXML = "";
		String result = "";
		// Both reading bytes equal to 0xEE mark the reading as absent, and it is sent with
		// valid="false".
		if(String.format("%02x", hd[44]&0xff).equals("ee") && String.format("%02x", hd[45]&0xff).equals("ee")){
			temperatureXML = "<value valid=\"false\">----</value>";
		}else{
			// The reading is hd[45]:hd[44] minus 1000, divided by 10, so raw 1253 gives 25.3 C.
			// For Fahrenheit, 25.3 becomes 77.54, and cutting the last digit of "77.54" sends
			// "77.5".
			double res = ((hd[45]&0xff)<<8)+(hd[44]&0xff);
			res = (res-1000) / 10;
			if(unit_name == "C"){
				result = String.format(Locale.US, "%.1f", res);
			}else{
				res =(res*9/5+32);
				result = String.format(Locale.US, "%.2f", res);
				result = (result.length() > 0) ? result.substring(0, result.length() - 1) : "";
			}
			temperatureXML = "<value>" + result + "</value>";
		}


		// A time value read from hd[2..5]. Zero here, or hd[10] equal to 2, keeps time_status
		// true.
		long tar_line_ut = AppCommon.Sa_Conv4ByteToInt(hd[2], hd[3], hd[4], hd[5]);

		boolean time_status = true;
		if (!(hd[10] == 2 || tar_line_ut == 0)) {
			time_status = false;
		}

		boolean date_status = true;
		if (!(hd[11] != 0)) {
			date_status = false;
		}

		int index = 0;
		int leading_edge_index = 0;
		int trailing_edge_index = 0;
		long start_unix_time = 0;
		long first_data_unix_time = 0;

		// Each sample takes two bytes, so data_len 8 gives a count of 4.
		index = data_len / 2;

		leading_edge_index = AppCommon.Sa_Conv2ByteToInt(hd[30], hd[31]);
		trailing_edge_index = AppCommon.Sa_Conv2ByteToInt(hd[32], hd[33]);

		int sub_time = 0;

		// When time_status holds, or hd[11] is zero with trailing_edge_index at 32000, the last
		// sample is placed at received_unix_time. For example, count 4, interval 60 and received
		// 10000 give a start of 9820. Otherwise the start is the header time plus half the index
		// gap in intervals: leading 10 and trailing 30 add 10 intervals, and leading not below
		// trailing adds none.
		if (time_status == true || (date_status == false && trailing_edge_index == 32000)) {

			start_unix_time = (received_unix_time - (index - 1) * interval);
			sub_time = 0;

		} else {
			if (leading_edge_index < trailing_edge_index) {
				sub_time = (trailing_edge_index - leading_edge_index) / 2;
			}

			start_unix_time = tar_line_ut + sub_time * interval;
		}
		first_data_unix_time = start_unix_time;

		List<String> response_string = new ArrayList<String>();

		// file spec
		String version = "1.06";
		// connection info
		String connection= String.format("%s/%s(%s,%s)",context.getString(R.string.app_name),version,"Android " + Build.VERSION.RELEASE,Build.MODEL);

		// time diff
		long offset = TimeZone.getDefault().getRawOffset();
		// getRawOffset ignores daylight saving, so time_diff is the standard offset in minutes,
		// for example 540 for UTC+9.
		String minute = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(offset));

		String unix_time;

		unix_time = String.valueOf(received_unix_time);
		// Bits 17 to 23 of the serial select the model, and an unmatched value leaves the model
		// element empty.
		int serNoFormatVal = (int)((Long.parseLong(serial_no, 16) >> 17) & 0x7f);
		String model_name = "";
		//model name
		if (serNoFormatVal == CheckTrSeries.code41)//MDL_TR41
		{
			model_name = "TR41";
		}
		else if (serNoFormatVal == CheckTrSeries.code42)//MDL_TR42
		{
			model_name = "TR42";
		}
		else if (serNoFormatVal == CheckTrSeries.code45)//MDL_TR45
		{
			model_name = "TR45";
		}


		String upperSerial = serial_no.toUpperCase();
		String file_name = upperSerial + "_" + unix_time + ".xml";
		String strRecordInt= String.valueOf(interval);
		String strDataCount= String.valueOf(index);
		String strDataId= String.valueOf(data_id);
		//start datetime is the date-time of first data
		String strStartDateTime= String.valueOf(first_data_unix_time);

		// buf must hold at least data_len bytes, and only that prefix is sent.
		byte[] byteTr4Data = new byte[data_len];
		for(int i=0; i < data_len; i++)
		{
			byteTr4Data[i] = buf[i];
		}

		String content = "";
		// The lines c=3 and s= with the uppercase serial precede the XML in the same body. Device
		// names are HTML-escaped, while battery and the other values go in as they are. Base64
		// flag 0 is DEFAULT, which breaks lines every 76 output characters.
		content = "c=3,"
				+ "s=" + upperSerial + "\n"
				+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "< file format=" + "\"" + "current_readings" + "\"" + " version=" + "\"" + "1.24" + "\"" + " author=" + "\"" + connection + "\"" + ">\n"
				+ "<base>\n"
				+ "<serial>" + upperSerial + "</serial>\n"
				+ "<model>" + model_name + "</model>\n"
				+ "<name>" + TextUtils.htmlEncode(deviceName) + "</name>\n"
				+ "<time_diff>" + minute + "</time_diff>\n"
				+ "<std_bias>0</std_bias>\n"
				+ "<dst_bias>60</dst_bias>\n"
				+ "</base>\n"
				+ "<group>\n"
				+ "<num>0</num>\n"
				+ "<name></name>\n"
				+ "<remote>\n"
				+ "<serial>" + upperSerial + "</serial>\n"
				+ "<model>" + model_name + "</model>\n"
				+ "<num>1</num>\n"
				+ "<name>" + TextUtils.htmlEncode(deviceName) + "</name>\n"
				+ "<ch>\n"
				+ "<num>1</num>\n"
				+ "<name>temp</name>\n"
				+ "<current>\n"
				+ "<unix_time>" + unix_time + "</unix_time>\n" + temperatureXML + "\n"
				+ "<unit>" + unit_name + "</unit>\n"
				+ "<batt>" + battery + "</batt>\n"
				+ "</current>\n"
				+ "<record>\n"
				+ "<type>13</type>\n"
				+ "<unix_time>" + strStartDateTime + "</unix_time>\n"
				+ "<data_id>" + strDataId + "</data_id>\n"
				+ "<interval>" + strRecordInt + "</interval>\n"
				+ "<count>" + strDataCount + "</count>\n"
				+ "<data>" + Base64.encodeToString(byteTr4Data, 0) + "</data>\n"
				+ "</record>\n"
				+ "</ch>\n"
				+ "</remote>\n"
				+ "</group>\n"
				+ "< /file>";

		LogUtil.d(content);

		String signature = "--boudary_tr4";
		String targetURL = null;

		// Only the resource value "1" selects the production URL, and anything else posts to the
		// test URL.
		String environment = context.getString(R.string.environment);
		// prod
		if(environment.equals("1")){
			targetURL = context.getString(R.string.api_url);
		}else{
			targetURL = context.getString(R.string.api_url_test);
		}
		HttpURLConnection connection2 = null;
		try
		{
			String file_header = "tr4";
			String attachmentFileName = file_header + "-" + upperSerial + ".dat";
			URL url = new URL(targetURL);
			connection2 = (HttpURLConnection) url.openConnection();
			connection2.setDoInput(true);
			connection2.setDoOutput(true);
			connection2.setUseCaches(false);
			connection2.setRequestMethod("POST");
			connection2.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			connection2.setRequestProperty("Connection", "Keep-Alive");
			connection2.setRequestProperty("User-Agent", "ThermoStorage/1.01");
			// Each part delimiter written below is "--" plus this boundary, and the last one also
			// ends in "--", so they must stay in step with it.
			connection2.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + signature);

			DataOutputStream request = new DataOutputStream(connection2.getOutputStream());
			request.writeBytes("--" + signature + "\r\n");
			request.writeBytes("Content-Disposition: form-data; name=\"tr4\"; filename=\"" + attachmentFileName + "\"\r\n");
			request.writeBytes("Content-Type: application/octet-stream" + "\r\n");
			request.writeBytes("\r\n");

			// getBytes uses the platform default charset, which on Android is UTF-8.
			byte[] data = content.getBytes(); // data

			for (int i = 0; i < data.length; i++)
			{
				request.writeByte(data[i]);
			}

			request.writeBytes("\r\n");
			request.writeBytes("--" + signature + "--" + "\r\n");

			// For an HTTP error status, getInputStream throws, the catch below takes over, and the
			// returned list stays empty.
			InputStream dis = connection2.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
			String stringOfLine;
			while ((stringOfLine=reader.readLine())!=null) {
				response_string.add(stringOfLine);
			}
			dis.close();
			request.flush();
			request.close();

		}
		catch (Exception e)
		{
			// Any failure from opening the connection to reading the reply is only printed, so the
			// caller sees it as an empty or partial list.
			e.printStackTrace();
		}
		finally
		{
			// Closes the connection and its streams, also when a write or read failed.
			if (connection2 != null) connection2.disconnect();
		}

		return response_string;
	}
}
