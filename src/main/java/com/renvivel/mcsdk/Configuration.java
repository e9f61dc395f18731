package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.pf.common.check.Checks;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicClassMembers;

/**
 * The SDK configuration given to {@link MakeupLib#init(android.content.Context, MakeupLib.ModelPath, Configuration, MakeupLib.InitialCallback)}.
 * It takes effect when the init succeeds and stays until the SDK is released.
 */
@Keep
@KeepPublicClassMembers
public final class Configuration {

    /** The configuration used by the init overloads that take none. */
    public static final Configuration DEFAULT = builder().build();

    /** How the eye shadow sub items of a SKU item are ordered. */
    @Keep
    @KeepPublicClassMembers
    public enum EyeShadowFormat {
        /** The palette's sub-sub item comes first, as in the first SDK versions. */
        V1,
        /** Sub items follow the palette's own order, with one entry per sub item. */
        V2
    }

    /** How SKUs are downloaded by the SKU handler and by download-and-apply. */
    @Keep
    @KeepPublicClassMembers
    public enum SkuDownloadMethod {
        /** One package per SKU, installed whole. */
        DEFAULT,
        /** The SKU tree is queried and each SKU's template components are downloaded one by one. */
        PROTOCOL
    }

    @NonNull
    final EyeShadowFormat eyeShadowFormat;
    @NonNull
    final SkuDownloadMethod skuDownloadMethod;

    private Configuration(Builder builder) {
        eyeShadowFormat = builder.eyeShadowFormat;
        skuDownloadMethod = builder.skuDownloadMethod;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("Configuration")
                .add("eyeShadowFormat", eyeShadowFormat)
                .add("skuDownloadMethod", skuDownloadMethod)
                .toString();
    }

    @Keep
    @KeepPublicClassMembers
    public static final class Builder {
        EyeShadowFormat eyeShadowFormat = EyeShadowFormat.V1;
        SkuDownloadMethod skuDownloadMethod = SkuDownloadMethod.DEFAULT;

        Builder() {
        }

        public Builder setEyeShadowFormat(@NonNull EyeShadowFormat eyeShadowFormat) {
            this.eyeShadowFormat = Checks.checkNotNull(eyeShadowFormat, "eyeShadowFormat can't be null");
            return this;
        }

        public Builder setSkuDownloadMethod(@NonNull SkuDownloadMethod skuDownloadMethod) {
            this.skuDownloadMethod = Checks.checkNotNull(skuDownloadMethod, "skuDownloadMethod can't be null");
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
