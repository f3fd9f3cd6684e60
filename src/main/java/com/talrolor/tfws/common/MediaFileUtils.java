/*
 * Decides whether a path names an audio file by matching its lower-cased extension against a fixed
 * list; a path without an extension never matches.
 */
package com.talrolor.tfws.common;

/**
 * 多媒体文件类型判断
 */
public class MediaFileUtils {

	private static final String[] AUDIO_FORMATS = { "mp3", "m4a", "wav", "amr", "awb", "wma", "ogg", "oga", "aac", "mka", "mid", "midi", "3gpp" };

	/**
	 * 按扩展名判断是否音频文件
	 */
	public static boolean isAudioFileType(String pFilePath) {
		String format = FileUtils.getFileFormat(pFilePath).toLowerCase();
		for (String item : AUDIO_FORMATS) {
			if (item.equals(format)) {
				return true;
			}
		}
		return false;
	}
}
