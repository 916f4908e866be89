/*
 * Tracks an optional expiry time. When none is set the limit never expires; otherwise it expires
 * once the current time is strictly after that time.
 */
package com.solleto.novel.util;

import java.util.Date;

//  期限
public class TimeLimit {

    private Date expireDate = null;

    public boolean isExpired() {
        if (expireDate == null) {
            return false;
        }
        return new Date().after(expireDate);
    }

    public void setExpireByHours(int hours) {
        setExpireDate(TimeUtil.getOffsetDateByHour(new Date(), hours));
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }
}
