/*
 * Builds the guids lookup request and parses its reply. A per-call GuidsRequestProvider holds the
 * arguments until provide() calls buildParams, and the shared GuidsResponseConverter hands the
 * body to parseResponse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.uma.internal.SneakyThrow;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GuidsResponse;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.IdListJoiner;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.SettingHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.RequestParams;

import java.util.Collection;

public final class GetGuidsRequests {
    /**
     * The arguments change order here: the third argument, mainBody, picks the URL, while the
     * second, serverFlag, becomes the value of the mainBody query parameter.
     */
    static RequestProvider createProvider(Collection<String> guids, final boolean serverFlag, final boolean mainBody) {
        return GuidsRequestProvider.create(mainBody, guids, serverFlag);
    }

    static RequestParams buildParams(final boolean mainBody,
                                 Collection guids, final boolean serverFlag) {
        RequestParams params = new RequestParams(NetworkManager.ServerUrls.getGuidsUrl(mainBody));
        NetworkManager.appendHeaderInfos(params);
        // IdListJoiner flattens the guids collection into one string, and the flag is sent as the
        // text true or false.
        params.add("guids", IdListJoiner.join(guids));
        params.add("contentver", String.valueOf(TemplateUtils.VERSION));
        params.add("mainBody", String.valueOf(serverFlag));
        SettingHelper.appendSetting(params, "country");
        return params;
    }

    static ResponseConverter<GuidsResponse> createConverter() {
        return GuidsResponseConverter.getInstance();
    }

    static GuidsResponse parseResponse(String jsonString) {
        // Any Throwable from the GuidsResponse constructor goes to SneakyThrow.propagate and is
        // thrown from here, with no checked exception declared.
        try {
            return new GuidsResponse(jsonString);
        } catch (Throwable t) {
            throw SneakyThrow.propagate(t);
        }
    }
}
