/*
 * Checked exception with no fields and no message, built through the implicit constructor.
 */
package com.solleto.novel.exception;

public class DetectNewEpisode extends Exception {
}
