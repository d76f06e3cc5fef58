/*
 * Checks getPinYinHeadChar. Each Chinese character becomes the first letter of its pinyin: z for 曾
 * as a surname, and c for 重 in 重庆. Latin letters, spaces and digits pass through unchanged, empty
 * input gives empty, and null gives null.
 */
package com.valtanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contacts are sorted and searched by the namePinyin that MDSContactInfo takes from here. */
@RunWith(RobolectricTestRunner.class)
public class ContactLocaleUtilsTest {

    @Test
    public void chineseCharactersGiveTheirPinyinInitialOthersStay() {
        assertEquals("zs", ContactLocaleUtils.getPinYinHeadChar("张三"));
        assertEquals("surnames are read as surnames", "zxx", ContactLocaleUtils.getPinYinHeadChar("曾小贤"));
        assertEquals("cq", ContactLocaleUtils.getPinYinHeadChar("重庆"));
        // Only 李 is replaced, by l; "Tom", both spaces and the 8 stay as they are.
        assertEquals("Tom l 8", ContactLocaleUtils.getPinYinHeadChar("Tom 李 8"));
        assertEquals("", ContactLocaleUtils.getPinYinHeadChar(""));
        assertNull(ContactLocaleUtils.getPinYinHeadChar(null));
    }
}
