/*
 * Keeps the template id collection by reference and builds fresh parameters through
 * GetTemplateList.buildParams on each provide() call, so later changes to the collection reach the
 * request.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.pf.common.network.RequestProvider;
import com.pf.common.utility.RequestParams;

import java.util.Collection;

final class IdsRequestProvider implements RequestProvider {

    private final Collection ids;

    private IdsRequestProvider(Collection ids) {
        this.ids = ids;
    }

    public static RequestProvider create(Collection ids) {
        return new IdsRequestProvider(ids);
    }

    @Override
    public RequestParams provide() {
        return GetTemplateList.buildParams(ids);
    }
}
