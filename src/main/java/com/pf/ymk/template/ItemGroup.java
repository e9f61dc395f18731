package com.pf.ymk.template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A group of downloaded items (ItemGroup table: GroupId, ItemId): a look and the items it is made
 * of.
 */
public class ItemGroup {
    private final String groupId;
    private final List<String> itemIds;

    /**
     * One item in a group.
     */
    public ItemGroup(String itemId, String groupId) {
        this.groupId = ColorInfo.nullToEmpty(groupId);
        this.itemIds = Collections.singletonList(ColorInfo.nullToEmpty(itemId));
    }

    /**
     * A group with the given members (their toString() is the item id).
     */
    public ItemGroup(String groupId, Collection<?> items) {
        this.groupId = ColorInfo.nullToEmpty(groupId);
        List<String> ids = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                ids.add(String.valueOf(item));
            }
        }
        this.itemIds = Collections.unmodifiableList(ids);
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getItemIds() {
        return itemIds;
    }
}
