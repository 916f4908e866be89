/*
 * FileNotFoundException subtype, so handlers for IOException also catch it; carries no message.
 */
package com.solleto.novel.exception;

import java.io.FileNotFoundException;

public class NoRegistException extends FileNotFoundException {
}
