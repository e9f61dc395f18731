package com.renvivel.mcsdk;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.ymk.download.DownloadedItemDao;

/**
 * The downloaded-item records (DownloadedItem table).
 */
final class DownloadedItems {
    private DownloadedItems() {
    }

    /**
     * The item no longer counts as downloaded.
     */
    static void delete(String guid) {
        DownloadedItemDao.delete(YmkDatabase.getWritableDatabase2(), guid);
    }
}
