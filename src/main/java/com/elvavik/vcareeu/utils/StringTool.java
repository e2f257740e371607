/*
 * Builds URL-encoded form bodies through the one shared instance that insteans returns.
 */
package com.elvavik.vcareeu.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringTool {

	private static final StringTool stringTool = new StringTool();

	public static StringTool insteans() {
		return stringTool;
	}

	/**
	 * The form k=v&k=v of params, each value URL-encoded in encode.
	 */
	public StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer buffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Only the value is encoded, the key is appended as it stands, and pairs follow
				// the map's iteration order.
				buffer.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), encode)).append('&');
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		// Drops the trailing & left by the loop; an empty map gives length 0, which stays 0. For
		// example a=1 and b="x y" give a=1&b=x+y& and then a=1&b=x+y.
		buffer.setLength(Math.max(0, buffer.length() - 1));
		return buffer;
	}
}
