/*
 * Shared default for hasNameSetting, which here is always false.
 */
package com.solleto.novel.logic.tategaki;

public abstract class ConverterDefaults {
    public static boolean hasNameSetting(Converter conv){ return false; }
}
