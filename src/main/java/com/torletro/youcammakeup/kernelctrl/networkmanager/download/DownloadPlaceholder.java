package com.torletro.youcammakeup.kernelctrl.networkmanager.download;

/**
 * Declares no members and is visible only within this package.
 */
class DownloadPlaceholder {
}
