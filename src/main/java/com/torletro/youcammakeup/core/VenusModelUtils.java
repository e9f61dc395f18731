/*
 * Finds out which native makeup-model files the engine expects, places them where the engine can
 * load them, and hands their paths to one shared VenusModel. buildInternalModelPaths asks the
 * engine for each model's file name, and DefaultModels caches that result.
 * AssetModelCopier.resolveAssetPaths extracts five of those files into the app's files directory
 * when they are missing, while FileModelPaths.resolveModelPaths only checks that they exist under
 * a given directory. setInternalModelPaths then pushes a ModelPaths onto the engine, and
 * releaseVenusModel frees the engine so that the next getVenusModel call builds a fresh one.
 */
package com.torletro.youcammakeup.core;

import android.content.Context;
import android.text.TextUtils;

import com.torletro.youcammakeup.jniproxy.ShadeFinderMode;
import com.pf.common.AppContext;
import com.pf.common.archive.ZipExtractor;
import com.pf.common.text.StringHelper;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipException;

public final class VenusModelUtils {

    /**
     * Every helper here goes through this accessor, so all of them share the one instance held by
     * VenusModelHolder until release.
     */
    public static VenusModel getVenusModel() {
        return VenusModelHolder.getInstance();
    }

    /**
     * Queries the engine in a fixed order: internal models (three values), hair color, 3D face
     * pose, 3D eyebrow, 3D face art, then shade finder. It throws a RuntimeException naming the
     * first query that returns false, so a partial result is never returned. The occluder entry is
     * the fixed name mean_face_occluder.obb and is not an engine query.
     */
    private static ModelPaths buildInternalModelPaths() {
        String[] strArr = new String[3];
        if (!getVenusModel().getInternalModelVersion(strArr)) {
            throw new RuntimeException("GetInternalModelVersion failed.");
        }
        String str = "";
        // Null or empty slots become the empty string, which setInternalModelPaths later treats as
        // no path to set.
        String str2 = !TextUtils.isEmpty(strArr[0]) ? strArr[0] : str;
        String str3 = !TextUtils.isEmpty(strArr[1]) ? strArr[1] : str;
        String str4 = !TextUtils.isEmpty(strArr[2]) ? strArr[2] : str;
        String[] strArr2 = new String[1];
        if (getVenusModel().getHairColorModelVersion(strArr2)) {
            String str5 = !TextUtils.isEmpty(strArr2[0]) ? strArr2[0] : str;
            String[] strArr3 = new String[1];
            if (getVenusModel().getFace3DPoseModelVersion(strArr3)) {
                String str6 = strArr3[0];
                String[] strArr4 = new String[1];
                if (getVenusModel().get3DEyebrowModelVersion(strArr4)) {
                    String str7 = !TextUtils.isEmpty(strArr4[0]) ? strArr4[0] : str;
                    String[] strArr5 = new String[1];
                    if (getVenusModel().get3DFaceartModelVersion(strArr5)) {
                        String str8 = !TextUtils.isEmpty(strArr5[0]) ? strArr5[0] : str;
                        String[] strArr6 = new String[1];
                        if (getVenusModel().getShadeFinderModelVersion(strArr6, ShadeFinderMode.SHADE_FINDER_WITHOUT_CALIBRATION_V3)) {
                            if (!TextUtils.isEmpty(strArr6[0])) {
                                str = strArr6[0];
                            }
                            // Argument order follows the ModelPaths constructor: davinci, venus,
                            // hairDyeLive, hairColor, face3DPose, occluder, eyebrow3D, faceart3D,
                            // shadeFinder.
                            return new ModelPaths(str2, str3, str4, str5, str6, "mean_face_occluder.obb", str7, str8, str);
                        }
                        throw new RuntimeException("GetShadeFinderModelVersion failed.");
                    }
                    throw new RuntimeException("Get3DFaceartModelVersion failed.");
                }
                throw new RuntimeException("Get3DEyebrowModelVersion failed.");
            }
            throw new RuntimeException("GetFace3DPoseModelVersion failed.");
        }
        throw new RuntimeException("GetHairColorModelVersion failed.");
    }

    /**
     * Only the first call, for the davinci, venus and hair-dye-live trio, can make this return
     * false, and only by throwing. Each later setter is skipped when its path is empty and only
     * logs a warning when it returns false. So true means the required trio was accepted, not that
     * every optional model loaded.
     */
    public static boolean setInternalModelPaths(ModelPaths modelPaths) {
        VenusModel venusModel = getVenusModel();
        try {
            venusModel.setInternalModelPaths(modelPaths.davinci, modelPaths.venus, modelPaths.hairDyeLive);
            if (!TextUtils.isEmpty(modelPaths.hairColor)) {
                // The hair color path is given to both the live hair-dye setter and the hair color
                // setter.
                if (!getVenusModel().setHairDyeLiveModelPaths(modelPaths.hairColor)) {
                    Log.warn("VenusModel", "SetHairDyeLiveModelPaths failed: " + modelPaths.hairColor);
                }
                if (!getVenusModel().setHairColorModelPath(modelPaths.hairColor)) {
                    Log.warn("VenusModel", "SetHairColorModelPath failed: " + modelPaths.hairColor);
                }
            }
            if (!TextUtils.isEmpty(modelPaths.face3DPose)) {
                if (!getVenusModel().setFace3DPoseModelPath(modelPaths.face3DPose)) {
                    Log.warn("VenusModel", "SetFace3DPoseModelPath failed: " + modelPaths.face3DPose);
                }
            }
            if (!TextUtils.isEmpty(modelPaths.eyebrow3D)) {
                if (!getVenusModel().set3DEyebrowModelPath(modelPaths.eyebrow3D)) {
                    Log.warn("VenusModel", "Set3DEyebrowModelPath failed: " + modelPaths.eyebrow3D);
                }
            }
            // When both the pose and eyebrow paths are present, the eyebrow model is set a second
            // time, now paired with the pose model. If either path is empty, only the single-path
            // call above applies.
            if (!TextUtils.isEmpty(modelPaths.face3DPose)) {
                if (!TextUtils.isEmpty(modelPaths.eyebrow3D)) {
                    if (!getVenusModel().set3DEyebrowModelPaths(modelPaths.face3DPose, modelPaths.eyebrow3D)) {
                        Log.warn("VenusModel", "Set3DEyebrowModelPaths failed: face3DPose=" + modelPaths.face3DPose + ", eyebrow=" + modelPaths.eyebrow3D);
                    }
                }
            }
            if (!TextUtils.isEmpty(modelPaths.faceart3D)) {
                if (!getVenusModel().set3DFaceartModelPath(modelPaths.faceart3D)) {
                    Log.warn("VenusModel", "Set3DFaceartModelPath failed: " + modelPaths.faceart3D);
                }
            }
            if (!TextUtils.isEmpty(modelPaths.shadeFinder)) {
                if (!getVenusModel().setShadeFinderModelPath(modelPaths.shadeFinder, ShadeFinderMode.SHADE_FINDER_WITHOUT_CALIBRATION_V3)) {
                    Log.warn("VenusModel", "SetShadeFinderModelPath failed: " + modelPaths.shadeFinder);
                }
            }
            return true;
        } catch (Throwable th) {
            Log.d("VenusModel", "SetInternalModelPaths failed.", th);
            return false;
        }
    }

    public static void releaseVenusModel() {
        VenusModelHolder.release();
    }

    /**
     * Lazy holder using double-checked locking. The volatile field makes a fully built instance
     * visible to threads that skip the lock. The second null check inside the lock stops two
     * threads that both saw null from each creating an engine.
     */
    private static class VenusModelHolder {
        private static volatile VenusModel instance = null;
        private static final Object lock = new Object();

        static VenusModel getInstance() {
            VenusModel cVar = instance;
            if (cVar == null) {
                synchronized (lock) {
                    cVar = instance;
                    if (cVar == null) {
                        cVar = new VenusModel();
                        instance = cVar;
                    }
                }
            }
            return cVar;
        }

        /**
         * Clears the instance under the same lock that getInstance uses, so a concurrent
         * getInstance either gets the old engine before release or builds a new one afterwards. A
         * failed releaseInternalModel is only logged: dispose still runs and the field is still
         * set to null.
         */
        static void release() {
            if (instance != null) {
                synchronized (lock) {
                    if (instance != null) {
                        // Locking on the instance itself as well means release also waits for any
                        // other code that holds the VenusModel's monitor.
                        synchronized (instance) {
                            if (!instance.releaseInternalModel()) {
                                Log.e("VenusModel", "ReleaseInternalModel failed.");
                            }
                            instance.dispose();
                            instance = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Immutable bundle of nine model paths, each passed through StringHelper.normalize in the
     * constructor. An empty entry makes setInternalModelPaths skip that model.
     */
    public static final class ModelPaths {
        public final String davinci;
        public final String venus;
        /**
         * Package-private, unlike the other fields; both resolvers below fill it with the empty
         * string.
         */
        final String hairDyeLive;
        public final String hairColor;
        public final String face3DPose;
        public final String occluder;
        public final String eyebrow3D;
        public final String faceart3D;
        public final String shadeFinder;

        public ModelPaths(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9) {
            this.davinci = StringHelper.normalize(str);
            this.venus = StringHelper.normalize(str2);
            this.hairDyeLive = StringHelper.normalize(str3);
            this.hairColor = StringHelper.normalize(str4);
            this.face3DPose = StringHelper.normalize(str5);
            this.occluder = StringHelper.normalize(str6);
            this.eyebrow3D = StringHelper.normalize(str7);
            this.faceart3D = StringHelper.normalize(str8);
            this.shadeFinder = StringHelper.normalize(str9);
        }
    }

    public static final class DefaultModels {
        /**
         * Built once, when DefaultModels is first touched, through Java class initialization. If
         * an engine query fails, the RuntimeException surfaces as ExceptionInInitializerError, and
         * later accesses fail with NoClassDefFoundError.
         */
        public static final ModelPaths models = VenusModelUtils.buildInternalModelPaths();
    }

    /**
     * Describes one model file to extract. fileName is the engine's current name for the file, and
     * prefix plus suffix identify older files of the same model, which ModelFileFilter picks out
     * for deletion.
     */
    public static final class AssetModelCopier {
        final String fileName;
        final String prefix;
        final String suffix;

        /**
         * str is prepended directly to each file name to form the packaged source path, so it must
         * already end with any separator needed. Only davinci, venus, face3DPose, eyebrow3D and
         * faceart3D are extracted. The other four slots come back empty, so setInternalModelPaths
         * skips them.
         */
        public static ModelPaths resolveAssetPaths(String str) {
            Context context = AppContext.getContext();
            ModelPaths modelPaths = DefaultModels.models;
            String copyModelIfMissing = copyModelIfMissing(context, str, new AssetModelCopier("YMK_Davinci_", ".cade", modelPaths.davinci));
            String copyModelIfMissing2 = copyModelIfMissing(context, str, new AssetModelCopier("YMK_Venus_", ".regressor", modelPaths.venus));
            String copyModelIfMissing3 = copyModelIfMissing(context, str, new AssetModelCopier("pose_", ".mtnet", modelPaths.face3DPose));
            String copyModelIfMissing4 = copyModelIfMissing(context, str, new AssetModelCopier("eyebrow_", ".model", modelPaths.eyebrow3D));
            return new ModelPaths(copyModelIfMissing, copyModelIfMissing2, "", "", copyModelIfMissing3, "", copyModelIfMissing4, copyModelIfMissing(context, str, new AssetModelCopier("faceart_", ".model", modelPaths.faceart3D)), "");
        }

        private AssetModelCopier(String str, String str2, String str3) {
            this.prefix = str;
            this.suffix = str2;
            this.fileName = str3;
        }

        private static String copyModelIfMissing(Context context, String str, AssetModelCopier assetModelCopier) {
            context = context.getApplicationContext();
            // Source and destination use the same file name; only the directory part differs.
            String str2 = str + assetModelCopier.fileName;
            String str3 = getModelDir(context) + assetModelCopier.fileName;
            File file = new File(str3);
            // An existing destination is returned untouched, so a file already present under this
            // name is never extracted again.
            if (!file.exists()) {
                try {
                    // Older versions are removed before extracting, so only the current file of
                    // each model stays. For example, with prefix YMK_Davinci_, suffix .cade and
                    // fileName YMK_Davinci_2.cade, a leftover YMK_Davinci_1.cade is deleted.
                    deleteOldModels(context, assetModelCopier);
                    copyFromZip(context, str2, file);
                } catch (IOException e) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Cannot copy model. fileName=");
                    stringBuilder.append(assetModelCopier.fileName);
                    throw new RuntimeException(stringBuilder.toString(), e);
                }
            }
            return str3;
        }

        private static void deleteOldModels(Context context, AssetModelCopier assetModelCopier) throws IOException {
            deleteFiles(new File(getModelDir(context)), ModelFileFilter.create(assetModelCopier));
        }

        private static void deleteFiles(File file, FilenameFilter filenameFilter) throws IOException {
            // listFiles returns null when the directory does not exist or cannot be read. That
            // case is treated as nothing to delete, as happens on first use.
            File[] files = file.listFiles(filenameFilter);
            if (files != null) {
                deleteFiles(files);
            }
        }

        private static void deleteFiles(File... fileArr) throws IOException {
            int length = fileArr.length;
            for (int i = 0; i < length; i++) {
                File file = fileArr[i];
                // A failed delete counts as an error only if the file is still there, so a file
                // that vanished meanwhile does not fail the copy. The first real failure ends the
                // loop and leaves the remaining files in place.
                if (!file.delete()) {
                    if (file.exists()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Delete file failed. file=");
                        stringBuilder.append(file.getAbsolutePath());
                        throw new IOException(stringBuilder.toString());
                    }
                }
            }
        }

        /**
         * Always the same subdirectory of the app's internal files directory. It ends with a slash
         * so that file names can be appended directly.
         */
        private static String getModelDir(Context context) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(context.getFilesDir().getAbsolutePath());
            stringBuilder.append("/mcsdk/makeup_model/");
            return stringBuilder.toString();
        }

        private static void copyFromZip(Context context, String str, File file) throws IOException {
            // The destination directory is created on first use. isDirectory is checked first
            // because mkdirs returns false when the directory already exists.
            File parentFile = file.getParentFile();
            if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Could not create directory at ");
                stringBuilder.append(parentFile.getAbsolutePath());
                throw new IOException(stringBuilder.toString());
            }
            // Retry a few times on zip errors before a last attempt that lets the exception through.
            int i = 0;
            // Five attempts swallow a ZipException, and the call after the loop makes a sixth
            // attempt whose exception propagates. Any other IOException escapes on the first
            // attempt.
            while (i < 5) {
                try {
                    ZipExtractor.extract(context, str, file);
                    return;
                } catch (ZipException e) {
                    i++;
                }
            }
            ZipExtractor.extract(context, str, file);
        }
    }

    /**
     * Resolves the same five models as AssetModelCopier but expects them to be present in a
     * directory already; it never copies or deletes anything.
     */
    public static final class FileModelPaths {
        private final String fileName;

        /**
         * Throws on the first missing file, checked in the order davinci, venus, face3DPose,
         * eyebrow3D, faceart3D. The other four slots are left empty.
         */
        public static ModelPaths resolveModelPaths(String str) {
            ModelPaths modelPaths = DefaultModels.models;
            String resolveModelPath = resolveModelPath(str, new FileModelPaths(modelPaths.davinci));
            String resolveModelPath2 = resolveModelPath(str, new FileModelPaths(modelPaths.venus));
            String resolveModelPath3 = resolveModelPath(str, new FileModelPaths(modelPaths.face3DPose));
            String resolveModelPath4 = resolveModelPath(str, new FileModelPaths(modelPaths.eyebrow3D));
            return new ModelPaths(resolveModelPath, resolveModelPath2, "", "", resolveModelPath3, "", resolveModelPath4, resolveModelPath(str, new FileModelPaths(modelPaths.faceart3D)), "");
        }

        private FileModelPaths(String str) {
            this.fileName = str;
        }

        private static String resolveModelPath(String str, FileModelPaths fileModelPaths) {
            // Plain concatenation: directory /data/m/ and file a.model give /data/m/a.model, but
            // /data/m without the slash gives /data/ma.model.
            str = str + fileModelPaths.fileName;
            if (new File(str).exists()) {
                return str;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Cannot find model. fileName=");
            stringBuilder.append(fileModelPaths.fileName);
            throw new RuntimeException(stringBuilder.toString());
        }
    }
}
