package com.valtanor.ui;

import android.icu.text.Transliterator;

/**
 * Name initials for sorting and searching contacts: each Chinese character gives the first letter
 * of its pinyin ("张三" gives "zs"), every other character is kept as it is ("Tom李" gives "Toml").
 */
public class ContactLocaleUtils {

	/** The first character is read as a surname (曾 is zeng, 单 is shan), the others as usual. */
	private static Transliterator sSurname;
	private static Transliterator sCommon;

	public static synchronized String getPinYinHeadChar(String name) {
		if (name == null) {
			return null;
		}
		// Both are built together on first use. The method is synchronized, so they are built once
		// and never seen half set.
		if (sCommon == null) {
			sSurname = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
			sCommon = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		StringBuilder initials = new StringBuilder();
		for (int i = 0; i < name.length(); ) {
			// Walks by code point, so a character stored as two chars is read as one.
			int cp = name.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				String pinyin = (i == 0 ? sSurname : sCommon).transliterate(ch).trim();
				// When transliteration gives nothing, the character itself stands as its initial.
				initials.append(pinyin.length() > 0 ? pinyin.substring(0, 1) : ch);
			} else {
				initials.append(ch);
			}
			i += Character.charCount(cp);
		}
		return initials.toString();
	}
}
