package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.core.VenusModel;
import com.torletro.youcammakeup.core.VenusModelUtils;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import java.io.File;

/**
 * Loads the engine models from a {@link MakeupLib.ModelPath}: a folder in the assets, whose
 * models are copied to the app's files on first use, or a folder on the file system.
 */
final class ModelPathSource extends MakeupLib.ModelSource {

    private final MakeupLib.ModelPath modelPath;
    /** The folder the engine reads the models from, known once initEngine has run. */
    private volatile String resolvedModelPath = "";

    ModelPathSource(@NonNull MakeupLib.ModelPath modelPath) {
        this.modelPath = modelPath;
    }

    @Override
    void initEngine() {
        String folder = IO.toFolderPath(modelPath.filePath);
        VenusModelUtils.ModelPaths paths = modelPath.fromAssets
                ? VenusModelUtils.AssetModelCopier.resolveAssetPaths(folder)
                : VenusModelUtils.FileModelPaths.resolveModelPaths(folder);
        Log.info("ModelPathSource", "model folder=" + folder + ", fromAssets=" + modelPath.fromAssets);

        setModelPath(new VenusModel.ModelPaths(paths.davinci, paths.venus, "", paths.hairColor, paths.face3DPose,
                paths.occluder, paths.eyebrow3D, paths.faceart3D, paths.shadeFinder));

        File parent = new File(paths.davinci).getParentFile();
        resolvedModelPath = parent != null ? IO.toFolderPath(parent.getAbsolutePath()) : folder;
    }

    @Override
    String getModelPath() {
        return resolvedModelPath;
    }
}
