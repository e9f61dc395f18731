/*
 * Declares a package-private class with only an empty constructor.
 */
package com.torletro.youcammakeup.database.ymk.sku;

class SkuCacheHelper {
    SkuCacheHelper() {
    }
}
