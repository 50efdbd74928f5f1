/*
 * Checks whether a Bluetooth LE advertisement comes from one of three product codes and pulls out
 * its fields. It also derives a digit string from a registration number. parseScanRecord reads
 * fields at offsets that start after the record's first length byte, and it uses getDeviceType to
 * reject other product codes. It returns results through one-element arrays and a StringBuffer,
 * with 0 for success and -1 for a bad value or an out-of-range read.
 */
package com.lansatec.android.thermostorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * TR用の端末かどうかを判定する。
 * Bluetoothの受信データから、TR用端末かどうかをチェックする。
 */
public class CheckTrSeries {
  /** セキュリティが固定になっている */
  public static final int securityON = 1;
  /** セキュリティが固定になっていない */
  public static final int securityOff = 0;
  /** TR41 */
  public static final int code41 = 22;
  /** TR42 */
  public static final int code42 = 23;
  /** TR45 */
  public static final int code45 = 24;

  /**
   * 端末解析処理
   *
   *
   * @param scanRecord BLE Advertise データ
   * @param serialNo　シリアルNo
   * @param securityOnOff セキュリティON/OFF
   * @param bluetoothActionState Actionモードかどうか
   * @param deviceName デバイス名称
   */
  public int parseScanRecord(byte[] scanRecord, long[] serialNo, int securityOnOff[],
      int[] bluetoothActionState, StringBuffer deviceName) {
    int offset = 0;

    try {
      // 先頭のレングス値 + 1 + 2 + 2 バイト後の位置
      offset = scanRecord[0] + 1 + 2 + 2;

      // 機器別情報取得（存在しない可能性がある）
      serialNo[0] = conv4ByteToLong(scanRecord[offset], scanRecord[offset + 1], scanRecord[offset + 2],
          scanRecord[offset + 3]);

      // 製品種別取得
      int productType = getDeviceType(serialNo[0]);
      // getDeviceType takes bits 17 to 23 of the serial. A serial equal to 22 << 17 gives 22.
      if (productType != code41 &&
          productType != code42 &&
          productType != code45) {
        return -1;
      }

      // After this step the security byte sits at index offset, the mode byte at offset + 1, and
      // the action state five bytes past the mode byte.
      offset = offset + 4;

      // セキュリティ情報取得
      securityOnOff[0] = scanRecord[offset];
      if (securityOnOff[0] != securityON && securityOnOff[0] != securityOff) {
        return -1;
      }

      // モード取得
      offset++;
      if ((int)scanRecord[offset] != 1) {
        return -1;
      }

      // Action状態
      bluetoothActionState[0] = scanRecord[offset + 1 + 2 + 2];

      // デバイス名取得
      deviceName.append(getStrFromByte(scanRecord, (28 + 5), 49, "UTF-8"));

    } catch (Exception e) {
      // Any exception, such as an index past the end of a short record, becomes -1. The output
      // arrays may already hold values written before the failure.
      return -1;
    }

    // On success the name has been appended to the caller's buffer. It is read from the fixed
    // index 33, not from offset.
    return 0;
  }

  /**
   *
   * 文字列取得
   *
   * @param src 元データ
   * @param st 開始位置
   * @param max 抽出文字列数
   * @param code 使用コード
   *
   * @return String 取得文字列
   */
  public static String getStrFromByte(final byte[] src, final int st, final int max,
      final String code) {
    byte[] data = new byte[max];
    int cnt = 0;

    // 終端まで
    for (int i = st; i < st + max; i++) {
      // Copying stops at the first zero byte or after max bytes, whichever comes first. Reading
      // past the end of src throws here, because this method does not catch that.
      if (src[i] == (byte) 0x00) {
        break;
      }

      data[cnt] = src[i];
      cnt++;
    }

    try {
      byte[] data2 = new byte[cnt];
      for (int i = 0; i < cnt; i++) {
        data2[i] = data[i];
      }
      return new String(data2, code);
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  /** 登録コードを生成する */
  public static String Sa_Get_RegiCode_Str(long registration) {
    // The number is written as uppercase hex, and the character codes are used. Example with 0x1A:
    // codes 49 and 65 sum to 114, and the shuffle below gives [65, 49]. Each position then adds
    // itself and the two positions before it, wrapping around, which gives 179 and 163. Their last
    // digits give "93".
    String registrationStr = String.format("%X", registration);

    byte[] byTempData = registrationStr.getBytes();
    int dataLen = registrationStr.length();

    List<Byte> listCodeElementsTemp = new ArrayList<>();

    // 変則データを配列にする
    for (int tempCnt = 0; tempCnt < dataLen; tempCnt++) {
      listCodeElementsTemp.add(byTempData[tempCnt]);
    }

    // 要素を足す。
    int addTemp =0;
    for (int i = 0; i<dataLen; i++) {
      addTemp += listCodeElementsTemp.get(i);
    }

    // 登録コード用データ作成
    byte[] byResult = new byte[dataLen];
    int listNum;

    // 演算を行う。
    for (int i = 0; i < dataLen; i++) {
      // Each pass takes the element at sum modulo the remaining count, fills byResult from the end
      // and removes that element, so each digit is used exactly once.
      listNum = addTemp % (dataLen - i);
      byResult[(dataLen - 1) - i] = listCodeElementsTemp.get(listNum);
      listCodeElementsTemp.remove(listNum);
    }

    // 合計の配列を作成し、実行する。
    int[] byResultAfter = new int[dataLen];
    for (int countBur = 0; countBur < dataLen; countBur++) {
      int countA;
      int countB;
      int countC;
      countA = ((dataLen) - countBur) - 1;
      countB = countA - 1;
      countC = countA - 2;
      if (countB < 0) {
        countB += dataLen;
      }
      if (countC < 0) {
        countC += dataLen;
      }

      byResultAfter[countA] = byResult[countA] + byResult[countB] + byResult[countC];
    }

    // 各値の1の位を並べる。
    StringBuffer strTuroku = new StringBuffer();
    for (int countBur = 0; countBur < dataLen; countBur++) {
      strTuroku.append(byResultAfter[countBur] % 10);
    }

    return strTuroku.toString();
  }

  /**
   * 2バイトの数値をint型に変換する。
   * LSBファーストで動作する。
   */
  public static int conv2ByteToInt(final byte byData0, final byte byData1) {
    return (byData0 & 0xff) | ((byData1 & 0xff) << 8);
  }

  /**
   * 4バイトの数値をLong型の符号無しに変換する。
   * LSBファーストで動作する。
   */
  public static long conv4ByteToLong(final byte byData0, final byte byData1, final byte byData2,
      final byte byData3) {
    // Masking with 0xffL keeps each byte unsigned. Bytes 0x01, 0x00, 0x00, 0x80 give 2147483649
    // rather than a negative number.
    return (byData0 & 0xffL)
        | ((byData1 & 0xffL) << 8)
        | ((byData2 & 0xffL) << 16)
        | ((byData3 & 0xffL) << 24);
  }

  /**
   * デバイス種別に応じたデバイスコードを取得する。
   * @param registration
   * @return
   */
  public static int getDeviceType(final long registration) {

    // 製品種別 D23～D17
    return (int) ((registration >> 17) & 0x007fL);
  }
}
