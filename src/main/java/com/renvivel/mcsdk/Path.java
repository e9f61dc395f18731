/*
 * Holds a file path plus a flag marking it as an asset path. The only factory, assets(), rejects
 * null and always sets the flag, and the constructor stores the path after Checks.validate and
 * IO.normalize.
 */
package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.pf.common.check.Checks;
import com.pf.common.io.IO;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

@Keep
@KeepPublicClassMembers
public final class Path {

    public static Path assets(@NonNull final String path) {
        return new Path(/*fromAssets*/true,
                /*filePath*/Checks.checkNotNull(path, "path can't be null"));
    }

    final boolean fromAssets;
    final String filePath;

    private Path(
            final boolean fromAssets,
            @NonNull final String path) {

        this.fromAssets = fromAssets;
        this.filePath = IO.normalize(Checks.validate(path));
    }
}
