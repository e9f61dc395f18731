package com.pf.makeupcam.camera;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.UIVenus;

import java.util.List;

/**
 * Draws applied effects onto the pixels of a face through the engine: each colour of an effect is
 * blended into the face with the colour's intensity (or the effect's, or the mode default), scaled
 * by the global intensity; skin smoothing smooths the face. Reshaping modes change geometry,
 * which this renderer leaves to the engine's warp pass and does not draw.
 */
public final class EffectRenderer {

    private EffectRenderer() {
    }

    /**
     * Renders the configurations in order onto argb (width x height, row-major).
     *
     * @return whether any pixel was drawn
     */
    public static boolean render(int[] argb, int width, int height, FaceRect face,
                                 List<ApplyEffectCtrl.Configuration> configurations, int globalIntensity) {
        boolean drawn = false;
        for (ApplyEffectCtrl.Configuration configuration : configurations) {
            if (configuration.isClear()) {
                continue;
            }
            BeautyMode mode = configuration.getMode();
            if (mode == BeautyMode.SKIN_SMOOTHER) {
                Object payload = configuration.getPayload();
                int strength = payload instanceof Integer ? (Integer) payload : 0;
                drawn |= UIVenus.smoothSkin(argb, width, height, face, scale(strength, globalIntensity));
            } else if (mode == BeautyMode.FACE_CONTOUR) {
                Object payload = configuration.getPayload();
                if (payload instanceof FaceContourPayload) {
                    for (FaceContourPayload.Item item : ((FaceContourPayload) payload).getItems()) {
                        YMKPrimitiveData.Color color = item.getColor();
                        if (color != null) {
                            drawn |= blend(argb, width, height, face, color, configuration.getIntensity(), mode, globalIntensity);
                        }
                    }
                }
            } else if (!ApplyEffectCtrl.INTENSITY_MODES.contains(mode)) {
                for (YMKPrimitiveData.Color color : configuration.getColors()) {
                    drawn |= blend(argb, width, height, face, color, configuration.getIntensity(), mode, globalIntensity);
                }
            }
        }
        return drawn;
    }

    private static boolean blend(int[] argb, int width, int height, FaceRect face, YMKPrimitiveData.Color color,
                                 int effectIntensity, BeautyMode mode, int globalIntensity) {
        int strength = color.getIntensity() > 0 ? color.getIntensity()
                : effectIntensity > 0 ? effectIntensity : CameraManager.getDefaultIntensity(mode);
        return UIVenus.blendColor(argb, width, height, face, 0xFF000000 | color.getColor(), scale(strength, globalIntensity));
    }

    private static int scale(int strength, int globalIntensity) {
        int global = Math.max(0, Math.min(100, globalIntensity));
        return Math.max(0, Math.min(100, strength)) * global / 100;
    }
}
