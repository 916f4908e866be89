package com.solleto.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevelopUtilTest {
    private static final String MARKED = "<html><head><meta charset=\"UTF-8\"><META NAME='noregist' content=\"1\"><title>t</title></head><body><p>本文</p></body></html>";
    // "noregist" only as a value, and a longer name: neither refuses registration.
    private static final String UNMARKED = "<html><head><meta name=\"robots\" content=\"noregist\"><meta name=\"noregistration\"></head><body><p>本文</p></body></html>";

    /** A page whose author refuses registration carries meta name=noregist; both overloads see it. */
    @Test
    public void noRegistMarkIsFoundInTextAndInParsedPage() {
        assertTrue(DevelopUtil.isNoRegist(MARKED));
        assertTrue(DevelopUtil.isNoRegist(Jsoup.parse(MARKED)));
        assertFalse(DevelopUtil.isNoRegist(UNMARKED));
        assertFalse(DevelopUtil.isNoRegist(Jsoup.parse(UNMARKED)));
    }

    @Test
    public void pageNumbersChangeJustAfterAFullPage() {
        assertEquals(1, DevelopUtil.getPageNo(1, 100));
        assertEquals(1, DevelopUtil.getPageNo(100, 100));
        assertEquals(2, DevelopUtil.getPageNo(101, 100));

        // No known items yet: the first page.
        assertEquals(1, DevelopUtil.getCheckPage(0, 30));
        assertEquals(1, DevelopUtil.getCheckPage(30, 30));
        assertEquals(2, DevelopUtil.getCheckPage(31, 30));
    }
}
