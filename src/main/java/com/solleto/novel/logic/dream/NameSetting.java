/*
 * Holds one name-replacement entry: the form input, cookie and tag class it maps to, plus the
 * site's default name and the reader's chosen value.
 */
package com.solleto.novel.logic.dream;

/**
 * 名前設定データ
 * 変換で利用
 */
public class NameSetting {
    /**
     * 対象のinput名
     */
    public String inputName;
    /**
     * 対象のcookie名
     */
    public String cookieName;
    /**
     * ウェブ上での名前
     */
    public String defaultValue;
    /**
     * 設定値
     */
    public String value;
    /**
     * 対象のタグ名
     */
    public String targetTag;
    public String targetWord;
    /**
     * 対象となるclass
     */
    public String targetClass;
}
