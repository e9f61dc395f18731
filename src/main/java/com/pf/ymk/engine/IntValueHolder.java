package com.pf.ymk.engine;

// Holds an int value that callers can modify.
public class IntValueHolder {

    /**
     * Starts at 0 until assigned.
     */
    public int value;
}
