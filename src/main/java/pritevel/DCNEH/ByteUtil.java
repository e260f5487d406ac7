/*
 * Packs primitive values into byte arrays and reads them back, with no shared state. For each
 * type, getBytes and getBytes2 give the same little-endian bytes (least significant first), and
 * getBytes1 gives big-endian bytes; float and double go through their int and long bit patterns.
 * The getShort, getChar, getInt and getLong readers take little-endian input only, so arrays from
 * getBytes1 must be reversed before they are read. Strings are encoded by a named charset, with
 * GBK as the default.
 */
package pritevel.DCNEH;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 字节转换工具                                                                          
 */ 
public class ByteUtil {

	/**
     * 将short打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes(short n){
		byte[] b =new byte[2];
		// Example: 0x1234 gives b[0]=0x34 and b[1]=0x12; the byte cast keeps only the low eight
		// bits, so sign extension of a negative short does not leak into either slot.
		b[0] = (byte) (0xff & n);
		b[1] = (byte) ((0xff00 & n) >> 8);
		return b;
	}
	/**
     * 将short打包成高字节在前低字节在后的Byte数据
     */
	public static byte[] getBytes1(short s) {
		byte[] bb = new byte[2];
		// Same bytes as getBytes(short) in reversed slots: 0x1234 gives bb[0]=0x12 and bb[1]=0x34.
		bb[1] = (byte) (s & 0xff);
		bb[0] = (byte) ((s & 0xff00) >> 8);
		return bb;
	}
	
	/**
     * 将short打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes2(short n) {
		byte[] b =new byte[2];
		b[0] = (byte) (0xff & n);
		b[1] = (byte) ((0xff00 & n) >> 8);
		return b;
	}
	
	/**
     * 将char打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes(char c) {
		byte[] b =new byte[2];
		// The byte cast drops the char's high eight bits, and the shift brings them down for the
		// second slot; 'a' (0x61) gives {0x61, 0x00}.
		b[0] = (byte) c;
		b[1] = (byte) (c>>8);
		return b;
	}
	
	/**
     * 将char打包成高字节在前低字节在后的Byte数据
     */
	public static byte[] getBytes1(char s) {
		byte[] bb = new byte[2];
		bb[1] = (byte) s;
		bb[0] = (byte) (s>>8);
		return bb;
	}

	/**
     * 将char打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes2(char c) {
		byte[] b =new byte[2];
		b[0] = (byte) c;
		b[1] = (byte) (c>>8);
		return b;
	}
	
	/**
     * 将int打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes(int s) {
		byte[] b = new byte[4];
		b[0] = (byte) (0xff & s);// 最低位
		b[1] = (byte) ((0xff00 & s) >> 8);
		b[2] = (byte) ((0xff0000 & s) >> 16);
		// 0xff000000 is a negative int, so the shift is arithmetic and fills the top bits with
		// ones; the byte cast discards them, so b[3] still holds the top byte of s.
		b[3] = (byte) ((0xff000000 & s) >> 24);// 最高位
		return b;
	}
	
	/**
     * 将int打包成高字节在前低字节在后的Byte数据
     */
	public static byte[] getBytes1(int s) {
		byte[] bb = new byte[4];
		bb[3] = (byte) (s & 0xff);// 最低位
		bb[2] = (byte) ((s & 0xff00) >> 8);
		bb[1] = (byte) ((s & 0xff0000) >> 16);
		bb[0] = (byte) ((s & 0xff000000) >> 24);// 最高位
		return bb;
	}
	
	/**
	 * 将int打包成低字节在前高字节在后的Byte数据
	 */
	public static byte[] getBytes2(int s) {
		byte[] b = new byte[4];
		b[0] = (byte) (0xff & s);// 最低位
		b[1] = (byte) ((0xff00 & s) >> 8);
		b[2] = (byte) ((0xff0000 & s) >> 16);
		b[3] = (byte) ((0xff000000 & s) >> 24);// 最高位
		return b;
	}
	
	/**  
	 * 将long打包成低字节在前高字节在后的Byte数据（长度8字节）
	 * @param num :要转成byte数据的long
	 * @return 返回转换后的byte数据
	 */
	public static byte[] getBytes(long num){
		byte[] byteNum = new byte[8];
		for (int ix = 0; ix < 8; ++ix) {
			int offset = ix * 8;
			// Byte ix takes bits ix*8 to ix*8+7, so index 0 holds the least significant byte and
			// index 7 the most significant.
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}
	
	/**
     * 将long打包成高字节在前低字节在后的Byte数据
     */
	public static byte[] getBytes1(long num) {
		byte[] byteNum = new byte[8];
		for (int ix = 0; ix < 8; ++ix) {
			// The offset runs 56, 48, ..., 0, so index 0 holds the most significant byte.
			int offset = 64 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}
	
	/**   
	 * 将long打包成低字节在前高字节在后的Byte数据（长度8字节）
	 * @param num :要转成byte数据的long
	 * @return 返回转换后的byte数据
	 */
	public static byte[] getBytes2(long num) {
		byte[] byteNum = new byte[8];
		byteNum[0] = (byte) ((num >> 0) & 0xff);
		byteNum[1] = (byte) ((num >> 8) & 0xff);
		byteNum[2] = (byte) ((num >> 16) & 0xff);
		byteNum[3] = (byte) ((num >> 24) & 0xff);
		byteNum[4] = (byte) ((num >> 32) & 0xff);
		byteNum[5] = (byte) ((num >> 40) & 0xff);
		byteNum[6] = (byte) ((num >> 48) & 0xff);
		byteNum[7] = (byte) ((num >> 56) & 0xff);
		return byteNum;
	}
	
	/**
     * 将float打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes(float s) {
		// floatToIntBits maps every NaN to one canonical bit pattern, so NaN payloads are not kept
		// through the round trip.
		return getBytes(Float.floatToIntBits(s));
	}
	
	/**
     * 将float打包成高字节在前低字节在后的Byte数据
     */
	public static byte[] getBytes1(float s) {
		return getBytes1(Float.floatToIntBits(s));
	}
	
	/**
     * 将float打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes2(float s) {
		return getBytes2(Float.floatToIntBits(s));
	}

	/**
     * 将double打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes(double s) {
		return getBytes(Double.doubleToLongBits(s));
	}
	
	/**
     * 将double打包成高字节在前低字节在后的Byte数据
     */
	public static byte[] getBytes1(double s) {
		return getBytes1(Double.doubleToLongBits(s));
	}

	/**
     * 将double打包成低字节在前高字节在后的Byte数据
     */
	public static byte[] getBytes2(double s) {
		return getBytes2(Double.doubleToLongBits(s));
	}
	
	/**  
	 * 将String按指定编码转成byte数据
	 * @param strCrypta :要转成byte数据的String
	 * @param chatset :编码名称
	 * @return 返回转换后的byte数据，编码不支持时返回null
	 */
	public static byte[] getBytes(String strCrypta,String chatset){
		byte[] block=null;
		// Inside the try, a null, illegal or unsupported name leads to the null return.
		try {
			Charset.forName(chatset);
			block=strCrypta.getBytes(chatset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return block;
	}
	
	/**
     * 将String打包成Byte数据
     * 由于涉及编码问题，默认使用GBK编码
     * 解码应该使用相同名称即GBK
     */
	public static byte[] getBytes(String s) {
		return getBytes(s,"GBK");
	}
	
	
	/**   
	 * 转short型 
	 */
	public static short getShort(byte[] repos) {
		// Needs at least two bytes, or the indexing throws; repos[0] is the low byte. The mask
		// strips sign extension from the shifted byte, and the short cast turns 0xffff into -1.
		int low = (repos[0] & 0xff);
		int high = (repos[1] << 8 & 0xff00);
		short a = (short) (low | high);
		return a;
	}
	
	/**  
	 * 转char型 
	 */
	public static char getChar(byte[] b) { 
		int low = (b[0] & 0xff);
		// Unlike getShort, char is unsigned, so {0xff, 0xff} gives 65535 rather than -1.
		int high=(b[1] << 8 & 0xff00);
		char a=(char) (low | high);
		return a;
	}
 
	/**   
	 * 转int型 
	 */
	public static int getInt(byte[] repos) {

		int low = (repos[0] & 0xff);
		int high = (repos[1] << 8 & 0xff00);
		int above = (repos[2] << 16 & 0xff0000);
		// Reads four bytes, least significant first, which matches getBytes(int) and
		// getBytes2(int); {0x7a, 0, 0, 0} gives 122.
		int highest = (repos[3] << 24 & 0xff000000);

		int a =(int) (low | high | above | highest);
		return a;
	}
	
	/**转long型 
	 */
	public static long getLong(byte[] repos) {
		// 先转成long再移位，避免int移位溢出及符号扩展
		long temp0 = (repos[0] & 0xffL);
		long temp1 = ((long) repos[1] << 8 & 0xff00L);
		long temp2 = ((long) repos[2] << 16 & 0xff0000L);
		long temp3 = ((long) repos[3] << 24 & 0xff000000L);
		long temp4 = ((long) repos[4] << 32 & 0xff00000000L);
		long temp5 = ((long) repos[5] << 40 & 0xff0000000000L);
		long temp6 = ((long) repos[6] << 48 & 0xff000000000000L);
		long temp7 = ((long) repos[7] << 56 & 0xff00000000000000L);

		long a = (long) (temp0 | temp1 | temp2 | temp3 | temp4 | temp5
				| temp6 | temp7);
		return a;
	}
	
	/** 
	 * 转float型 
	 */
	public static float getFloat(byte[] repos) {
		// Reverses getBytes(float) by reading its four bytes back as the float's int bits.
		return Float.intBitsToFloat(getInt(repos));
	}
	
	/** 
	 * 转double型 
	 */
	public static double getDouble(byte[] repos) {
		// Needs eight little-endian bytes, as written by getBytes(double) or getBytes2(double).
		long l = getLong(repos);
		return Double.longBitsToDouble(l);
	}

	public static void main(String[] args) {
		System.out.println(122);
		System.out.println(122);
		System.out.println(1222222L);
		System.out.println('a');
		System.out.println(122.22f);
		System.out.println(122.22);
		System.out.println("我是好孩子");
		System.out.println("**************");
		// Each line packs a value little-endian and reads it back, so these six lines print the
		// same values as the first six lines before the separator.
		System.out.println(getShort(getBytes((short)122)));
		System.out.println(getInt(getBytes(122)));
		System.out.println(getLong(getBytes(1222222L)));
		System.out.println(getChar(getBytes('a')));
		System.out.println(getFloat(getBytes(122.22f)));
		System.out.println(getDouble(getBytes(122.22)));
	}

}
