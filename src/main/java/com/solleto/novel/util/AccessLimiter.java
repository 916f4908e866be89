/*
 * Throttles requests per host group by sleeping the calling thread until that group's earliest
 * next time has passed. applyLimit maps a URL to a group and an interval by substring match.
 * waitIfNeed keeps the next allowed times in one map held by a lazily created singleton.
 */
package com.solleto.novel.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AccessLimiter {

  private static final String HERMELN = "syosetu.org";
  private static final String KAKUYOMU = "kakuyomu.jp";
  private static final String OTHRE = "__other__";
  private static final String PIXIV = "pixiv.net";
  private static AccessLimiter instance;
  private Map<String, Date> limitMap = new HashMap<String, Date>();

  public static void applyLimit(String url) {
    AccessLimiter limiter = AccessLimiter.getInstance();

    // Checked in order, so a URL holding several host strings takes the first match; /ajax/ paths
    // get the shorter interval.
    if (url.contains(PIXIV)) {
      if (url.contains("/ajax/")) {
        limiter.waitIfNeed(PIXIV, 1100);
      } else {
        limiter.waitIfNeed(PIXIV, 2200);
      }
    } else if (url.contains(HERMELN)) {
      limiter.waitIfNeed(HERMELN, 5000);
    } else if (url.contains(KAKUYOMU)) {
      limiter.waitIfNeed(KAKUYOMU, 2500);
    } else {
      limiter.waitIfNeed(OTHRE, 2000);
    }
  }

  public static AccessLimiter getInstance() {
    if (instance == null) {
      instance = new AccessLimiter();
    }
    return instance;
  }

  /**
   * A call at t=0 with 5000 stores 5000; a call at t=1000 then sleeps 4000 and stores about 10000.
   */
  private void waitIfNeed(String host, int waitMsec) {
    if (limitMap.containsKey(host)) {
      Date last = limitMap.get(host);
      Date current = new Date();
      long wait = last.getTime() - current.getTime();
      if (wait > 0) {
        DevelopUtil.sleep(wait);
      }
    }
    // 次に通れる日時をセット
    limitMap.put(host, new Date(new Date().getTime() + waitMsec));
  }
}
