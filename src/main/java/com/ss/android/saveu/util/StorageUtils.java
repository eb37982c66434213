/*
 * Builds directory paths under external storage or the app cache, creating each directory before
 * returning its path and returning an empty string when creation fails. Returned paths end with a
 * separator, so callers can append file names directly.
 */
package com.ss.android.saveu.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	//数据存放的主目录
	private static final String ESSAY_DIR = "essay_dir";
	
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static String getPatchDir(Context context){
		return getCacheSubDir(context, "patch_dir");
	}

	public static String getLogDir(Context context) {
		return getStorageDir(context, "log");
	}

	public static String getStorageDir(Context context, String dir) {
		StringBuilder dstDir = new StringBuilder();
		// For dir "log" this gives <external>/essay_dir/log/ when mounted, otherwise <cache>/log/.
		if (isExternalStorageMounted()) {
			dstDir.append(getEssayDir());
		} else {
			dstDir.append(getCacheDirPath(context));
		}
		dstDir.append(dir);
		dstDir.append(File.separator);

		String dstDirStr = dstDir.toString();
		return ensureDir(dstDirStr) ? dstDirStr : "";
	}

	public static String getCacheSubDir(Context context, String sub) {
		StringBuilder dstDir = new StringBuilder();
		dstDir.append(getCacheDirPath(context));
		dstDir.append(sub);
		dstDir.append(File.separator);

		String dstDirStr = dstDir.toString();
		return ensureDir(dstDirStr) ? dstDirStr : "";
	}

	public static String getEssayDir(){
	    StringBuilder result = new StringBuilder();
	    result.append(Environment.getExternalStorageDirectory().getAbsolutePath());
	    result.append(File.separator);
	    result.append(ESSAY_DIR);
	    result.append(File.separator);
	    return result.toString();
	}
	
	/**
	 * 确保目录存在，如果没有就自动创建目录
	 * @param url 目录路径
	 * @return 目录是否存在
	 */
	public static boolean ensureDir(String url) {
		File f = new File(url);
		// mkdirs runs when the path is missing or is a plain file; a file already at the path
		// makes mkdirs return false.
		return !f.exists() || !f.isDirectory() ? f.mkdirs() : true;
	}

	public static void deleteRobustFiles(String url) {
		if(url == null || url.trim().length() == 0){
			return;
		}
		File file = new File(url);
		if(file.exists() && file.isDirectory()){
			File[] files = file.listFiles();
			for(File file1 : files){
				// Deletes only regular files whose absolute path contains _robust, without
				// entering subdirectories.
				if(file1.isFile() && file1.getAbsolutePath().contains("_robust")){
					file1.delete();
				}
			}
		}
	}

	public static String getCacheDirPath(Context context) {
		File f = context.getCacheDir();
		// The trailing slash lets callers concatenate subdirectory names directly.
		return f == null ? null : f.getAbsolutePath() + "/";
	}
}
