/*
 * String helpers for emptiness checks, for reading a whole stream as UTF-8 text, and for
 * converting between Date and the "yyyy-MM-dd HH:mm:ss" text used for stored start times.
 */
package com.talrolor.tfws.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * null、空串或只有空白时为 true
	 */
	public static boolean isEmpty(String pInput) {
		return pInput == null || pInput.trim().length() == 0;
	}

	/**
	 * 同 isEmpty，另外 org.json 把 JSON null 读成的 "null" 也算空
	 */
	public static boolean isEmptyWithNull(String pInput) {
		return isEmpty(pInput) || pInput.trim().equals("null");
	}

	/**
	 * 以 UTF-8 读完整个流
	 */
	public static String InputStreamToString(InputStream pInputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// All bytes are gathered before decoding, so multi-byte characters split across 4096-byte
		// reads still decode correctly.
		while ((len = pInputStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转日期；无法解析时为 null
	 */
	public static Date toDate(String pDate) {
		try {
			// A new SimpleDateFormat is made on each call, so no instance of that class is shared
			// between threads. Only a ParseException is turned into null.
			return new SimpleDateFormat(DATE_TIME).parse(pDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按格式取当前时间
	 */
	public static String Date_GetNowByFormat(String pFormat) {
		return new SimpleDateFormat(pFormat).format(new Date());
	}
}
