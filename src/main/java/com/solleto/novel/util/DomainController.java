package com.solleto.novel.util;

/**
 * Per-site rules on what the reader may do with a page.
 */
public class DomainController {

    /**
     * Sites that forbid copying their text: the reader disables selecting and copying it there.
     */
    private static final String[] LIMIT_COPY_DOMAINS = {
            "alphapolis.co.jp",
            "estar.jp",
            "novema.jp",
            "berrys-cafe.jp",
            "no-ichigo.jp",
    };

    public static boolean isLimitCopy(String url) {
        if (url == null) {
            return false;
        }
        for (String domain : LIMIT_COPY_DOMAINS) {
            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }
}
