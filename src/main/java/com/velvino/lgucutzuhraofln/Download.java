package com.velvino.lgucutzuhraofln;

import java.io.File;

/**
 * The end of one download by Downloader: the file that holds what was fetched, or null when the
 * download failed.
 */
public class Download {

    /**
     * Null when the download failed, otherwise the target that was written.
     */
    public final File file;

    public Download(File file) {
        this.file = file;
    }
}
