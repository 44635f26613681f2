/*
 * Appends timestamped lines to hangxin.txt in FileUtil.getPathDir(), creating the file on first
 * use.
 */
package cn.raldetra.ebp.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalLog {
	/**
	 * Month and day are unpadded; hours and minutes use two digits in 24-hour time.
	 */
	public static final SimpleDateFormat yearFormat = new SimpleDateFormat(
			"yyyy年M月d日 HH:mm");

	public static void write(String infoString) {
		FileOutputStream fos = null;
		try {
			File file = new File(FileUtil.getPathDir(), "hangxin.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			// true opens in append mode, so earlier entries are kept; getBytes uses the platform
			// default charset.
			fos = new FileOutputStream(file, true);
			StringBuilder sb = new StringBuilder();
			sb.append(yearFormat.format(new Date()));
			sb.append(":");
			sb.append(infoString);
			sb.append("\n");
			fos.write(sb.toString().getBytes());
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the stream even after an IOException that was only printed.
			StreamUtil.release(fos);
		}
	}
}
