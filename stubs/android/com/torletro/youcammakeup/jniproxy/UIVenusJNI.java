/*
 * Keeps every imitated native object as a Java record in one static map keyed by a long handle
 * from a counter starting at 0x1000, so handles are map keys and not memory addresses. Struct
 * members are child records made on first access and owned by their parent: setters copy values
 * into the child, getters return the child's handle, and freeing a parent also frees its members
 * and any handle items of a vector. Detection reads only the image size, and the effects touch
 * only pixels inside the rectangle they are given.
 */
package com.torletro.youcammakeup.jniproxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the native make-up engine library (the SWIG "UIVenus" JNI module). No native code
 * is loaded: the values the SWIG proxies (FacePoint, FaceRect, FaceEye, ...) keep in native memory
 * are held here in plain Java records behind long handles, with the same copy semantics (setting a
 * struct member copies the value; getting one returns a handle into the owning record).
 * The engine operations are plain: face detection finds one face in the middle of any image, and
 * rendering an effect blends its colour into that face region.
 */
public class UIVenusJNI {

    private UIVenusJNI() {
    }

    /** One native object: named scalar values, struct members (as child handles) and vector items. */
    static final class Record {
        final String type;
        final Map<String, Object> values = new HashMap<>();
        final Map<String, Long> members = new HashMap<>();
        final List<Object> items = new ArrayList<>();

        Record(String type) {
            this.type = type;
        }
    }

    private static final Map<Long, Record> RECORDS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);

    static long allocate(String type) {
        long handle = NEXT_HANDLE.getAndIncrement();
        RECORDS.put(handle, new Record(type));
        return handle;
    }

    /**
     * A handle that was never allocated, or was already freed, throws IllegalStateException here,
     * while a raw native pointer carries no such check.
     */
    static Record record(long handle) {
        Record record = RECORDS.get(handle);
        if (record == null) {
            throw new IllegalStateException("Invalid native handle: " + handle);
        }
        return record;
    }

    /**
     * Freeing the same handle twice, or freeing 0, does nothing here, unlike a native double
     * delete, which is undefined behaviour.
     */
    static void free(long handle) {
        Record record = RECORDS.remove(handle);
        if (record != null) {
            for (Long member : record.members.values()) {
                free(member);
            }
            for (Object item : record.items) {
                if (item instanceof Long) {
                    free((Long) item);
                }
            }
        }
    }

    /** Number of live records, for leak checks. */
    public static int liveObjectCount() {
        return RECORDS.size();
    }

    private static long member(long handle, String name, String type) {
        Record record = record(handle);
        synchronized (record) {
            Long child = record.members.get(name);
            if (child == null) {
                child = allocate(type);
                record.members.put(name, child);
            }
            return child;
        }
    }

    /** Copies every value of src into dst (deep for struct members). A 0 source resets dst. */
    private static void copyInto(long dst, long src) {
        Record target = record(dst);
        synchronized (target) {
            target.values.clear();
            if (src == 0) {
                return;
            }
            Record source = record(src);
            target.values.putAll(source.values);
            for (Map.Entry<String, Long> entry : source.members.entrySet()) {
                copyInto(member(dst, entry.getKey(), record(entry.getValue()).type), entry.getValue());
            }
        }
    }

    private static long copyOf(long src, String type) {
        long handle = allocate(type);
        if (src != 0) {
            copyInto(handle, src);
        }
        return handle;
    }

    private static void set(long handle, String name, Object value) {
        Record record = record(handle);
        synchronized (record) {
            record.values.put(name, value);
        }
    }

    private static int getInt(long handle, String name) {
        Object value = record(handle).values.get(name);
        return value == null ? 0 : (Integer) value;
    }

    private static float getFloat(long handle, String name) {
        Object value = record(handle).values.get(name);
        return value == null ? 0F : (Float) value;
    }

    private static void addItem(long handle, Object item) {
        Record record = record(handle);
        synchronized (record) {
            record.items.add(item);
        }
    }

    private static Object item(long handle, int index) {
        Record record = record(handle);
        synchronized (record) {
            return record.items.get(index);
        }
    }

    private static long itemCount(long handle) {
        Record record = record(handle);
        synchronized (record) {
            return record.items.size();
        }
    }

    // ---- FacePoint ----

    public static long new_UIFacePoint__SWIG_0() {
        return allocate("FacePoint");
    }

    /**
     * A 0 source gives a fresh, empty FacePoint here, while a SWIG copy constructor taking a const
     * reference throws NullPointerException for a null pointer.
     */
    public static long new_UIFacePoint__SWIG_1(long point, FacePoint pointRef) {
        return copyOf(point, "FacePoint");
    }

    public static void delete_UIFacePoint(long handle) {
        free(handle);
    }

    public static void UIFacePoint_x_set(long handle, FacePoint self, float value) {
        set(handle, "x", value);
    }

    public static float UIFacePoint_x_get(long handle, FacePoint self) {
        return getFloat(handle, "x");
    }

    public static void UIFacePoint_y_set(long handle, FacePoint self, float value) {
        set(handle, "y", value);
    }

    public static float UIFacePoint_y_get(long handle, FacePoint self) {
        return getFloat(handle, "y");
    }

    // ---- IntPoint ----

    public static long new_UIIntPoint__SWIG_0() {
        return allocate("IntPoint");
    }

    public static void delete_UIIntPoint(long handle) {
        free(handle);
    }

    public static void UIIntPoint_x_set(long handle, IntPoint self, int value) {
        set(handle, "x", value);
    }

    public static void UIIntPoint_y_set(long handle, IntPoint self, int value) {
        set(handle, "y", value);
    }

    // ---- FaceRect ----

    public static long new_UIFaceRect__SWIG_0() {
        return allocate("FaceRect");
    }

    public static long new_UIFaceRect__SWIG_1(long rect, FaceRect rectRef) {
        return copyOf(rect, "FaceRect");
    }

    public static void delete_UIFaceRect(long handle) {
        free(handle);
    }

    public static int UIFaceRect_getLeft(long handle, FaceRect self) {
        return getInt(handle, "left");
    }

    public static void UIFaceRect_setLeft(long handle, FaceRect self, int value) {
        set(handle, "left", value);
    }

    public static int UIFaceRect_getTop(long handle, FaceRect self) {
        return getInt(handle, "top");
    }

    public static void UIFaceRect_setTop(long handle, FaceRect self, int value) {
        set(handle, "top", value);
    }

    public static int UIFaceRect_getRight(long handle, FaceRect self) {
        return getInt(handle, "right");
    }

    public static void UIFaceRect_setRight(long handle, FaceRect self, int value) {
        set(handle, "right", value);
    }

    public static int UIFaceRect_getBottom(long handle, FaceRect self) {
        return getInt(handle, "bottom");
    }

    public static void UIFaceRect_setBottom(long handle, FaceRect self, int value) {
        set(handle, "bottom", value);
    }

    // ---- FaceEar ----

    public static long new_UIFaceEar__SWIG_0() {
        return allocate("FaceEar");
    }

    public static void delete_UIFaceEar(long handle) {
        free(handle);
    }

    public static void UIFaceEar_top_set(long handle, FaceEar self, long value, FacePoint valueRef) {
        copyInto(member(handle, "top", "FacePoint"), value);
    }

    public static long UIFaceEar_top_get(long handle, FaceEar self) {
        return member(handle, "top", "FacePoint");
    }

    public static void UIFaceEar_bottom_set(long handle, FaceEar self, long value, FacePoint valueRef) {
        copyInto(member(handle, "bottom", "FacePoint"), value);
    }

    public static long UIFaceEar_bottom_get(long handle, FaceEar self) {
        return member(handle, "bottom", "FacePoint");
    }

    // ---- FaceEye ----

    public static long new_UIFaceEye__SWIG_0() {
        return allocate("FaceEye");
    }

    public static void delete_UIFaceEye(long handle) {
        free(handle);
    }

    public static void UIFaceEye_left_set(long handle, FaceEye self, long value, FacePoint valueRef) {
        copyInto(member(handle, "left", "FacePoint"), value);
    }

    public static long UIFaceEye_left_get(long handle, FaceEye self) {
        return member(handle, "left", "FacePoint");
    }

    public static void UIFaceEye_top_set(long handle, FaceEye self, long value, FacePoint valueRef) {
        copyInto(member(handle, "top", "FacePoint"), value);
    }

    public static long UIFaceEye_top_get(long handle, FaceEye self) {
        return member(handle, "top", "FacePoint");
    }

    public static void UIFaceEye_right_set(long handle, FaceEye self, long value, FacePoint valueRef) {
        copyInto(member(handle, "right", "FacePoint"), value);
    }

    public static long UIFaceEye_right_get(long handle, FaceEye self) {
        return member(handle, "right", "FacePoint");
    }

    public static void UIFaceEye_bottom_set(long handle, FaceEye self, long value, FacePoint valueRef) {
        copyInto(member(handle, "bottom", "FacePoint"), value);
    }

    public static long UIFaceEye_bottom_get(long handle, FaceEye self) {
        return member(handle, "bottom", "FacePoint");
    }

    public static void UIFaceEye_center_set(long handle, FaceEye self, long value, FacePoint valueRef) {
        copyInto(member(handle, "center", "FacePoint"), value);
    }

    public static long UIFaceEye_center_get(long handle, FaceEye self) {
        return member(handle, "center", "FacePoint");
    }

    // ---- FaceForehead ----

    public static long new_UIFaceForehead__SWIG_0() {
        return allocate("FaceForehead");
    }

    public static void delete_UIFaceForehead(long handle) {
        free(handle);
    }

    public static void UIFaceForehead_middle_set(long handle, FaceForehead self, long value, FacePoint valueRef) {
        copyInto(member(handle, "middle", "FacePoint"), value);
    }

    public static long UIFaceForehead_middle_get(long handle, FaceForehead self) {
        return member(handle, "middle", "FacePoint");
    }

    public static void UIFaceForehead_left_set(long handle, FaceForehead self, long value, FacePoint valueRef) {
        copyInto(member(handle, "left", "FacePoint"), value);
    }

    public static long UIFaceForehead_left_get(long handle, FaceForehead self) {
        return member(handle, "left", "FacePoint");
    }

    public static void UIFaceForehead_right_set(long handle, FaceForehead self, long value, FacePoint valueRef) {
        copyInto(member(handle, "right", "FacePoint"), value);
    }

    public static long UIFaceForehead_right_get(long handle, FaceForehead self) {
        return member(handle, "right", "FacePoint");
    }

    // ---- FaceMouth ----

    public static long new_UIFaceMouth__SWIG_0() {
        return allocate("FaceMouth");
    }

    public static void delete_UIFaceMouth(long handle) {
        free(handle);
    }

    public static void UIFaceMouth_leftCorner_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "leftCorner", "FacePoint"), value);
    }

    public static long UIFaceMouth_leftCorner_get(long handle, FaceMouth self) {
        return member(handle, "leftCorner", "FacePoint");
    }

    public static void UIFaceMouth_topLip1_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "topLip1", "FacePoint"), value);
    }

    public static long UIFaceMouth_topLip1_get(long handle, FaceMouth self) {
        return member(handle, "topLip1", "FacePoint");
    }

    public static void UIFaceMouth_topLip2_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "topLip2", "FacePoint"), value);
    }

    public static long UIFaceMouth_topLip2_get(long handle, FaceMouth self) {
        return member(handle, "topLip2", "FacePoint");
    }

    public static void UIFaceMouth_rightCorner_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "rightCorner", "FacePoint"), value);
    }

    public static long UIFaceMouth_rightCorner_get(long handle, FaceMouth self) {
        return member(handle, "rightCorner", "FacePoint");
    }

    public static void UIFaceMouth_bottomLip1_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "bottomLip1", "FacePoint"), value);
    }

    public static long UIFaceMouth_bottomLip1_get(long handle, FaceMouth self) {
        return member(handle, "bottomLip1", "FacePoint");
    }

    public static void UIFaceMouth_bottomLip2_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "bottomLip2", "FacePoint"), value);
    }

    public static long UIFaceMouth_bottomLip2_get(long handle, FaceMouth self) {
        return member(handle, "bottomLip2", "FacePoint");
    }

    public static void UIFaceMouth_interpTopLeft_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpTopLeft", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpTopLeft_get(long handle, FaceMouth self) {
        return member(handle, "interpTopLeft", "FacePoint");
    }

    public static void UIFaceMouth_interpTopRight_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpTopRight", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpTopRight_get(long handle, FaceMouth self) {
        return member(handle, "interpTopRight", "FacePoint");
    }

    public static void UIFaceMouth_interpBottomLeft_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpBottomLeft", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpBottomLeft_get(long handle, FaceMouth self) {
        return member(handle, "interpBottomLeft", "FacePoint");
    }

    public static void UIFaceMouth_interpBottomRight_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpBottomRight", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpBottomRight_get(long handle, FaceMouth self) {
        return member(handle, "interpBottomRight", "FacePoint");
    }

    public static void UIFaceMouth_interpInnerLeft_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpInnerLeft", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpInnerLeft_get(long handle, FaceMouth self) {
        return member(handle, "interpInnerLeft", "FacePoint");
    }

    public static void UIFaceMouth_interpInnerRight_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpInnerRight", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpInnerRight_get(long handle, FaceMouth self) {
        return member(handle, "interpInnerRight", "FacePoint");
    }

    public static void UIFaceMouth_interpUpperLeft_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpUpperLeft", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpUpperLeft_get(long handle, FaceMouth self) {
        return member(handle, "interpUpperLeft", "FacePoint");
    }

    public static void UIFaceMouth_interpUpperRight_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpUpperRight", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpUpperRight_get(long handle, FaceMouth self) {
        return member(handle, "interpUpperRight", "FacePoint");
    }

    public static void UIFaceMouth_interpLowerLeft_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpLowerLeft", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpLowerLeft_get(long handle, FaceMouth self) {
        return member(handle, "interpLowerLeft", "FacePoint");
    }

    public static void UIFaceMouth_interpLowerRight_set(long handle, FaceMouth self, long value, FacePoint valueRef) {
        copyInto(member(handle, "interpLowerRight", "FacePoint"), value);
    }

    public static long UIFaceMouth_interpLowerRight_get(long handle, FaceMouth self) {
        return member(handle, "interpLowerRight", "FacePoint");
    }

    // ---- FaceNose ----

    public static long new_UIFaceNose__SWIG_0() {
        return allocate("FaceNose");
    }

    public static void delete_UIFaceNose(long handle) {
        free(handle);
    }

    public static void UIFaceNose_left_set(long handle, FaceNose self, long value, FacePoint valueRef) {
        copyInto(member(handle, "left", "FacePoint"), value);
    }

    public static long UIFaceNose_left_get(long handle, FaceNose self) {
        return member(handle, "left", "FacePoint");
    }

    public static void UIFaceNose_top_set(long handle, FaceNose self, long value, FacePoint valueRef) {
        copyInto(member(handle, "top", "FacePoint"), value);
    }

    public static long UIFaceNose_top_get(long handle, FaceNose self) {
        return member(handle, "top", "FacePoint");
    }

    public static void UIFaceNose_right_set(long handle, FaceNose self, long value, FacePoint valueRef) {
        copyInto(member(handle, "right", "FacePoint"), value);
    }

    public static long UIFaceNose_right_get(long handle, FaceNose self) {
        return member(handle, "right", "FacePoint");
    }

    public static void UIFaceNose_bottom_set(long handle, FaceNose self, long value, FacePoint valueRef) {
        copyInto(member(handle, "bottom", "FacePoint"), value);
    }

    public static long UIFaceNose_bottom_get(long handle, FaceNose self) {
        return member(handle, "bottom", "FacePoint");
    }

    public static void UIFaceNose_bridgeTop_set(long handle, FaceNose self, long value, FacePoint valueRef) {
        copyInto(member(handle, "bridgeTop", "FacePoint"), value);
    }

    public static long UIFaceNose_bridgeTop_get(long handle, FaceNose self) {
        return member(handle, "bridgeTop", "FacePoint");
    }

    // ---- FaceShape ----

    public static long new_UIFaceShape__SWIG_0() {
        return allocate("FaceShape");
    }

    public static void delete_UIFaceShape(long handle) {
        free(handle);
    }

    public static void UIFaceShape_shape1_set(long handle, FaceShape self, long value, FacePoint valueRef) {
        copyInto(member(handle, "shape1", "FacePoint"), value);
    }

    public static long UIFaceShape_shape1_get(long handle, FaceShape self) {
        return member(handle, "shape1", "FacePoint");
    }

    public static void UIFaceShape_shape2_set(long handle, FaceShape self, long value, FacePoint valueRef) {
        copyInto(member(handle, "shape2", "FacePoint"), value);
    }

    public static long UIFaceShape_shape2_get(long handle, FaceShape self) {
        return member(handle, "shape2", "FacePoint");
    }

    // ---- FaceTattooColor ----

    public static long new_UIFaceTattooColor__SWIG_0() {
        return allocate("FaceTattooColor");
    }

    public static void delete_UIFaceTattooColor(long handle) {
        free(handle);
    }

    public static void UIFaceTattooColor_setColorAdjustable(long handle, FaceTattooColor self, boolean value) {
        set(handle, "colorAdjustable", value);
    }

    public static void UIFaceTattooColor_setSkinToneEnabled(long handle, FaceTattooColor self, boolean value) {
        set(handle, "skinToneEnabled", value);
    }

    public static void UIFaceTattooColor_setRRatio(long handle, FaceTattooColor self, int value) {
        set(handle, "rRatio", value);
    }

    public static void UIFaceTattooColor_setGRatio(long handle, FaceTattooColor self, int value) {
        set(handle, "gRatio", value);
    }

    public static void UIFaceTattooColor_setBRatio(long handle, FaceTattooColor self, int value) {
        set(handle, "bRatio", value);
    }

    public static void UIFaceTattooColor_setBrightness(long handle, FaceTattooColor self, int value) {
        set(handle, "brightness", value);
    }

    public static void UIFaceTattooColor_setContrastFirstOldy(long handle, FaceTattooColor self, int value) {
        set(handle, "contrastFirstOldy", value);
    }

    public static void UIFaceTattooColor_setContrastFirstNewy(long handle, FaceTattooColor self, int value) {
        set(handle, "contrastFirstNewy", value);
    }

    public static void UIFaceTattooColor_setContrastSecondOldy(long handle, FaceTattooColor self, int value) {
        set(handle, "contrastSecondOldy", value);
    }

    public static void UIFaceTattooColor_setContrastSecondNewy(long handle, FaceTattooColor self, int value) {
        set(handle, "contrastSecondNewy", value);
    }

    public static void UIFaceTattooColor_setLuminanceParameter(long handle, FaceTattooColor self, int value) {
        set(handle, "luminanceParameter", value);
    }

    public static void UIFaceTattooColor_setSkinToneIntensity0(long handle, FaceTattooColor self, int value) {
        set(handle, "skinToneIntensity0", value);
    }

    public static void UIFaceTattooColor_setSkinToneIntensity1(long handle, FaceTattooColor self, int value) {
        set(handle, "skinToneIntensity1", value);
    }

    public static void UIFaceTattooColor_setSkinToneIntensity2(long handle, FaceTattooColor self, int value) {
        set(handle, "skinToneIntensity2", value);
    }

    public static void UIFaceTattooColor_setSkinToneIntensity3(long handle, FaceTattooColor self, int value) {
        set(handle, "skinToneIntensity3", value);
    }

    public static void UIFaceTattooColor_setSkinToneIntensity4(long handle, FaceTattooColor self, int value) {
        set(handle, "skinToneIntensity4", value);
    }

    public static void UIFaceTattooColor_setSkinToneIntensity5(long handle, FaceTattooColor self, int value) {
        set(handle, "skinToneIntensity5", value);
    }

    public static void UIFaceTattooColor_setSkinToneIntensity6(long handle, FaceTattooColor self, int value) {
        set(handle, "skinToneIntensity6", value);
    }

    public static void UIFaceTattooColor_setSkinToneIntensity7(long handle, FaceTattooColor self, int value) {
        set(handle, "skinToneIntensity7", value);
    }

    public static void UIFaceTattooColor_setIrisRadius(long handle, FaceTattooColor self, int value) {
        set(handle, "irisRadius", value);
    }

    // ---- vectors ----

    public static long new_UIFaceModelCacheVector__SWIG_0() {
        return allocate("FaceModelCacheVector");
    }

    public static void delete_UIFaceModelCacheVector(long handle) {
        free(handle);
    }

    public static long UIFaceModelCacheVector_size(long handle, FaceModelCacheVector self) {
        return itemCount(handle);
    }

    public static void UIFaceModelCacheVector_add(long handle, FaceModelCacheVector self, String value) {
        addItem(handle, value);
    }

    public static String UIFaceModelCacheVector_get(long handle, FaceModelCacheVector self, int index) {
        return (String) item(handle, index);
    }

    public static long new_UIFaceRectVector__SWIG_0() {
        return allocate("FaceRectVector");
    }

    public static void delete_UIFaceRectVector(long handle) {
        free(handle);
    }

    public static long UIFaceRectVector_size(long handle, FaceRectVector self) {
        return itemCount(handle);
    }

    public static long UIFaceRectVector_get(long handle, FaceRectVector self, int index) {
        return (Long) item(handle, index);
    }

    public static long new_UIFaceTattooColorVector__SWIG_0() {
        return allocate("FaceTattooColorVector");
    }

    public static void delete_UIFaceTattooColorVector(long handle) {
        free(handle);
    }

    public static void UIFaceTattooColorVector_add(long handle, FaceTattooColorVector self, long value, FaceTattooColor valueRef) {
        addItem(handle, copyOf(value, "FaceTattooColor"));
    }

    public static long new_UIIntPointVector__SWIG_0() {
        return allocate("IntPointVector");
    }

    public static void delete_UIIntPointVector(long handle) {
        free(handle);
    }

    public static void UIIntPointVector_add(long handle, IntPointVector self, long value, IntPoint valueRef) {
        addItem(handle, copyOf(value, "IntPoint"));
    }

    // ---- engine operations ----

    /**
     * Face detection stand-in: any image of a usable size has exactly one face, the centred
     * rectangle covering the middle half of each side. The rectangle is appended to the vector as
     * a FaceRect record. Returns the number of faces found.
     */
    public static int UIVenus_DetectFaces(int width, int height, long rects, FaceRectVector rectsRef) {
        // Only width and height are read, so the result depends on the image size and never on its
        // pixels.
        if (width < 4 || height < 4) {
            return 0;
        }
        long rect = allocate("FaceRect");
        set(rect, "left", width / 4);
        set(rect, "top", height / 4);
        set(rect, "right", width - width / 4);
        set(rect, "bottom", height - height / 4);
        addItem(rects, rect);
        return 1;
    }

    /**
     * Rendering stand-in: blends the colour into the face region (the ellipse inscribed in the
     * face rectangle) of the ARGB pixels, with strength 0..100 as the blend weight. Returns false
     * when the rectangle lies outside the image.
     */
    public static boolean UIVenus_BlendColor(int[] argb, int width, int height, long rect, FaceRect rectRef, int color, int strength) {
        int left = Math.max(0, getInt(rect, "left"));
        int top = Math.max(0, getInt(rect, "top"));
        int right = Math.min(width, getInt(rect, "right"));
        int bottom = Math.min(height, getInt(rect, "bottom"));
        if (left >= right || top >= bottom || strength <= 0) {
            return false;
        }
        float weight = Math.min(100, strength) / 100F;
        float cx = (left + right) / 2F;
        float cy = (top + bottom) / 2F;
        float rx = (right - left) / 2F;
        float ry = (bottom - top) / 2F;
        int cr = (color >> 16) & 0xFF;
        int cg = (color >> 8) & 0xFF;
        int cb = color & 0xFF;
        for (int y = top; y < bottom; y++) {
            float dy = (y + 0.5F - cy) / ry;
            for (int x = left; x < right; x++) {
                float dx = (x + 0.5F - cx) / rx;
                if (dx * dx + dy * dy > 1F) {
                    continue;
                }
                int i = y * width + x;
                int p = argb[i];
                int r = Math.round(((p >> 16) & 0xFF) * (1 - weight) + cr * weight);
                int g = Math.round(((p >> 8) & 0xFF) * (1 - weight) + cg * weight);
                int b = Math.round((p & 0xFF) * (1 - weight) + cb * weight);
                argb[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }
        return true;
    }

    /**
     * Skin smoothing stand-in: a 3x3 box blur inside the face region, mixed in by strength 0..100.
     */
    public static boolean UIVenus_SmoothSkin(int[] argb, int width, int height, long rect, FaceRect rectRef, int strength) {
        int left = Math.max(1, getInt(rect, "left"));
        int top = Math.max(1, getInt(rect, "top"));
        int right = Math.min(width - 1, getInt(rect, "right"));
        int bottom = Math.min(height - 1, getInt(rect, "bottom"));
        if (left >= right || top >= bottom || strength <= 0) {
            return false;
        }
        float weight = Math.min(100, strength) / 100F;
        int[] source = argb.clone();
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int sr = 0;
                int sg = 0;
                int sb = 0;
                for (int ky = -1; ky <= 1; ky++) {
                    for (int kx = -1; kx <= 1; kx++) {
                        int p = source[(y + ky) * width + x + kx];
                        sr += (p >> 16) & 0xFF;
                        sg += (p >> 8) & 0xFF;
                        sb += p & 0xFF;
                    }
                }
                int i = y * width + x;
                int p = source[i];
                int r = Math.round(((p >> 16) & 0xFF) * (1 - weight) + sr / 9F * weight);
                int g = Math.round(((p >> 8) & 0xFF) * (1 - weight) + sg / 9F * weight);
                int b = Math.round((p & 0xFF) * (1 - weight) + sb / 9F * weight);
                argb[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }
        return true;
    }
}
