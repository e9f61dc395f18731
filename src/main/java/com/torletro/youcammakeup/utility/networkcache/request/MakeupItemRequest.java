package com.torletro.youcammakeup.utility.networkcache.request;

import com.torletro.youcammakeup.database.ymk.makeupitem.MakeupItemMetadata;
import com.torletro.youcammakeup.utility.networkcache.look.LookMetadataQuery;
import com.pf.common.network.NetworkTaskManager;

import io.reactivex.Single;

import java.util.List;

/**
 * The metadata of a look and its components, as the look download fetches it (same request and
 * cache rules as LookMetadataQuery).
 */
public final class MakeupItemRequest extends LookMetadataQuery {

    public MakeupItemRequest(List<String> guids, boolean keepCache) {
        super(guids, false, true, keepCache);
    }

    public MakeupItemRequest(List<String> guids, boolean networkFirst, boolean updateCache, boolean keepCache) {
        super(guids, networkFirst, updateCache, keepCache);
    }

    @Override
    public MakeupItemRequest setPriority(NetworkTaskManager.TaskPriority priority) {
        super.setPriority(priority);
        return this;
    }

    public Single<List<MakeupItemMetadata>> fetch() {
        return query();
    }
}
