package com.renvivel.mcsdk;

import androidx.annotation.NonNull;

import com.pf.common.io.IO;

import java.io.File;

/**
 * Loads the engine models from the file paths of a deprecated {@link MakeupLib.Model}.
 */
@Deprecated
final class LegacyModelSource extends MakeupLib.ModelSource {

    private final MakeupLib.Model model;

    LegacyModelSource(@NonNull MakeupLib.Model model) {
        this.model = model;
    }

    @Override
    void initEngine() {
        setModelPath(model.toEngineModel());
    }

    /** The folder of the cade model. */
    @Override
    String getModelPath() {
        File parent = new File(model.cade).getParentFile();
        return parent == null ? "" : IO.toFolderPath(parent.getPath());
    }
}
