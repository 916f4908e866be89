/*
 * Checked exception whose only constructor requires a message string.
 */
package com.solleto.novel.exception;

public class RetryException extends Exception {
    public RetryException(String message){
        super(message);
    }
}
