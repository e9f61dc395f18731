/*
 * An ordered, growable list of RgbColor that keeps the references it is given rather than copies,
 * with its size widened to long.
 */
package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

/**
 * A growable list of colours handed to the engine.
 */
public class RgbColorVector {
    private final List<RgbColor> values = new ArrayList<>();

    public RgbColorVector() {
    }

    public void add(RgbColor value) {
        values.add(value);
    }

    public RgbColor get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..size-1.
        return values.get(index);
    }

    public long size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
