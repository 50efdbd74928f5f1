package com.lansatec.android.thermostorage;

import android.content.res.Resources;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//---------------------------------------
// Common Class
//---------------------------------------
public class AppCommon {

	// メンバ変数
	static Resources m_res = null;		// リソース

	/** Constructor
	 * 
	 */
	public AppCommon(Resources resources)
	{
		// リソース情報設定
		m_res = resources;
	}

	/** Short数値(2byte)を byte[]型へ変換する。
	 * byte[]型の格納順はLittleEndian
	 * 
	 * @param	sSrcData	：Short数値(2byte)
	 * @return	byte[]型	：数値(2byte)
	 */
	public static byte[] Sa_ConvShortToByte(short sSrcData)
	{
		// 2-byte little-endian result, for example 0x1234 becomes {0x34, 0x12}.
		ByteBuffer byBuff;
		byte[] byData;

		// 2バイト用意
		byBuff = ByteBuffer.allocate(2);

		// byte型変換時の格納順を定義
		byBuff.order(ByteOrder.LITTLE_ENDIAN);

		// byte型に変換
		byBuff.putShort(sSrcData);
		// allocate() gives a heap buffer whose backing array holds exactly the written bytes.
		byData = byBuff.array();

		return byData;
	}

	/** Int数値(4byte)を byte[]型へ変換する。
	 * byte[]型の格納順はLittleEndian
	 * 
	 * @param	nSrcData	：Int数値(4byte)
	 * @return	byte[]型	：数値(4byte)
	 */
	public static byte[] Sa_ConvIntToByte(int nSrcData)
	{
		ByteBuffer byBuff;
		byte[] byData;

		// 4バイト用意
		byBuff = ByteBuffer.allocate(4);

		// byte型変換時の格納順を定義
		byBuff.order(ByteOrder.LITTLE_ENDIAN);

		// byte型に変換
		byBuff.putInt(nSrcData);
		byData = byBuff.array();

		return byData;
	}

	/** Long数値(8byte)を byte[]型へ変換する。
	 * byte[]型の格納順はLittleEndian
	 * 
	 * @param	lSrcData	：Long数値(8byte)
	 * @return	byte[]型	：数値(8byte)
	 */
	public static byte[] Sa_ConvLongToByte(long lSrcData)
	{
		ByteBuffer byBuff;
		byte[] byData;

		// 8バイト用意
		byBuff = ByteBuffer.allocate(8);

		// byte型変換時の格納順を定義
		byBuff.order(ByteOrder.LITTLE_ENDIAN);

		byBuff.putLong(lSrcData);
		byData = byBuff.array();

		return byData;
	}

	/** 2byte数値を符号なしInt数値へ変換する。ＬＳＢファーストで動作する。
	 * 
	 *	2Byteから成るshort型数値をint型に変換する。
	 *
	 * @param	byByte0		：byte型数値(Low)
	 * @param	byByte1		：byte型数値(High)
	 * @return	符号なしInt型
	 */
	public static int Sa_Conv2ByteToInt(byte byByte0, byte byByte1)
	{
		// Masking with 0xff stops sign extension: (0x34, 0x12) gives 4660, and (0xFF, 0xFF) gives
		// 65535 rather than -1. The range is 0 to 65535.
		return ((byByte0 & 0xff) | ((byByte1 & 0xff) << 8));
	}

	/**
	 * 2byte数値を符号付きInt数値へ変換する。ＬＳＢファーストで動作する。
	 *
	 * 2Byteから成るshort型数値をint型に変換する。
	 *
	 * @param	byByte0		：byte型数値(Low)
	 * @param	byByte1		：byte型数値(High)
	 */
	public static int Sa_Conv2ByteToSigned(byte byByte0, byte byByte1)
	{
		// The cast back to short restores the sign: (0xFF, 0xFF) gives -1 and (0x00, 0x80) gives
		// -32768.
		return (short)((byByte0 & 0xff) | ((byByte1 & 0xff) << 8));
	}

	/** 4byte数値を符号なしInt数値へ変換する。ＬＳＢファーストで動作する。
	 * 
	 *	4Byteから成るlong型数値をint型に変換する。
	 *
	 * @param	byByte0		：byte型数値
	 * @param	byByte1		：byte型数値
	 * @param	byByte2		：byte型数値
	 * @param	byByte3		：byte型数値
	 * @return	符号なしInt型
	 */
	public static int Sa_Conv4ByteToInt(byte byByte0, byte byByte1,
			byte byByte2, byte byByte3)
	{
		// All 32 bits are used, so a byByte3 of 0x80 or more gives a negative int.
		// Sa_Conv4ByteToLong keeps the range 0 to 4294967295.
		return (byByte0 & 0xff)
		| ((byByte1 & 0xff)  <<  8)
		| ((byByte2 & 0xff)  << 16)
		| ((byByte3 & 0xff)  << 24);
	}

	/** 4byte数値を符号なしLong数値へ変換する。
	 * LSBファーストで動作する。
	 *
	 * 4Byteから成るlong型数値を符号なしLong型に変換する。
	 *
	 * @return	Long型	：数値(4byte)
	 */
	public static long Sa_Conv4ByteToLong(byte byByte0, byte byByte1,
			byte byByte2, byte byByte3)
	{
		// The 0xffL masks make each term a long, so the result is never negative.
		return (byByte0 & 0xffL)
		| ((byByte1 & 0xffL)  <<  8)
		| ((byByte2 & 0xffL)  << 16)
		| ((byByte3 & 0xffL)  << 24);
	}

	/**  8byte数値を符号なしLong数値へ変換する。
	 * LSBファーストで動作する。
	 *
	 * 8Byteから成るByte型数値をLong型数値に変換する。
	 *
	 * @param	byByte0		：byte型数値
	 * @param	byByte1		：byte型数値
	 * @param	byByte2		：byte型数値
	 * @param	byByte3		：byte型数値
	 * @param	byByte4		：byte型数値
	 * @param	byByte5		：byte型数値
	 * @param	byByte6		：byte型数値
	 * @param	byByte7		：byte型数値
	 * @return	符号なしLong型
	 */
	public static long Sa_Conv8ByteToLong(byte byByte0, byte byByte1,
			byte byByte2, byte byByte3, byte byByte4,
			byte byByte5, byte byByte6, byte byByte7)
	{
		// When byByte7 is 0x80 or more, bit 63 is set and the long is negative.
		return (byByte0 & 0xffL)
		| ((byByte1 & 0xffL)  <<  8)
		| ((byByte2 & 0xffL)  << 16)
		| ((byByte3 & 0xffL)  << 24)
		| ((byByte4 & 0xffL)  << 32)
		| ((byByte5 & 0xffL)  << 40)
		| ((byByte6 & 0xffL)  << 48)
		| ((byByte7 & 0xffL)  << 56);
	}
}
