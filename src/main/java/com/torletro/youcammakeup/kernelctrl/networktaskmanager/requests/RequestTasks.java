package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GuidsResponse;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.SdkInitResponse;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.StatusResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.GuidsSkuSetResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.SkuSetRequests;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.skuset.TypeListResponse;
import com.torletro.youcammakeup.template.TemplateJsonParser;
import com.pf.common.check.Checks;
import com.pf.common.network.RequestTask;

import java.util.Collection;

/**
 * <p>
 *     Adapter class provides different kinds request task builders.
 * </p>
 */
public final class RequestTasks {

    /**
     * <p>
     *     Returns a get status request task builder.
     * </p>
     *
     * @return Status request task.
     *
     * @see StatusResponse
     */
    public static RequestTask.Builder<StatusResponse> getStatusTask() {
        // Both the provider and the converter are shared singletons, so this builder carries no
        // per-call state.
        return new RequestTask.Builder<>(
                GetStatusRequests.createProvider(),
                GetStatusRequests.createConverter());
    }

    /**
     * <p>
     *     Returns a guids request task builder.
     * </p>
     *
     * @param guids parameter "guids" picked from a collection to send to server.
     * @param beautyMode value sent as the "mainBody" parameter.
     * @param essentialData selects the request URL.
     * @return Guids response task.
     *
     * @see GuidsResponse
     */
    public static RequestTask.Builder<GuidsResponse> getGuidsTask(final Collection<String> guids,
                                                                  final boolean beautyMode, final boolean essentialData) {
        // Only null is rejected; an empty collection passes and is joined as given. beautyMode
        // becomes the "mainBody" parameter, while essentialData picks the URL.
        Checks.checkNotNull(guids, "guids must not be null");

        return new RequestTask.Builder<>(
                GetGuidsRequests.createProvider(guids, beautyMode, essentialData),
                GetGuidsRequests.createConverter());
    }

    /**
     * <p>
     *     Returns a SKU set request task builder.
     * </p>
     *
     * @param guids necessary parameters named guids.
     * @param overrideCountry passed on to the SKU set request.
     * @return SKU set response task.
     *
     * @see GuidsSkuSetResponse
     */
    public static RequestTask.Builder<GuidsSkuSetResponse> getSkuSetTask(final Collection<String> guids,
                                                                         boolean overrideCountry) {
        // Only null is rejected here; empty guids are passed on.
        Checks.checkNotNull(guids, "guids must not be null");

        // Shares SkuSetRequests.createConverter with getSkuSetListTask, so both tasks yield the
        // same response type.
        return new RequestTask.Builder<>(
                SkuSetRequests.createSkuSetProvider(guids, overrideCountry),
                SkuSetRequests.createConverter());
    }

    /**
     * <p>
     *     Returns a type list request task builder.
     * </p>
     *
     * @param type the type to request.
     * @return SkuSetType response task.
     *
     * @see TypeListResponse
     */
    public static RequestTask.Builder<TypeListResponse> getTypeTask(final String type) {
        // An empty type string passes this check.
        Checks.checkNotNull(type, "type must not be null");

        return new RequestTask.Builder<>(
                SkuSetRequests.createTypeProvider(type),
                SkuSetRequests.createTypeConverter());
    }

    /**
     * <p>
     *     Returns a SKU set list request task builder.
     * </p>
     *
     * @param guids necessary parameters named guids.
     * @return SKU set response task.
     *
     * @see GuidsSkuSetResponse
     */
    public static RequestTask.Builder<GuidsSkuSetResponse> getSkuSetListTask(final Collection<String> guids) {
        // Same null-only check as getSkuSetTask. No overrideCountry flag is passed to this
        // provider.
        Checks.checkNotNull(guids, "guids must not be null");

        return new RequestTask.Builder<>(
                SkuSetRequests.createSkuSetListProvider(guids),
                SkuSetRequests.createConverter());
    }

    /**
     * <p>
     *     Returns an SDK init request task builder for the given domain.
     * </p>
     *
     * @param domain new  server domain.
     * @return Domain validate task.
     *
     * @see SdkInitRequests
     */
    public static RequestTask.Builder<SdkInitResponse> getDomainTask(final String domain) {
        // Rejecting null here matters because SdkInitRequests concatenates domain into the URL,
        // where null would become the text "null".
        Checks.checkNotNull(domain, "domain must not be null");

        return new RequestTask.Builder<>(SdkInitRequests.createProvider(domain), SdkInitRequests.createConverter());
    }

    /**
     * <p>
     *     Returns a template request task builder.
     * </p>
     *
     * @param ids template ids sent as the "ids" parameter.
     * @return Template response task.
     *
     * @see TemplateJsonParser.Template
     */
    public static RequestTask.Builder<TemplateJsonParser.Template> getTemplateIdsTask(final Collection<String> ids) {
        // ids is handed to IdsRequestProvider uncopied, so edits to the collection before
        // provide() runs change the ids parameter.
        Checks.checkNotNull(ids, "ids must not be null");

        return new RequestTask.Builder<>(GetTemplateList.createProvider(ids), GetTemplateList.createConverter());
    }
}
