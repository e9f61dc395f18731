/*
 * Stateless shared predicate that keeps a PatternElement only when its guid is not yet stored,
 * found by looking it up through PatternDao on the readable database.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.database.sqlite.SQLiteDatabase;

import com.torletro.youcammakeup.template.element.PatternElement;
import com.google.common.base.Predicate;

final class MissingInDatabasePredicate implements Predicate<PatternElement> {

    private static final MissingInDatabasePredicate INSTANCE = new MissingInDatabasePredicate();

    private MissingInDatabasePredicate() {
    }

    public static Predicate<PatternElement> getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean apply(PatternElement pattern) {
        // The database is fetched and queried on each test; under a Collections2.filter view this
        // happens for every element each time the view is walked.
        final SQLiteDatabase db = com.torletro.youcammakeup.YmkDatabase.getReadableDatabase2();
        return !com.torletro.youcammakeup.database.ymk.pattern.PatternDao.exists(db, pattern.attr_guid);
    }
}
