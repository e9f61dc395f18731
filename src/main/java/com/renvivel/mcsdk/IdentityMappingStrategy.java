package com.renvivel.mcsdk;

/**
 * The lookup used while product mapping is off: every SKU guid is its own product id and every
 * SKU item guid its own shade id.
 */
final class IdentityMappingStrategy implements ProductMappingUtility.ProductIdLookup {

    @Override
    public String getProductId(String skuGuid) {
        return skuGuid;
    }

    @Override
    public String getShadeId(String skuGuid, String subItemGuid) {
        return subItemGuid;
    }
}
