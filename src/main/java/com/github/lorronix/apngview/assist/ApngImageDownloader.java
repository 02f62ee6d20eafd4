package com.github.lorronix.apngview.assist;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image downloader of the APNG loader configuration: APNG files are fetched as they are, like
 * any other image source (file, content, assets, http).
 */
public class ApngImageDownloader extends BaseImageDownloader {

    public ApngImageDownloader(Context context) {
        super(context);
    }
}
