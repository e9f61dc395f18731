/*
 * Overrides NamedThreadFactory's getNamePrefix to return a fixed prefix for the names of its
 * threads.
 */
package com.renvivel.mcsdk;

import com.pf.common.concurrent.NamedThreadFactory;

final class SkuAndLookExecutor extends NamedThreadFactory {
    @Override
    protected String getNamePrefix() {
        return "SkuAndLookDownloadExecutor#";
    }
}
