package com.torletro.youcammakeup;

/**
 * Values shared by the make-up database queries.
 */
public final class DatabaseConstants {
    /**
     * The LIMIT argument of a query that reads one row.
     */
    public static final String SINGLE_ROW_LIMIT = "1";

    private DatabaseConstants() {
    }
}
