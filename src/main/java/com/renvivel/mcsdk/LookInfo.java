package com.renvivel.mcsdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.metadata.LookMetadata;
import com.pf.common.check.Checks;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Map;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * A look listed or downloaded by the {@link LookHandler}. Apply it by its guid with
 * {@link MakeupCam#applyLookGuid} or {@link PhotoEditor#applyLookGuid}.
 */
@Keep
@KeepPublicClassMembers
public final class LookInfo {

    /**
     * The handler's look guid to pattern map. A look listed before its download has no pattern
     * yet; once the handler has loaded it, this info sees it too.
     */
    private final Map<String, YMKPrimitiveData.Pattern> looks;
    private final LookMetadata metadata;
    @Nullable
    private final YMKPrimitiveData.Pattern pattern;

    LookInfo(@NonNull Map<String, YMKPrimitiveData.Pattern> looks,
             @NonNull LookMetadata metadata,
             @Nullable YMKPrimitiveData.Pattern pattern) {
        this.looks = Checks.checkNotNull(looks, "looks can't be null");
        this.metadata = Checks.checkNotNull(metadata, "metadata can't be null");
        this.pattern = pattern;
    }

    /**
     * @return The GUID of the look.
     */
    @NonNull
    public String getGuid() {
        String guid = metadata.getGuid();
        return guid == null ? "" : guid;
    }

    /**
     * @return The name of the look in the device language, or an empty string while the look has
     * not been downloaded.
     */
    @NonNull
    public String getName() {
        YMKPrimitiveData.Pattern look = getPattern();
        if (look == null) {
            return "";
        }
        String name = look.getLocalizedName().getText();
        return name == null ? "" : name;
    }

    LookMetadata getMetadata() {
        return metadata;
    }

    @Nullable
    private YMKPrimitiveData.Pattern getPattern() {
        YMKPrimitiveData.Pattern look = looks.get(getGuid());
        return look != null ? look : pattern;
    }

    @Override
    public String toString() {
        return "LookInfo{guid=" + getGuid() + ", name=" + getName() + "}";
    }
}
