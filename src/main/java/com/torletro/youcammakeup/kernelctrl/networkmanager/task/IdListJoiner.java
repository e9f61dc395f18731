package com.torletro.youcammakeup.kernelctrl.networkmanager.task;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Joins ids into the one comma-separated request parameter, e.g. [a, b] gives "a,b". Null and
 * empty ids are left out; a null collection gives "".
 */
public final class IdListJoiner {

    private IdListJoiner() {
    }

    public static String join(Collection<?> ids) {
        if (ids == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object id : ids) {
            String text = id == null ? null : id.toString().trim();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(text);
        }
        return builder.toString();
    }
}
