/*
 * Small path helpers that split on the last '/' and the last '.', used to name local files and to
 * judge media types by extension.
 */
package com.talrolor.tfws.common;

import java.io.File;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 路径或URL的最后一段
	 */
	public static String getFileName(String pFilePath) {
		// With no '/', lastIndexOf gives -1 and the whole string is returned.
		return pFilePath.substring(pFilePath.lastIndexOf('/') + 1);
	}

	/**
	 * 扩展名（不含点），没有时为 ""
	 */
	public static String getFileFormat(String pFileName) {
		String name = getFileName(pFileName);
		int point = name.lastIndexOf('.');
		return point < 0 ? "" : name.substring(point + 1);
	}

	/**
	 * 文件大小（字节），不存在时为 0
	 */
	public static long getFileSize(String pFilePath) {
		return new File(pFilePath).length();
	}

	/**
	 * 换算文件大小：1 B，2 KB，3 MB，4 GB
	 */
	public static double formatFileSize(long pSize, int pUnit) {
		// Divides by 1024 to the power pUnit-1: 3145728 bytes with unit 3 give 3.0.
		return pSize / Math.pow(1024, pUnit - 1);
	}
}
