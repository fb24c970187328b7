/*
 * Static file helpers: a recursive size total in megabytes and a channel-based copy that reports
 * success as a boolean.
 */
package com.elbera.communityclient.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil {
	/*
	* 递归方法计算文件的大小（MB）
	*/
	public static double getDirSize(File dir) {
		// A missing path counts as 0 MB, so it adds nothing to a parent's total.
		if (!dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			// Bytes to MB, e.g. 3 145 728 / 1024 / 1024 = 3.0.
			return dir.length() / 1024.0 / 1024.0;
		}
		File[] files = dir.listFiles();
		double dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += getDirSize(files[i]);
		}
		return dirSize;
	}

	/*
	 * 实现文件的复制
	 */
	public static boolean copyTo(File oldFile, File newFile) {
		FileInputStream fi = null;
		FileChannel fic = null;
		FileOutputStream fo = null;
		FileChannel foc = null;
		try {
			fi = new FileInputStream(oldFile);
			// Creates newFile, or truncates it if it already exists.
			fo = new FileOutputStream(newFile);
			fic = fi.getChannel(); // 得到对应的文件通道
			foc = fo.getChannel();// 得到对应的文件通道
			// Copies the whole source, from position 0 for fic.size() bytes, into the output
			// channel.
			fic.transferTo(0, fic.size(), foc);// 连接两个通道，并且从in通道读取，然后写入out通道
		} catch (IOException e) {
			e.printStackTrace();
			// The finally block still runs, closing whatever was opened before the failure.
			return false;
		} finally {
			try {
				if (fi != null) {
					fi.close();
				}
				if (fic != null) {
					fic.close();
				}
				if (fo != null) {
					fo.close();
				}
				if (foc != null) {
					foc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
