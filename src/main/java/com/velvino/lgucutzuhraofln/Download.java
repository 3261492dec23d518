package com.velvino.lgucutzuhraofln;

import java.io.File;

/**
 * The end of one download by Downloader: the file that holds what was fetched, or null when the
 * download failed.
 */
public class Download {

    public final String url;
    public final File file;

    public Download(String url, File file) {
        this.url = url;
        this.file = file;
    }
}
