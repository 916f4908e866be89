/*
 * Extends Progress so a progress display can also show a text message.
 */
package com.solleto.novel.util;

public interface MessageProgress extends Progress {
	/** メッセージ設定 */
	void setMessage(String msg);
}
