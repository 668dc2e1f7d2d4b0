/*
 * Thin instance wrappers over java.io.File that test for a file or delete it at a path and return
 * the boolean result.
 */
package com.velroto.yphz;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

	/**
	 * 判断文件是否存在
	 */
	public boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 删除文件
	 */
	public boolean deleteFile(String path) {
		File file = new File(path);
		return file.delete();
	}
}
