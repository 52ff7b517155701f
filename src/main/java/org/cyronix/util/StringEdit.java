package org.cyronix.util;

import java.util.regex.Pattern;

/**
 * 字符串处理相关技术
 */
public class StringEdit {

	/**
	 * 在字符串中查找正则表达式，找到返回true，否则返回false
	 * 
	 * @param str
	 * @param regex
	 * @return boolean
	 */
	public static boolean searchString(String str, String regex) {
		return Pattern.compile(regex).matcher(str).find();
	}
}
