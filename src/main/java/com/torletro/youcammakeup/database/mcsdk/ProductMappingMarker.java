/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torletro.youcammakeup.database.mcsdk;

class ProductMappingMarker {
}
