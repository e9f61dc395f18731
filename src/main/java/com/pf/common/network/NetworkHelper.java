/*
 * Package-private class with no members or behaviour.
 */
package com.pf.common.network;

class NetworkHelper {
}
