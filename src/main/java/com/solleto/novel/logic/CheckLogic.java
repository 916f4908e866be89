/*
 * Validates a slash-separated group string, returning a Japanese error message for a leading
 * slash, an unescaped trailing or doubled slash, or a trailing backslash, and null when valid.
 */
package com.solleto.novel.logic;

import com.solleto.novel.util.StringUtil;

public class CheckLogic {
    public static String checkInputGroup(String groups) {
        if(groups.startsWith("/")) return "先頭に / を入力しないでください";
        if(groups.endsWith("/") && !groups.endsWith("\\/")) return "末尾に / を入力しないでください";
        if(StringUtil.getMatchStringWithoutGroup(groups, "(?<!\\\\)//") != null) return "連続で / を入力しないでください";
        if(groups.endsWith("\\")) return "末尾に \\ を入力しないでください";
        return null;
    }
}
