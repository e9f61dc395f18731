package com.torletro.youcammakeup.core;

import android.text.TextUtils;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.jniproxy.ShadeFinderMode;

import java.io.File;

/**
 * STAND-IN for the engine's model loader (native in the real engine). It knows the model file
 * names the SDK ships, checks that the model files it is given exist, and records them; the
 * stand-in engine needs no model data, so nothing is read from the files.
 */
public class VenusModel {

    /** The model file names, with their versions. */
    public static final class ModelFiles {
        private ModelFiles() {
        }

        public static final class Names {
            public static final String cade = "YMK_Davinci_20.1.0.cade";
            public static final String regressor = "YMK_Venus_20.1.0.regressor";
            public static final String hairDyeLive = "hair_dye_live_3.0.0.model";
            public static final String hairDye = "hair_color_3.0.0.model";
            public static final String face3DPose = "pose_2.0.0.mtnet";
            public static final String eyebrow = "eyebrow_1.2.0.model";
            public static final String faceart = "faceart_1.1.0.model";
            public static final String shadeFinder = "shade_finder_3.0.0.model";

            private Names() {
            }
        }
    }

    /** The paths of the model files; an empty path means the model is not used. */
    public static final class ModelPaths {
        public final String cade;
        public final String regressor;
        public final String hairDyeLive;
        public final String hairColor;
        public final String face3DPose;
        public final String occluder;
        public final String eyebrow;
        public final String faceart;
        public final String shadeFinder;

        public ModelPaths(String cade, String regressor, String hairDyeLive, String hairColor, String face3DPose,
                          String occluder, String eyebrow, String faceart, String shadeFinder) {
            this.cade = normalize(cade);
            this.regressor = normalize(regressor);
            this.hairDyeLive = normalize(hairDyeLive);
            this.hairColor = normalize(hairColor);
            this.face3DPose = normalize(face3DPose);
            this.occluder = normalize(occluder);
            this.eyebrow = normalize(eyebrow);
            this.faceart = normalize(faceart);
            this.shadeFinder = normalize(shadeFinder);
        }

        private static String normalize(String value) {
            return value == null ? "" : value;
        }

        @Override
        public String toString() {
            return "ModelPaths{cade=" + cade + ", regressor=" + regressor + ", face3DPose=" + face3DPose
                    + ", eyebrow=" + eyebrow + ", faceart=" + faceart + '}';
        }
    }

    private static final Object LOCK = new Object();
    private static ModelPaths modelPaths;
    private static VenusModel instance;
    private static volatile boolean modelLoaded;

    private String davinciPath = "";
    private String venusPath = "";
    private String hairDyeLivePath = "";
    private String hairColorPath = "";
    private String face3DPosePath = "";
    private String eyebrowPath = "";
    private String faceartPath = "";
    private String shadeFinderPath = "";
    private boolean disposed;

    public VenusModel() {
    }

    /**
     * Sets the model files the engine loads on initialize. The face models (cade, regressor) are
     * required; every non-empty path must name an existing file.
     */
    public static boolean setModelPath(ModelPaths paths) {
        if (paths == null || TextUtils.isEmpty(paths.cade) || TextUtils.isEmpty(paths.regressor)) {
            Log.error("VenusModel", "setModelPath::face models missing " + paths);
            return false;
        }
        for (String path : new String[]{paths.cade, paths.regressor, paths.hairDyeLive, paths.hairColor,
                paths.face3DPose, paths.occluder, paths.eyebrow, paths.faceart, paths.shadeFinder}) {
            if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                Log.error("VenusModel", "setModelPath::model file not found " + path);
                return false;
            }
        }
        synchronized (LOCK) {
            modelPaths = paths;
        }
        return true;
    }

    public static VenusModel getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new VenusModel();
            }
            return instance;
        }
    }

    public static void releaseInstance() {
        synchronized (LOCK) {
            if (instance != null) {
                instance.releaseInternalModel();
                instance.dispose();
                instance = null;
            }
            modelLoaded = false;
        }
    }

    /** Whether initialize has loaded the models set by setModelPath. */
    public static boolean isModelLoaded() {
        return modelLoaded;
    }

    /** Loads the models set by setModelPath. */
    public void initialize() {
        synchronized (LOCK) {
            if (modelPaths == null) {
                throw new IllegalStateException("Model path is not set.");
            }
            setInternalModelPaths(modelPaths.cade, modelPaths.regressor, modelPaths.hairDyeLive);
            if (!modelPaths.hairColor.isEmpty()) {
                setHairColorModelPath(modelPaths.hairColor);
            }
            if (!modelPaths.face3DPose.isEmpty()) {
                setFace3DPoseModelPath(modelPaths.face3DPose);
            }
            if (!modelPaths.eyebrow.isEmpty()) {
                set3DEyebrowModelPath(modelPaths.eyebrow);
            }
            if (!modelPaths.faceart.isEmpty()) {
                set3DFaceartModelPath(modelPaths.faceart);
            }
            modelLoaded = true;
        }
    }

    public boolean getInternalModelVersion(String[] names) {
        if (names == null || names.length < 3) {
            return false;
        }
        names[0] = ModelFiles.Names.cade;
        names[1] = ModelFiles.Names.regressor;
        names[2] = ModelFiles.Names.hairDyeLive;
        return true;
    }

    public boolean getHairColorModelVersion(String[] names) {
        return fill(names, ModelFiles.Names.hairDye);
    }

    public boolean getFace3DPoseModelVersion(String[] names) {
        return fill(names, ModelFiles.Names.face3DPose);
    }

    public boolean get3DEyebrowModelVersion(String[] names) {
        return fill(names, ModelFiles.Names.eyebrow);
    }

    public boolean get3DFaceartModelVersion(String[] names) {
        return fill(names, ModelFiles.Names.faceart);
    }

    public boolean getShadeFinderModelVersion(String[] names, ShadeFinderMode mode) {
        return mode != null && fill(names, ModelFiles.Names.shadeFinder);
    }

    private static boolean fill(String[] names, String name) {
        if (names == null || names.length < 1) {
            return false;
        }
        names[0] = name;
        return true;
    }

    public void setInternalModelPaths(String davinci, String venus, String hairDyeLive) {
        checkNotDisposed();
        davinciPath = nonNull(davinci);
        venusPath = nonNull(venus);
        hairDyeLivePath = nonNull(hairDyeLive);
    }

    public boolean setHairDyeLiveModelPaths(String path) {
        return (hairDyeLivePath = checked(path)) != null;
    }

    public boolean setHairColorModelPath(String path) {
        return (hairColorPath = checked(path)) != null;
    }

    public boolean setFace3DPoseModelPath(String path) {
        return (face3DPosePath = checked(path)) != null;
    }

    public boolean set3DEyebrowModelPath(String path) {
        return (eyebrowPath = checked(path)) != null;
    }

    public boolean set3DEyebrowModelPaths(String face3DPose, String eyebrow) {
        String pose = checked(face3DPose);
        String brow = checked(eyebrow);
        if (pose == null || brow == null) {
            return false;
        }
        face3DPosePath = pose;
        eyebrowPath = brow;
        return true;
    }

    public boolean set3DFaceartModelPath(String path) {
        return (faceartPath = checked(path)) != null;
    }

    public boolean setShadeFinderModelPath(String path, ShadeFinderMode mode) {
        return mode != null && (shadeFinderPath = checked(path)) != null;
    }

    /** The path if it names an existing file, else null. */
    private String checked(String path) {
        checkNotDisposed();
        return !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
    }

    public boolean releaseInternalModel() {
        davinciPath = "";
        venusPath = "";
        hairDyeLivePath = "";
        hairColorPath = "";
        face3DPosePath = "";
        eyebrowPath = "";
        faceartPath = "";
        shadeFinderPath = "";
        return true;
    }

    public void dispose() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("VenusModel is disposed.");
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
