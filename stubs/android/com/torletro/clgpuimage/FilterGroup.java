package com.torletro.clgpuimage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the GPU renderer's filter group: runs its filters in order on each frame.
 */
public class FilterGroup extends BaseGlFilter {
    private final List<RenderFilter> filters = new ArrayList<>();

    public FilterGroup() {
    }

    /** Adds a filter; null (a feature without a filter) is ignored. */
    public void addFilter(RenderFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<RenderFilter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    @Override
    public void onInit() {
        super.onInit();
        for (RenderFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (RenderFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    protected void process(int[] argb, int width, int height) {
        for (RenderFilter filter : filters) {
            filter.draw(argb, width, height);
        }
    }

    @Override
    public void onDestroy() {
        for (RenderFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }
}
