/*
 * Blank-string test: null, empty and whitespace-only text all count as empty.
 */
package com.custom.util.jmvc;

/**
 * 描述：字符串处理类
 */
public class StrUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
