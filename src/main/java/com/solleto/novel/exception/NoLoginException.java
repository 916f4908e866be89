/*
 * Checked exception that can be built with or without a message; PermissionDeniedException extends
 * it.
 */
package com.solleto.novel.exception;

public class NoLoginException extends Exception {
    public NoLoginException(){}
    public NoLoginException(String msg){
        super(msg);
    }
}
