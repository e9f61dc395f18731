package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.clflurry.LookGuidTag;

/**
 * One edit parameter as reported with events: its name, the intensity it was set to and the look
 * it belongs to. {@link Item} is a named value of an effect.
 */
public class DataEditParam {

    private final String name;
    private int intensity = -1;
    @Nullable
    private LookGuidTag tag;

    public DataEditParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    @Nullable
    public LookGuidTag getTag() {
        return tag;
    }

    public void setTag(@Nullable LookGuidTag tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "DataEditParam{name=" + name + ", intensity=" + intensity + '}';
    }

    /** A named value of an effect. */
    public static class Item {
        private final String name;
        private final String value;

        public Item(String name, String value) {
            this.name = name;
            this.value = value == null ? "" : value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }

    /** A face contour part: its sub type name with the part's intensity as value. */
    public static class ContourItem extends Item {
        private final int intensity;

        public ContourItem(String subType, int intensity) {
            super(subType, String.valueOf(intensity));
            this.intensity = intensity;
        }

        public int getIntensity() {
            return intensity;
        }
    }
}
