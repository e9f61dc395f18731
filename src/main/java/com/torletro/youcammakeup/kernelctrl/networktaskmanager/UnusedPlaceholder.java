/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

class UnusedPlaceholder {
}
