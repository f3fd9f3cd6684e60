/*
 * Builds the app's paths under the external storage root and turns local images and videos into
 * thumbnails. SDCardDIR is the shared root every path starts from, so checkMyDir and
 * getLocalFilePath depend on it being set. The file-type checks compare the lower-cased extension
 * from FileUtils.getFileFormat.
 */
package com.talrolor.tfws.common;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import com.talrolor.tfws.model.AppGlobal;

/**
 * 常用工具：单位换算、本地文件路径、图片
 */
public class MyUtils {

	/**
	 * 外部存储根目录（结尾没有 "/"），AppContext 启动时更新
	 */
	public static String SDCardDIR = Environment.getExternalStorageDirectory().toString();

	/**
	 * dp 转 px
	 */
	public static int Dip2Px(Context pContext, int pDip) {
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15.5, which
		// casts to 15.
		return (int) (pDip * pContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 建立应用的本地目录
	 */
	public static void checkMyDir() {
		String[] dirs = { AppGlobal.SD_User, AppGlobal.SD_School, AppGlobal.SD_Subject, AppGlobal.SD_Answer, AppGlobal.SD_Cache };
		for (String dir : dirs) {
			new File(SDCardDIR + dir).mkdirs();
		}
	}

	/**
	 * 本地文件路径。pType：1 用户头像，2 学校标志，3 课题资源，4 答案文件。
	 * pFromUrl 为 true 时 pName 是URL或路径，只取最后一段（去掉 "?" 之后的参数）
	 */
	public static String getLocalFilePath(int pType, String pName, boolean pFromUrl) {
		// An unknown pType leaves dir empty, so the file lands directly under the storage root.
		String dir = "";
		switch (pType) {
		case 1:
			dir = AppGlobal.SD_User;
			break;
		case 2:
			dir = AppGlobal.SD_School;
			break;
		case 3:
			dir = AppGlobal.SD_Subject;
			break;
		case 4:
			dir = AppGlobal.SD_Answer;
			break;
		}
		String name = pName;
		if (pFromUrl) {
			// The query is cut first so a '/' inside it is not taken as the file name:
			// ".../a/b.mp3?v=2" gives "b.mp3".
			if (name.indexOf('?') >= 0) {
				name = name.substring(0, name.indexOf('?'));
			}
			name = FileUtils.getFileName(name);
		}
		return SDCardDIR + dir + "/" + name;
	}

	public static boolean checkFileExists(String pPath) {
		return new File(pPath).isFile();
	}

	/**
	 * 读本地图片，没有或无法解码时为 null
	 */
	public static Bitmap getLocalBitmap(String pPath) {
		return BitmapFactory.decodeFile(pPath);
	}

	/**
	 * 图片缩图；尺寸未知（0）时返回原图
	 */
	public static Bitmap getImageThumbnail(String pPath, int pWidth, int pHeight) {
		Bitmap bitmap = getLocalBitmap(pPath);
		if (bitmap == null || pWidth <= 0 || pHeight <= 0) {
			return bitmap;
		}
		// OPTIONS_RECYCLE_INPUT recycles the full-size bitmap, so only the returned thumbnail may
		// be used afterwards.
		return ThumbnailUtils.extractThumbnail(bitmap, pWidth, pHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 视频缩图，无法取帧时为 null
	 */
	public static Bitmap getVideoThumbnail(String pPath, int pWidth, int pHeight, int pKind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(pPath, pKind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, pWidth, pHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static boolean checkIFImageFile(String pPath) {
		String format = FileUtils.getFileFormat(pPath).toLowerCase();
		return format.equals("png") || format.equals("jpeg") || format.equals("jpg");
	}

	public static boolean checkIFVideoFile(String pPath) {
		String format = FileUtils.getFileFormat(pPath).toLowerCase();
		return format.equals("mp4") || format.equals("3gp");
	}

	public static boolean checkIFZipFile(String pPath) {
		return FileUtils.getFileFormat(pPath).toLowerCase().equals("zip");
	}
}
