/*
 * Wraps an ArrayList of boxed Integers. get throws IndexOutOfBoundsException for an index outside
 * 0 to size - 1, and size returns the int count widened to long.
 */
package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.List;

/**
 * A growable list of ints handed to the engine.
 */
public class IntVector {
    private final List<Integer> values = new ArrayList<>();

    public IntVector() {
    }

    public void add(int value) {
        values.add(value);
    }

    public int get(int index) {
        return values.get(index);
    }

    public long size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void clear() {
        values.clear();
    }
}
