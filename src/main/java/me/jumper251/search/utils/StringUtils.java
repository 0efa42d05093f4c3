/*
 * Builds random strings from the 62 letters and digits with SecureRandom; a length of zero or less
 * gives an empty string.
 */
package me.jumper251.search.utils;

import java.security.SecureRandom;

public class StringUtils {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	public static String getRandomString(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		return sb.toString();
	}
}
