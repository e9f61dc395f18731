package com.torletro.youcammakeup.database.ymk.config;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import java.util.List;

/**
 * The palette color indexes of a color configuration id.
 */
public final class ConfigColorIndices {
    private ConfigColorIndices() {
    }

    /**
     * "0, 2" gives [0, 2]; pieces that are not integers are left out.
     */
    public static List<Integer> of(String configId) {
        ImmutableList.Builder<Integer> indices = ImmutableList.builder();
        if (configId != null) {
            for (String piece : Splitter.on(',').trimResults().omitEmptyStrings().split(configId)) {
                Integer index = Ints.tryParse(piece);
                if (index != null) {
                    indices.add(index);
                }
            }
        }
        return indices.build();
    }
}
