/*
 * Holds one face's state for the engine: a fixed face index, its bounding rectangle, its landmarks
 * and a snapshot of per-face effect state. The setters store newly constructed objects built from
 * their arguments. faceRect and landmarks stay null until they are set, and until then
 * findFaceRect reports absent.
 */
package com.pf.ymk.engine;

import android.graphics.Rect;

import com.torletro.youcammakeup.jniproxy.EffectSettings;
import com.torletro.youcammakeup.jniproxy.FaceAlignData;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.MapData;
import com.google.common.base.Optional;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;

public final class FaceData2
{
    public final int faceIndex;

    public FaceRect faceRect;
    public FaceAlignData landmarks;

    private FaceStateSnapshot snapshot;

    public FaceData2(int _faceIndex)
    {
        faceIndex = _faceIndex;
        snapshot = new FaceStateSnapshot();
    }

    public void setFace(FaceRect _rect, FaceAlignData _landmarks)
    {
        setFaceRect(_rect);
        setLandmarks(_landmarks);
    }

    /**
     * A rectangle with left >= right or top >= bottom, such as left 10 and right 10, is logged
     * with a NotAnError but is still stored. A null _rect throws at getLeft().
     */
    public void setFaceRect(FaceRect _rect)
    {
        if ( ((_rect.getLeft() >= _rect.getRight()) || (_rect.getTop() >= _rect.getBottom())) == true )
        {
            NotAnError err = new NotAnError("Invalid input face rect " + _rect);
            Log.e("FaceData", "[setFaceRect]", err);
        }

        faceRect = new FaceRect(_rect);
    }
    public void setLandmarks (FaceAlignData _landmarks)
    {
        landmarks = copyLandmarks(_landmarks);
    }
    public void setSnapshot(FaceStateSnapshot _snapshot){
        snapshot = new FaceStateSnapshot(_snapshot);
    }

    /**
     * Returns a new Android Rect with the same edges on each call, or absent if setFaceRect has
     * not run.
     */
    public Optional<Rect> findFaceRect()
    {
        if (faceRect != null) {
            return Optional.of(new Rect(faceRect.getLeft(), faceRect.getTop(), faceRect.getRight(), faceRect.getBottom()));

        } else {
            return Optional.absent();
        }
    }

    /**
     * Builds a new FaceAlignData and sets its twelve parts from the source's getters. The parts
     * are passed on exactly as the getters return them. A null _data throws at the first getter.
     */
    public static FaceAlignData copyLandmarks(FaceAlignData _data)
    {
        FaceAlignData result = new FaceAlignData();

        result.setNose(_data.getNose());
        result.setChin(_data.getChin());
        result.setMouth(_data.getMouth());
        result.setLeftBrow(_data.getLeftBrow());
        result.setRightBrow(_data.getRightBrow());
        result.setLeftEar(_data.getLeftEar());
        result.setRightEar(_data.getRightEar());
        result.setLeftEye(_data.getLeftEye());
        result.setRightEye(_data.getRightEye());
        result.setRightFaceShape(_data.getRightFaceShape());
        result.setLeftFaceShape(_data.getLeftFaceShape());
        result.setForehead(_data.getForehead());

        return result;
    }

    public FaceRect getFaceRect() {
        return faceRect;
    }
    public FaceAlignData getLandmarks() { return landmarks; }
    public FaceStateSnapshot getSnapshot(){
        return snapshot;
    }

    /**
     * Holds per-face effect state: map data, effect settings, an enabled flag and two indices that
     * both start at 0. Its setters store new MapData and EffectSettings objects built from their
     * arguments.
     */
    public static final class FaceStateSnapshot
    {
        private MapData         mapData;
        private EffectSettings   settings;
        private boolean    enabled;

        private int primaryIndex   = 0;
        private int secondaryIndex = 0;

        public FaceStateSnapshot()
        {
            mapData  = new MapData();
            settings = new EffectSettings();
        }
        public FaceStateSnapshot(FaceStateSnapshot _snapshot)
        {
            primaryIndex   = _snapshot.primaryIndex;
            secondaryIndex = _snapshot.secondaryIndex;

            mapData  = new MapData(_snapshot.mapData);
            settings = new EffectSettings(_snapshot.settings);
            enabled  = _snapshot.enabled;
        }

        public void setMapData (MapData _data) { mapData = new MapData(_data); }
        public void setSettings(EffectSettings _settings) { settings = new EffectSettings(_settings); }
        public void setEnabled (boolean _value) { enabled = _value; }

        public MapData getMapData() { return mapData; }
        public boolean isEnabled() { return enabled; }
    }
}
