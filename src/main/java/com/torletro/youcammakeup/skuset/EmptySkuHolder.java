/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torletro.youcammakeup.skuset;

class EmptySkuHolder {
}
