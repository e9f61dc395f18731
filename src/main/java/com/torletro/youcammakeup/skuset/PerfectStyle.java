/*
 * Holds one fixed style entry, PERFECT_STYLE, with a localized name, id -1 and empty icon and
 * preview paths; the private constructor keeps any other instance from being made. The constant is
 * built when the class initializes, so AppContext must already hold a context by then.
 */
package com.torletro.youcammakeup.skuset;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.R;

public class PerfectStyle {
    public static final PerfectStyle PERFECT_STYLE = new PerfectStyle(AppContext.getContext().getString(R.string.common_perfect_style), -1, "", "");
    private final long id;
    private final String name;
    private final String iconPath;
    private final String previewPath;

    private PerfectStyle(String str, long j, String str2, String str3) {
        this.name = str;
        this.id = j;
        this.iconPath = str2;
        this.previewPath = str3;
    }

    /**
     * Equality compares id, name and icon path but not the preview path. A null string on both
     * sides counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (getClass() == obj.getClass()) {
                PerfectStyle perfectStyle = (PerfectStyle) obj;
                if (this.id != perfectStyle.id) {
                    return false;
                }
                String str = this.name;
                if (str == null ? perfectStyle.name != null : !str.equals(perfectStyle.name)) {
                    return false;
                }
                String str2 = this.iconPath;
                String str3 = perfectStyle.iconPath;
                if (str2 != null) {
                    z = str2.equals(str3);
                } else if (str3 != null) {
                    z = false;
                }
                return z;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        long j = this.id;
        int i = ((((int) (j ^ (j >>> 32))) * 31) + (this.name != null ? this.name.hashCode() : 0)) * 31;
        return i + (this.iconPath != null ? this.iconPath.hashCode() : 0);
    }

    public long getId() {
        return this.id;
    }

    public String getIconPath() {
        return this.iconPath;
    }

    public String getPreviewPath() {
        return this.previewPath;
    }
}
