package com.pf.common.network.download;

import com.pf.common.network.DownloadInfo;
import com.pf.common.network.Downloads;

/**
 * Progress of one download (fraction from 0 to 1), as download-and-apply calls report it.
 */
public class DownloadProgress extends DownloadInfo.Progress {

    public DownloadProgress(Downloads.Key source, double value) {
        super(source, value);
    }
}
