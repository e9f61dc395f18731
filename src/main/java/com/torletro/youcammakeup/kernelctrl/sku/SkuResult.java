package com.torletro.youcammakeup.kernelctrl.sku;

/**
 * Either a value or the error that prevented it. Failures travel as results, so a stream of
 * several SKUs goes on after one of them fails.
 */
public class SkuResult<T> {
    private final T value;
    private final Throwable error;

    public SkuResult(T value) {
        this.value = value;
        this.error = null;
    }

    public SkuResult(Throwable error) {
        this.value = null;
        this.error = error != null ? error : new IllegalStateException("unknown error");
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * Same as isSuccess().
     */
    public boolean isSuccessful() {
        return isSuccess();
    }

    /**
     * The value, or null for a failed result.
     */
    public T getValue() {
        return value;
    }

    /**
     * Same as getValue().
     */
    public T getResult() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public String toString() {
        return isSuccess() ? "SkuResult{value=" + value + "}" : "SkuResult{error=" + error + "}";
    }
}
