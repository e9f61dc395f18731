/*
 * Turns sets of ID-system ids into one template-by-guid request, then into resource downloads.
 * Each public download entry filters or guards its input and passes it to downloadIds. That method
 * numbers the request from a shared counter, sends a GET through the shared task manager, rejects
 * any non-OK status, parses the raw JSON and hands the parsed list to IdSystemResponseMapper.
 * Thumbnails are fetched one file per resource by downloadResource, and resultFunction wraps the
 * collected resource map into a DownloadResult. The package-level static methods at the end let
 * the component function objects of this package reach these steps.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;
import android.util.Pair;

import com.torletro.youcammakeup.kernelctrl.networkmanager.DownloadPaths;
import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.kernelctrl.networkmanager.task.GuidsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestTasks;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.template.TemplateUtils2;
import com.torletro.youcammakeup.template.element.IdSystemParser;
import com.torletro.youcammakeup.template.element.PatternElement;
import com.torletro.youcammakeup.template.model.TemplateComponent;
import com.renvivel.mcsdk.internal.CancelableTask;
import com.renvivel.mcsdk.internal.DownloadManager;
import com.renvivel.mcsdk.internal.DownloadSession;
import com.renvivel.mcsdk.internal.DownloadTracker;
import com.renvivel.mcsdk.internal.McTaskHandle;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads ID-system data (templates by id, E8 of the net notes) and the images they name. The
 * templates come from the template-by-guid request; their texture thumbnails are downloaded into
 * DownloadPaths.getBasePath() + "/idsystem/<guid>/". An answer missing any requested id fails
 * with NetworkManager.IdSystemDataNotFoundException.
 */
public final class IdSystemDataHelper {

    private static final String TAG = "IdSystemDataHelper";
    /**
     * Shared by all requests and starting at 0, so the first request is #1. The number only tags
     * log lines and exception messages.
     */
    private static final AtomicInteger nextRequestId = new AtomicInteger();

    private IdSystemDataHelper() {
    }

    /**
     * The local files of one template's resources: resource key (as named in the template) to
     * local path.
     */
    public static final class IdData {
        public final Map<String, String> resourceMap;

        public IdData(Map<String, String> resourceMap) {
            // The map is copied into a new HashMap before it is wrapped, so later changes to the
            // caller's map do not show here; null gives an empty map.
            this.resourceMap = resourceMap != null ? Collections.unmodifiableMap(new HashMap<>(resourceMap))
                    : Collections.<String, String>emptyMap();
        }
    }

    /**
     * What one ID-system download fetched: the resources (key to local path) and the parsed
     * elements.
     */
    public static final class DownloadResult {
        /**
         * Returned when there is nothing to fetch. All three of its collections are immutable
         * empties.
         */
        public static final DownloadResult EMPTY = new DownloadResult(Collections.<String, String>emptyMap(),
                Collections.<PatternElement>emptyList(), Collections.<IdSystemParser>emptyList());

        public final Map<String, String> resourceMap;
        public final Collection<PatternElement> patterns;
        public final Collection<IdSystemParser> elements;

        DownloadResult(Map<String, String> resourceMap, Collection<PatternElement> patterns, Collection<IdSystemParser> elements) {
            // Only the resource map is copied. The pattern and element collections are kept as the
            // caller passed them.
            this.resourceMap = Collections.unmodifiableMap(new HashMap<>(resourceMap));
            this.patterns = patterns;
            this.elements = elements;
        }

        public IdData getIdData() {
            // Each call builds a new IdData, which copies the map again.
            return new IdData(resourceMap);
        }

        public boolean isEmpty() {
            // A result counts as empty only when all three parts are empty.
            return resourceMap.isEmpty() && patterns.isEmpty() && elements.isEmpty();
        }
    }

    /**
     * One downloaded component: its id and local path.
     */
    public static final class ComponentResult {
        public final String id;
        public final String path;

        public ComponentResult(String id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /**
     * The id of a resource of an element: "<guid>/<resource>", or the guid alone when the
     * resource is unknown.
     */
    public static String composeId(String guid, String resource) {
        // composeId("g1", "tex.png") gives "g1/tex.png", while composeId("g1", "") or a null
        // resource gives "g1".
        return TextUtils.isEmpty(resource) ? guid : guid + "/" + resource;
    }

    /**
     * Downloads the ID-system components of a template (only those of type ID_SYSTEM).
     */
    public static Single<DownloadResult> download(Collection<TemplateUtils.DownloadComponent> components,
                                                  String guid, NetworkTaskManager.TaskPriority priority,
                                                  DownloadTracker tracker) {
        // A LinkedHashSet drops repeated ids but keeps their first-seen order: component ids a, b,
        // a give the request list [a, b].
        Set<String> ids = new LinkedHashSet<>();
        for (TemplateUtils.DownloadComponent component : components) {
            // Components of any other type, or with an empty id, are skipped.
            if (component.getType() == TemplateUtils.DownloadComponent.Type.ID_SYSTEM && !TextUtils.isEmpty(component.getId())) {
                ids.add(component.getId());
            }
        }
        if (ids.isEmpty()) {
            // With no ID-system ids, no request is sent and the shared empty result is returned.
            return Single.just(DownloadResult.EMPTY);
        }
        if (tracker != null) {
            // This overload checks the tracker once, when it is called. The overloads below check
            // at subscription time instead.
            tracker.ensureActive();
        }
        return downloadIds(ids, guid, priority);
    }

    public static Single<DownloadResult> download(Set<String> ids, String guid, NetworkTaskManager.TaskPriority priority,
                                                  DownloadSession session) {
        // Single.defer moves the cancellation check to subscription time, and repeats it for each
        // subscription.
        return Single.defer(() -> {
            if (session != null) {
                session.checkCancelled();
            }
            return downloadIds(ids, guid, priority);
        });
    }

    public static Single<DownloadResult> downloadComponents(Set<String> ids, String guid, NetworkTaskManager.TaskPriority priority,
                                                            CancelableTask cancelable) {
        return Single.defer(() -> {
            if (cancelable != null) {
                cancelable.throwIfCanceled();
            }
            return downloadIds(ids, guid, priority);
        });
    }

    private static Single<DownloadResult> downloadIds(Collection<String> ids, String guid, NetworkTaskManager.TaskPriority priority) {
        // With no ids, no request is made and no request number is used up.
        if (ids == null || ids.isEmpty()) {
            return Single.just(DownloadResult.EMPTY);
        }
        final int requestId = nextRequestId.incrementAndGet();
        final List<String> idList = new ArrayList<>(ids);
        Log.b(TAG, "[#" + requestId + "] download ids=" + idList + ", guid=" + guid);
        // The request is sent as a GET at the given priority, or at NORMAL when that is null.
        RequestTask.Builder<GuidsResponse> builder = RequestTasks.getGuidsTask(idList, false, false)
                .setRequestMethod(RequestTask.RequestMethod.GET)
                .setPriority(priority != null ? priority : NetworkTaskManager.TaskPriority.NORMAL);
        return builder.start(NetworkSingletons.getTaskManager(), Schedulers.io())
                .map(response -> {
                    // Any status other than OK (ERROR, NOT_FOUND or NOT_SUPPORT) fails the Single
                    // with IdSystemDataNotFoundException, tagged with the request number.
                    if (response.getStatus() != NetworkManager.ResponseStatus.OK) {
                        throw new NetworkManager.IdSystemDataNotFoundException("[#" + requestId + "] status=" + response.getStatus());
                    }
                    // The parse result is wrapped in a one-element list, which is the form the
                    // mapper receives.
                    return Collections.singletonList(TemplateUtils2.parse(response.getRawJson()));
                })
                .flatMap(new IdSystemResponseMapper(requestId, idList, priority, null));
    }

    /**
     * Downloads the thumbnail of a texture element; emits its resource key and local path.
     */
    public static ObservableSource<Map<String, String>> downloadPatternImages(IdSystemParser element,
                                                                            NetworkTaskManager.TaskPriority priority,
                                                                            McTaskHandle handle) {
        // Both thumbnail methods go through downloadResource, using the element's guid as the
        // folder and its thumbnail as the resource.
        return downloadResource(element.attr_guid, element.attr_thumbnail, priority);
    }

    /**
     * Downloads the thumbnail of a pattern element; emits its resource key and local path.
     */
    public static ObservableSource<Map<String, String>> downloadElementImages(PatternElement element,
                                                                            NetworkTaskManager.TaskPriority priority,
                                                                            McTaskHandle handle) {
        return downloadResource(element.attr_guid, element.attr_thumbnail, priority);
    }

    private static Observable<Map<String, String>> downloadResource(String guid, String resource, NetworkTaskManager.TaskPriority priority) {
        // An element with no thumbnail emits an empty map, so it adds nothing when maps are
        // merged.
        if (TextUtils.isEmpty(resource)) {
            return Observable.just(Collections.<String, String>emptyMap());
        }
        String url = NetworkManager.resolveUrl(resource);
        String name = new File(URI.create(url).getPath()).getName();
        // Files are grouped per guid. Two resources with the same file name under one guid end up
        // in the same file.
        File target = new File(DownloadPaths.getBasePath() + "/idsystem/" + guid, TextUtils.isEmpty(name) ? "resource" : name);
        DownloadTasks.DownloadTask task = DownloadTasks.create(url, target, priority);
        // Single.fromFuture blocks the thread that subscribes until the download ends, which is
        // why subscription is moved onto the io scheduler.
        return Single.fromFuture(task.start(NetworkSingletons.getTaskManager(), null))
                .subscribeOn(Schedulers.io())
                .map(file -> Collections.singletonMap(resource, file.getAbsolutePath()))
                .toObservable();
    }

    /**
     * Turns the collected resource map into the download result.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Function<Map, DownloadResult> resultFunction(final int requestId,
                                                        final Collection<PatternElement> patterns,
                                                        final Collection<IdSystemParser> elements) {
        return resources -> {
            Log.b(TAG, "[#" + requestId + "] downloaded resources=" + resources.size());
            return new DownloadResult(resources, patterns, elements);
        };
    }

    // The accessors below serve the function objects of this package.

    /**
     * Downloads one component of a template by its id.
     */
    static Object access$2400(int requestId, String key, NetworkTaskManager.TaskPriority priority, DownloadManager manager,
                              TemplateUtils.DownloadComponent component) {
        // Only this component's id is requested, and the given key is passed as the guid. The
        // DownloadResult itself is replaced by the component's id and path.
        return downloadIds(Collections.singletonList(component.getId()), key, priority)
                .map(result -> new ComponentResult(component.getId(), component.getPath()))
                .toObservable();
    }

    /**
     * Maps downloaded components by id.
     */
    static Object access$2500(int requestId, List results) {
        // If an id appears more than once, the later result overwrites the earlier one. Being a
        // HashMap, the map keeps no order.
        Map<String, ComponentResult> byId = new HashMap<>();
        for (Object result : results) {
            // Every element must be a ComponentResult; any other type fails the cast.
            ComponentResult componentResult = (ComponentResult) result;
            byId.put(componentResult.id, componentResult);
        }
        return byId;
    }

    /**
     * Logs a finished (id, result) pair.
     */
    static void access$2600(Pair pair) {
        Log.b(TAG, "component downloaded. id=" + pair.first + ", result=" + pair.second);
    }

    /**
     * Downloads the templates of these ids.
     */
    static Object access$2700(int requestId, NetworkTaskManager.TaskPriority priority, List ids) {
        List<String> idList = new ArrayList<>();
        for (Object id : ids) {
            // String.valueOf turns each id into text, and a null id becomes "null". The request is
            // sent with an empty guid.
            idList.add(String.valueOf(id));
        }
        return downloadIds(idList, "", priority);
    }

    /**
     * Pairs a template component with its download result.
     */
    static Object access$2800(DownloadManager manager, TemplateComponent component, NetworkTaskManager.TaskPriority priority,
                              int requestId, ComponentResult result) {
        return Pair.create(component, result);
    }

    /**
     * The results of these ids, in list order, from the map of results by id; missing ids fail.
     */
    static Object access$2900(int requestId, Map resultsById, List ids) {
        // The output follows the order of ids, not the map: ids [a, b] with map {b: rb, a: ra}
        // give [ra, rb].
        List<Object> results = new ArrayList<>();
        for (Object id : ids) {
            Object result = resultsById.get(id);
            // An id that is absent from the map, or mapped to null, fails the whole list.
            if (result == null) {
                throw new NetworkManager.IdSystemDataNotFoundException("[#" + requestId + "] id not downloaded: " + id);
            }
            results.add(result);
        }
        return results;
    }
}
