package com.renvivel.mcsdk;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.YmkDatabase;
import com.torletro.youcammakeup.database.SqlUtils;
import com.torletro.youcammakeup.database.ymk.sku.SkuDao;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuDownloader;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.uma.internal.SneakyThrow;
import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The templates of a batch of SKUs for the protocol download: each SKU's template (read from its
 * content folder when it has one) and the ID-system components it needs. Components are
 * downloaded by the caller; complete() then stores every SKU none of whose components failed.
 */
final class SkuTemplateSet {
    /**
     * The ids of the ID-system components of all SKUs, each once.
     */
    final List<String> components;

    private final Map<String, SkuMetadata> metadata = new LinkedHashMap<>();
    private final Map<String, TemplateUtils.ProcessResult> templates = new LinkedHashMap<>();
    private final Map<String, Set<String>> componentsBySku = new LinkedHashMap<>();
    private final Map<String, Set<String>> remainingBySku = new LinkedHashMap<>();
    private final Set<String> failedSkus = new HashSet<>();

    private SkuTemplateSet(List<SkuMetadata> skus) {
        Set<String> all = new LinkedHashSet<>();
        for (SkuMetadata sku : skus) {
            String guid = sku.getGuid();
            metadata.put(guid, sku);
            Set<String> ids = new LinkedHashSet<>();
            File folder = new File(SkuDownloader.getSkuFolder(guid));
            if (new File(folder, "makeup_template.xml").exists()) {
                TemplateUtils.ProcessResult result = TemplateUtils.parseTemplate(folder.getAbsolutePath() + File.separator,
                        "makeup_template.xml", YMKPrimitiveData.SourceType.SKU);
                if (result.getError() != null) {
                    release();
                    throw SneakyThrow.propagate(result.getError());
                }
                templates.put(guid, result);
                for (TemplateUtils.DownloadComponent component : result.getDownloadComponents().values()) {
                    if (component.getType() == TemplateUtils.DownloadComponent.Type.ID_SYSTEM) {
                        ids.add(component.getId());
                    }
                }
            }
            componentsBySku.put(guid, ids);
            remainingBySku.put(guid, new HashSet<>(ids));
            all.addAll(ids);
        }
        components = ImmutableList.copyOf(all);
    }

    /**
     * Throws when a SKU's template can't be parsed.
     */
    static SkuTemplateSet create(List<SkuMetadata> skus) {
        return new SkuTemplateSet(skus);
    }

    SkuMetadata getMetadata(String skuGuid) {
        return metadata.get(skuGuid);
    }

    /**
     * The SKUs that need no component.
     */
    List<String> getSkuIdsWithoutComponent() {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : componentsBySku.entrySet()) {
            if (entry.getValue().isEmpty()) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * The component has been downloaded: the SKUs whose last missing component it was.
     */
    synchronized List<String> getCompletedSkuIds(String component) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : remainingBySku.entrySet()) {
            if (entry.getValue().remove(component) && entry.getValue().isEmpty() && !failedSkus.contains(entry.getKey())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * The component failed: the SKUs that need it, which now count as failed.
     */
    synchronized List<String> getRelatedSkuIds(String component) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : componentsBySku.entrySet()) {
            if (entry.getValue().contains(component)) {
                failedSkus.add(entry.getKey());
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * The SKUs that need the component (nothing is marked).
     */
    List<String> getRelatedSkuIdsByGuid(String component) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : componentsBySku.entrySet()) {
            if (entry.getValue().contains(component)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * Stores the templates and records of every SKU that has not failed, in one transaction.
     */
    synchronized void complete() {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        SqlUtils.runInTransaction(db, () -> {
            for (SkuMetadata sku : metadata.values()) {
                String guid = sku.getGuid();
                if (failedSkus.contains(guid)) {
                    continue;
                }
                TemplateUtils.ProcessResult template = templates.get(guid);
                if (template != null) {
                    TemplateUtils.saveProcessResult(db, template);
                }
                SkuDao.delete(db, guid);
                SkuDao.insert(db, guid, sku);
            }
        });
    }

    /**
     * Frees the parsed templates.
     */
    synchronized void release() {
        for (TemplateUtils.ProcessResult template : templates.values()) {
            TemplateUtils.release(template);
        }
        templates.clear();
    }
}
