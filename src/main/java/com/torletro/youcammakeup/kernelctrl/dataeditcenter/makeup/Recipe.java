package com.torletro.youcammakeup.kernelctrl.dataeditcenter.makeup;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.model.EditRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a photo was made up: the makeup state that was applied, with the edits that led to it in the
 * order they were made.
 */
public final class Recipe {
    private final MakeupState makeupState;
    private final List<EditRecord> edits;

    public Recipe(@NonNull MakeupState makeupState, List<EditRecord> edits) {
        this.makeupState = makeupState;
        this.edits = edits == null ? Collections.<EditRecord>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(edits));
    }

    public MakeupState getMakeupState() {
        return makeupState;
    }

    public List<EditRecord> getEdits() {
        return edits;
    }
}
