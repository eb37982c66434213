/*
 * Finds the "name=value" part for one parameter in a header line, or returns null.
 */
package com.evsaria.frameworks.baselib.network.http.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Http Header解析
 */
public class HeaderParamParser {
	/**
	 * The name stays in the result, e.g. "charset=utf-8".
	 */
	public static String findParam(String line, String paramName) {
		Matcher matcher = Pattern.compile(".*(((" + paramName + "=[^;]*)|(" + paramName + "=\"[\";]*))|("
				+ paramName + "=.*$)).*").matcher(line);
		if (matcher.matches()) {
			return matcher.group(1);
		}
		return null;
	}
}
