package com.solleto.novel.ui;

import com.solleto.novel.util.StringUtil;

import java.io.File;

/**
 * One place the episode text files can be kept: the internal files directory or an external one
 * (SD card). toString is the line shown in the storage choice.
 */
public class DirData {
    private final File file;
    private final long free;
    private final boolean sdCard;

    public DirData(File file, boolean sdCard) {
        this.file = file;
        this.free = file.getUsableSpace();
        this.sdCard = sdCard;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }

    /**
     * Usable bytes when the list was made.
     */
    public long getFree() {
        return free;
    }

    public boolean isSdCard() {
        return sdCard;
    }

    @Override
    public String toString() {
        return (sdCard ? "SDカード" : "内部ストレージ") + " (空き " + StringUtil.getSizeText(free) + ")\n" + getPath();
    }
}
