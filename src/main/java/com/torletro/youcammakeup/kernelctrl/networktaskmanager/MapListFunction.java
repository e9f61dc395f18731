/*
 * RxJava function that captures a component id and a map. For each incoming list, it returns
 * IdSystemDataHelper.access$2900 applied to the three values; input that is not a List throws
 * ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

final class MapListFunction implements Function {
    private final int componentId;
    private final Map map;

    private MapListFunction(int componentId, Map map) {
        this.componentId = componentId;
        this.map = map;
    }

    public static Function create(int componentId, Map map) {
        return new MapListFunction(componentId, map);
    }

    @Override
    public Object apply(Object input) {
        return IdSystemDataHelper.access$2900(componentId, map, (List) input);
    }
}
