/*
 * Provides a static index lookup that ignores its argument and always returns zero.
 */
package com.solleto.novel.logic;

public abstract class IndexHelper {
    public static int getIndex(GetIndexInterface obj) {
        return 0;
    }
}
