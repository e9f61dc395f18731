/*
 * Captures the mode, guids and cross-country flag of one SKU set list request. Each provide() call
 * rebuilds the parameters through GetSkuSetList.buildParams, where the mode decides which header
 * fields are sent.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.RequestParams;

import java.util.Collection;

final class SkuSetListRequestProvider implements RequestProvider {
    private final GetSkuSetList.Mode mode;
    /**
     * Only the reference is stored, so the guids sent are whatever the collection holds when
     * provide() runs.
     */
    private final Collection guids;
    private final boolean crossCountry;

    private SkuSetListRequestProvider(final GetSkuSetList.Mode mode,
                                      final Collection guids,
                                      final boolean crossCountry) {
        this.mode = mode;
        this.guids = guids;
        this.crossCountry = crossCountry;
    }

    public static RequestProvider create(final GetSkuSetList.Mode mode,
                                               final Collection guids,
                                               final boolean crossCountry) {
        return new SkuSetListRequestProvider(mode, guids, crossCountry);
    }

    @Override
    public RequestParams provide() {
        return GetSkuSetList.buildParams(mode, guids, crossCountry);
    }
}
