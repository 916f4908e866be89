package com.solleto.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solleto.novel.TestSupport;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlEditUtilsTest {
    private static final String PAGE = "<html><head><title>一通目</title><script>var ad = 1;</script></head><body>"
            + "<h1>一通目の手紙</h1>"
            + "<p>岬の<ruby><rb>灯台</rb><rp>(</rp><rt>とうだい</rt><rp>)</rp></ruby>に手紙が届いた。</p>"
            + "<p>差出人は<ruby>不明<rt>ふめい</rt></ruby>だった。</p>"
            + "</body></html>";

    @Rule
    public TestSupport support = new TestSupport();

    /** The text-to-speech conversion: the page cleaned by jsoup, each ruby turned into its reading markers. */
    @Test
    public void pageForSpeechKeepsParagraphsAndSpeaksRubyReadings() {
        String html = new HtmlEditUtils().getHtmlForTextToSpeech(support.app, PAGE, "https://example.com/novel/1.html", null);

        Document doc = Jsoup.parse(html);
        assertEquals(2, doc.select("p").size());
        assertFalse(html.contains("var ad"));
        String first = doc.select("p").get(0).text();
        assertEquals("岬の«««灯台‖‖‖とうだい‖‖‖とうだい»»»に手紙が届いた。", first);
        assertEquals("岬の灯台（とうだい）に手紙が届いた。", HtmlEditUtils.getFuriganaEscapedTextForDisplay(first));
        // A ruby without rb takes its base text from the ruby itself.
        assertTrue(doc.select("p").get(1).text().contains("«««不明‖‖‖ふめい‖‖‖ふめい»»»"));
        assertEquals("差出人はふめいだった。", HtmlEditUtils.getFuriganaEscapedTextForSpeech(doc.select("p").get(1).text()));
    }

    /** A dream page fills its names placeholders from the page's name setting, even where a placeholder carries another class too. */
    @Test
    public void dreamPageFillsNamesBesideAnOrdinaryClass() {
        String page = "<html><head><title>夢</title></head><body class=\"YZ1\"><script>\nvar shokiYZ1=\"太郎,花子\";\n</script>"
                + "<p><span class=\"names0 bold\">名前</span>と<span class=\"names1\">名前</span>は手紙を読んだ。</p></body></html>";

        String html = HtmlEditUtils.clearStyleForNormalMode(support.app, page, "https://example.com/dream/1.html", 20, 1.5f);

        assertEquals("太郎と花子は手紙を読んだ。", Jsoup.parse(html).select("p").text());
    }
}
