package com.torletro.youcammakeup.template;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Caches, for the makeup cam, the pattern, masks and SKU of each effect of one group of a look's
 * effects, then gives the group back.
 */
final class EffectListCallable implements Callable<List<YMKPrimitiveData.EffectInfo>> {
    private final EffectListFunction owner;
    private final List<YMKPrimitiveData.EffectInfo> effects;

    EffectListCallable(EffectListFunction owner, List<YMKPrimitiveData.EffectInfo> effects) {
        this.owner = owner;
        this.effects = effects;
    }

    @Override
    public List<YMKPrimitiveData.EffectInfo> call() {
        for (YMKPrimitiveData.EffectInfo effect : effects) {
            if (!(effect instanceof YMKPrimitiveData.EffectMetadata)) {
                continue;
            }
            YMKPrimitiveData.EffectMetadata metadata = (YMKPrimitiveData.EffectMetadata) effect;
            PanelDataCenter.cacheTemplate(metadata.getBeautyMode(), metadata.getPatternGuid());
            PanelDataCenter.cacheEffect(metadata.getBeautyMode(),
                    BeautyModeUtils.isSymmetricMode(metadata.getBeautyMode()) ? metadata.getPatternGuid() : metadata.getPaletteGuid());
        }
        return effects;
    }
}
