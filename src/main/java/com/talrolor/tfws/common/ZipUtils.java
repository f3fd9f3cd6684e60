/*
 * Packs files into a zip and unpacks a zip into a folder, and both directions stream through the
 * shared copy helper with an 8 KB buffer. zipFiles stores each file under its bare name. Two files
 * with the same name in different folders therefore collide, and the second putNextEntry throws a
 * ZipException. upZipFile creates the folders an entry needs before writing it.
 */
package com.talrolor.tfws.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩与解压
 */
public class ZipUtils {

	/**
	 * 把文件压缩进 pZipFile，每个文件以文件名为条目
	 */
	public static void zipFiles(Collection<File> pFiles, File pZipFile) throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(pZipFile));
		try {
			for (File file : pFiles) {
				// Each entry is closed before the next putNextEntry. The input file is closed in
				// finally even if copying fails, and the outer finally closes the zip itself.
				zipout.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, zipout);
				} finally {
					in.close();
				}
				zipout.closeEntry();
			}
		} finally {
			zipout.close();
		}
	}

	/**
	 * 解压到 pFolderPath，建立需要的目录
	 */
	public static void upZipFile(File pZipFile, String pFolderPath) throws IOException {
		File folder = new File(pFolderPath);
		ZipFile zf = new ZipFile(pZipFile);
		try {
			for (ZipEntry entry : java.util.Collections.list(zf.entries())) {
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made for file entries too, because an archive can list a file
				// without listing its directory entry first.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	private static void copy(InputStream pIn, OutputStream pOut) throws IOException {
		// Copies until read returns -1. The streams are left open, so the caller closes them.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = pIn.read(buffer)) != -1) {
			pOut.write(buffer, 0, len);
		}
	}
}
