/*
 * Maps a file extension to a drawable icon resource id for display.
 */
package cn.raldetra.ebp.util;

import cn.raldetra.ebp.R;

/**
 * 根据不同的类型，显示不同的文件类型
 */
public class FileTypeUtil {
	/**
	 * Matching uses case-sensitive equals, so "JPG" or null falls through to icon_wz while "jpg"
	 * gives icon_pic. Branches are tested top to bottom, and the first match wins. Any extension
	 * outside these lists, including an empty string, gets the default icon_wz.
	 */
	public static int getFileType(String extName) {

		if ("doc".equals(extName) || "dot".equals(extName)
				|| "docx".equals(extName) || "dotx".equals(extName)) {
			return R.drawable.icon_doc;
		} else if ("txt".equals(extName) || "rtf".equals(extName)) {
			return R.drawable.icon_xdoc;
		} else if ("pdf".equals(extName)) {
			return R.drawable.icon_ppt;
		} else if ("xls".equals(extName) || "xlsx".equals(extName)
				|| "xlt".equals(extName) || "xltx".equals(extName)
				|| "csv".equals(extName)) {
			return R.drawable.icon_excel;
		} else if ("ppt".equals(extName) || "pptx".equals(extName)
				|| "pot".equals(extName) || "potx".equals(extName)) {
			return R.drawable.icon_ppt;
		} else if ("jpg".equals(extName) || "jpeg".equals(extName)
				|| "png".equals(extName) || "gif".equals(extName)
				|| "bmp".equals(extName)) {
			return R.drawable.icon_pic;
		} else if ("rar".equals(extName) || "zip".equals(extName)
				|| "7z".equals(extName)) {
			return R.drawable.icon_rar;
		}

		return R.drawable.icon_wz;
	}
}
