/*
 * Shares one stateless instance that maps a Throwable from an RxJava stream through
 * ErrorCodeMapper.map, and getInstance always returns that same object.
 */
package com.renvivel.mcsdk;

import com.renvivel.mcsdk.internal.ErrorCodeMapper;

import io.reactivex.functions.Function;

final class ErrorMapper implements Function {

    private static final ErrorMapper instance = new ErrorMapper();

    private ErrorMapper() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object o) {
        return ErrorCodeMapper.map((Throwable)o);
    }
}
