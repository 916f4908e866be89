/*
 * Subtype of NoLoginException, so any handler catching NoLoginException also receives it.
 */
package com.solleto.novel.exception;

public class PermissionDeniedException extends NoLoginException {
    public PermissionDeniedException(){}
    public PermissionDeniedException(String msg){
        super(msg);
    }
}
