/*
 * RxJava function that binds a component id and passes it, together with each incoming list, to
 * IdSystemDataHelper.access$2500, returning that call's result; input that is not a List throws
 * ClassCastException.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import io.reactivex.functions.Function;

import java.util.List;

final class ComponentListFunction implements Function {
    private final int componentId;

    private ComponentListFunction(int componentId) {
        this.componentId = componentId;
    }

    public static Function create(int componentId) {
        return new ComponentListFunction(componentId);
    }

    @Override
    public Object apply(Object input) {
        return IdSystemDataHelper.access$2500(componentId, (List) input);
    }
}
