/*
 * Signs a request so that the client and the server reach the same digest from the same parameters
 * and secret.
 */
package cn.com.velnelix.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.util.DigestUtils;

public abstract class RESTfulUtils {

	/**
	 * MD5, as 32 lowercase hex digits, of appsecret, then each name and its value in name order,
	 * then appsecret again: {b=2, a=1} with secret s signs "sa1b2s".
	 */
	public static String sign(Map<String, String> params, String appsecret) {
		StringBuilder text = new StringBuilder(appsecret);
		// The TreeMap copy sorts names in natural string order, so the order of the caller's map
		// does not matter. A null value appends the text null, and a null name throws
		// NullPointerException.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			text.append(entry.getKey()).append(entry.getValue());
		}
		text.append(appsecret);
		return DigestUtils.md5DigestAsHex(text.toString().getBytes(StandardCharsets.UTF_8));
	}
}
