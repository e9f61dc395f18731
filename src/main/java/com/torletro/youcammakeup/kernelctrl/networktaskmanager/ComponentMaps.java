/*
 * Pairs a collection of template components with a map of IdSystemDataHelper.ComponentResult
 * values keyed by string, so both can be passed as one value; it keeps the references it is given.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.template.model.TemplateComponent;

import java.util.Collection;
import java.util.Map;

class ComponentMaps {
    final Collection<TemplateComponent> components;
    final Map<String, IdSystemDataHelper.ComponentResult> resultsByKey;

    ComponentMaps(Collection<TemplateComponent> components, Map<String, IdSystemDataHelper.ComponentResult> resultsByKey) {
        this.components = components;
        this.resultsByKey = resultsByKey;
    }
}
