package com.valtanor.sms;

/**
 * Recognises the permission grants that the dispatch server sends as text messages and keeps the
 * last one read. A grant reads "ZILTE#<type>#<content>": type 2 grants App permissions, any other
 * type WiFi permissions; content is the list of what was granted, as it is shown to the user.
 * IsMSGZILTE parses a text; getType and getContent then give the grant it found.
 */
public class SmsPermitUtils {
	private static final String PERMIT_TAG = "ZILTE";
	private static final String SEPARATOR = "#";

	/**
	 * Shared static state: each successful parse overwrites the last grant for all callers.
	 */
	private static int sType = 0;
	private static String sContent = "";

	/**
	 * Returns true when text is a permission grant and keeps its type and content; any other text
	 * returns false and leaves the last grant as it was.
	 */
	public static boolean IsMSGZILTE(String text) {
		if (text == null) {
			return false;
		}
		// A limit of 3 keeps any further '#' in the content, e.g. "ZILTE#2#a#b" gives content
		// "a#b".
		String[] parts = text.split(SEPARATOR, 3);
		// The tag is case-sensitive and must open the text with nothing before it.
		if (parts.length != 3 || !PERMIT_TAG.equals(parts[0])) {
			return false;
		}
		try {
			// trim accepts " 2 ". A type that is not a number rejects the whole text and leaves
			// the last grant unchanged.
			sType = Integer.parseInt(parts[1].trim());
		} catch (NumberFormatException e) {
			return false;
		}
		// The content may be empty: "ZILTE#1#" gives "".
		sContent = parts[2];
		return true;
	}

	public static int getType() {
		return sType;
	}

	public static String getContent() {
		return sContent;
	}
}
