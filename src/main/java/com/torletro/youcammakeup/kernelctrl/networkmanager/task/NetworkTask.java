package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import com.torletro.youcammakeup.database.ymk.sku.SkuStatus;

import org.json.JSONArray;

import java.util.List;

/**
 * A server status snapshot: the last-modified time of each SKU type and of the look list. The SKU
 * sync compares snapshots to see what changed.
 */
public interface NetworkTask {

    List<SkuStatus> getSkuStatusList();

    JSONArray getSkuStatusArray();

    long getLookListLastModified();

    /**
     * The last-modified time the snapshot gives for this SKU type; 0 when absent.
     */
    long getLastModified(String type);
}
