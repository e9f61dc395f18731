package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.kernelctrl.networkmanager.NetworkManager;
import com.torletro.youcammakeup.template.model.TemplateComponent;
import com.renvivel.mcsdk.internal.DownloadManager;
import com.pf.common.network.NetworkTaskManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Accessors the component function objects of this package call.
 */
final class ComponentDownloadHelper {

    private ComponentDownloadHelper() {
    }

    /**
     * Whether a component can be downloaded: it has a guid.
     */
    static boolean access$2100(TemplateComponent component) {
        return component != null && component.attr_guid != null && !component.attr_guid.isEmpty();
    }

    /**
     * Downloads the template of one component.
     */
    static Object access$2200(NetworkTaskManager.TaskPriority priority, DownloadManager manager, TemplateComponent component) {
        return IdSystemDataHelper.access$2700(0, priority, java.util.Collections.singletonList(component.attr_guid));
    }

    /**
     * Checks that every requested component came back: the results must be as many as the
     * requested components.
     */
    static Object access$2300(int requestId, Collection components, List results) {
        if (results.size() < components.size()) {
            throw new NetworkManager.IdSystemDataNotFoundException("[#" + requestId + "] " + results.size()
                    + " of " + components.size() + " components downloaded");
        }
        return new ArrayList<Object>(results);
    }
}
