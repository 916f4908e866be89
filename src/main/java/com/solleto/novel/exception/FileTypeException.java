/*
 * IOException subtype whose single constructor requires a message string.
 */
package com.solleto.novel.exception;

import java.io.IOException;

public class FileTypeException extends IOException {
    public FileTypeException(String msg){
        super(msg);
    }
}
