/*
 * Static file helpers built on java.io. They open plain or gzip files as buffered text readers in
 * a given charset and check whether a file or directory exists. They can also delete child entries
 * whose numeric names are at or below a cutoff, and guess a text file's charset from its first two
 * bytes. Most errors are printed and turned into a null result or a skipped entry rather than
 * thrown.
 */
package org.cyronix.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

/**
 * 文件读、写、改相关技术
 */
public class FileEdit {

	private static Logger logger = Logger.getLogger(FileEdit.class);

	/**
	 * 初始化缓冲读取流
	 * 
	 * @param url
	 * @param code
	 * @return BufferedReader
	 */
	public static BufferedReader initReader(String url, String code) {
		// Returns null when the file is missing or the charset name is rejected; the caller owns
		// the returned reader and must close it.
		BufferedReader reader = null;
		File file = new File(url);
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(fis, code));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reader;
	}

	/**
	 * 初始化GZIP缓冲读取流
	 * 
	 * @param url
	 * @param code
	 * @return BufferedReader
	 */
	public static BufferedReader initGZIPReader(String url, String code) {
		// Same as initReader, but the file must be gzip data. A file without a gzip header makes
		// the constructor throw; the file is closed and null is returned.
		BufferedReader reader = null;
		File file = new File(url);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(fis), code));
			} catch (Exception e) {
				e.printStackTrace();
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}
		return reader;
	}

	/**
	 * 校验文件目录是否存在，如果不存在则创建。
	 * 
	 * @param url
	 * @return boolean
	 */
	public static synchronized boolean checkFileDirHaveACreate(String url) {
		boolean ifCreate = false;
		File file = new File(url);
		// True when the path was missing or is a plain file and mkdir was attempted; mkdir's
		// result is not checked, and it creates only the last path element.
		if (!(file.exists() && file.isDirectory())) {
			ifCreate = true;
			file.mkdir();
		}
		return ifCreate;
	}

	/**
	 * 校验文件是否存在。存在返回true，不存在返回false
	 * 
	 * @param url
	 * @return boolean
	 */
	public static synchronized boolean checkFileHave(String url) {
		boolean ifHave = false;
		File file = new File(url);
		if (file.exists() && !file.isDirectory()) {
			ifHave = true;
		}
		return ifHave;
	}

	/**
	 * 根据目录下文件为时间戳，删除指定时间以前所有文件和目录
	 * 
	 * @param path
	 * @param time
	 */
	public static synchronized void deleteFileDAndF(String path, String time) {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] childFileArray = file.listFiles();
			// Not inside the try, so a non-numeric time throws out of the method.
			long jidian = Long.parseLong(time);
			for (int i = 0; i < childFileArray.length; i++) {
				try {
					File childFile = childFileArray[i];
					String fileName = childFile.getName();
					logger.info("~~~fileName~~~" + fileName);
					// Children whose names are not numbers throw here and are skipped. E.g. with
					// time "1500", entries named "1000" and "1500" are deleted, "2000" is kept and
					// "tmp" is skipped.
					long fileInt = Long.parseLong(fileName);
					if (fileInt <= jidian) {
						deleteDirectory(childFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}
		}
	}

	/**
	 * 删除文件及文件夹
	 * 
	 * @param file
	 */
	public static void deleteDirectory(File file) {
		if (file.exists()) {
			String fileName = file.getName();
			if (file.isDirectory()) {
				// Depth-first, so a directory's contents are deleted before the directory itself.
				for (File fileChild : file.listFiles()) {
					deleteDirectory(fileChild);
				}
			}
			// A failed delete is only logged; the method still returns normally.
			boolean ifDelete = file.delete();
			logger.info("~~~~~file:" + fileName + "，删除结果为" + ifDelete);
		}
	}

	/**
	 * 判断文件的编码格式
	 * 
	 * @param file
	 * @return 文件编码格式
	 */
	public static String initFileCharset(File file) {
		String code = null;
		BufferedInputStream bin = null;
		try {
			bin = new BufferedInputStream(new FileInputStream(file));
			// Combines the first two bytes big-endian, e.g. EF BB gives 0xefbb. An empty file
			// reads -1 twice, giving -257, which falls to the default.
			int p = (bin.read() << 8) + bin.read();
			switch (p) {
			case 0xefbb:
				code = "UTF-8";
				break;
			case 0xfffe:
				code = "Unicode";
				break;
			case 0xfeff:
				code = "UTF-16BE";
				break;
			// Any file without one of these markers, including UTF-8 without a marker, is reported
			// as GBK.
			default:
				code = "GBK";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the file cannot be opened or read.
		return code;
	}

}
