/*
 * Maps the parsed responses for one batch of requested ids into a single download result. It
 * flattens every parse result into patterns and texture elements, and fails with
 * IdSystemDataNotFoundException when nothing came back or some requested id is absent. It then
 * drops patterns already in the local database and downloads images for the texture elements,
 * followed by the remaining patterns. The per-item result maps are merged into one
 * ConcurrentHashMap, which IdSystemDataHelper.resultFunction turns into a DownloadResult.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.template.TemplateUtils2;
import com.torletro.youcammakeup.template.element.IdSystemParser;
import com.torletro.youcammakeup.template.element.PatternElement;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.renvivel.mcsdk.internal.McTaskHandle;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.Log;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

final class IdSystemResponseMapper implements Function<List<TemplateUtils2.ParseResult>, SingleSource<IdSystemDataHelper.DownloadResult>> {

    /**
     * Tag put in log lines and error messages and passed on to resultFunction.
     */
    final int requestId;
    /**
     * Raw list of requested guids; allIdsPresent compares them as strings and both errors print
     * them.
     */
    final List ids;
    final NetworkTaskManager.TaskPriority priority;
    final McTaskHandle helper;

    IdSystemResponseMapper(int requestId, List ids, NetworkTaskManager.TaskPriority priority, McTaskHandle helper) {
        this.requestId = requestId;
        this.ids = ids;
        this.priority = priority;
        this.helper = helper;
    }

    @Override
    public SingleSource<IdSystemDataHelper.DownloadResult> apply(List<TemplateUtils2.ParseResult> res) {
        return fetchComponents(res);
    }

    public SingleSource<IdSystemDataHelper.DownloadResult> fetchComponents(List<TemplateUtils2.ParseResult> res) {
        Log.b("IdSystemDataHelper", "[#" + requestId + "] get valid components from IdSystemParser.Response");
        final List<PatternElement> patterns = FluentIterable.from(res)
                .transformAndConcat(ComponentIdFunction.getInstance())
                .toList();

        final List<IdSystemParser> elements = FluentIterable.from(res)
                .transformAndConcat(ComponentNameFunction.getInstance())
                .toList();

        // Both lists empty means nothing at all came back, so this case is checked first to report
        // every component as invalid.
        if (patterns.isEmpty() && elements.isEmpty()) {
            return Single.error(
                    new NetworkManager.IdSystemDataNotFoundException("[#" + requestId + "] All components are invalid . ids=" + ids));
        }

        // Example: with ids [a, b] and only a returned, this fails even though a is valid, so
        // partial results are never downloaded.
        if (!allIdsPresent(ids, patterns, elements)) {
            return Single.error(
                    new NetworkManager.IdSystemDataNotFoundException("[#" + requestId + "] One or more components are invalid. ids=" + ids));
        }

        // Collections2.filter gives a live view, so the database predicate runs again each time it
        // is walked: in size(), in isEmpty() and when fromIterable emits.
        final Collection<PatternElement> filteredPatterns =
                Collections2.filter(patterns, MissingInDatabasePredicate.getInstance());

        Log.b("IdSystemDataHelper", "[#" + requestId + "] filteredPatterns.size()=" + filteredPatterns.size());

        // Every requested pattern is already stored and there are no textures, so EMPTY is
        // returned without any network work.
        if (filteredPatterns.isEmpty() && elements.isEmpty()) {
            return Single.just(IdSystemDataHelper.DownloadResult.EMPTY);
        }

        Log.b("IdSystemDataHelper", "[#" + requestId + "] trigger #downloadPatternImages(); start");
        // concat subscribes to the texture downloads before the pattern downloads, and every map
        // they emit is merged into one map by MapMergeConsumer, where a later entry replaces an
        // earlier one with the same key.
        return Observable.concat(
                Observable.fromIterable(elements)
                        .flatMap(PatternDownloadFunction.create(priority, helper)),
                Observable.fromIterable(filteredPatterns)
                        .flatMap(ElementDownloadFunction.create(priority, helper))
        )
                .collectInto(new ConcurrentHashMap<>(), MapMergeConsumer.getInstance())
                .map(IdSystemDataHelper.resultFunction(requestId, filteredPatterns, elements));
    }

    @SuppressWarnings("unchecked")
    boolean allIdsPresent(Collection<String> ids, Collection<PatternElement> patterns, Collection<IdSystemParser> elements) {
        // Example: ids [a, b], pattern guids [a] and texture guids [b] give the set {a, b}, which
        // contains every id, so the result is true; repeated ids make no difference because
        // containsAll only tests membership.
        Collection<String> existingGuids = new HashSet<String>();
        existingGuids.addAll(Collections2.transform(patterns, ElementGuidFunction.getInstance()));
        existingGuids.addAll(Collections2.transform(elements, PatternGuidFunction.getInstance()));

        return existingGuids.containsAll(ids);
    }
}
