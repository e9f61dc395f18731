/*
 * Binds an EffectHandler, its effect params and an index into a Runnable, so that
 * handleEffect(effect, index) runs later on whichever thread runs the task.
 */
package com.pf.makeupcam.camera;

final class EffectHandlerTask implements Runnable {
    private final ApplyEffectCtrl.EffectHandler ctrl;
    private final ApplyEffectCtrl.EffectParams effect;
    private final int index;

    private EffectHandlerTask(ApplyEffectCtrl.EffectHandler ctrl, ApplyEffectCtrl.EffectParams effect, int index) {
        this.ctrl = ctrl;
        this.effect = effect;
        this.index = index;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static Runnable create(ApplyEffectCtrl.EffectHandler ctrl, ApplyEffectCtrl.EffectParams effect, int index) {
        return new EffectHandlerTask(ctrl, effect, index);
    }

    @Override
    public void run() {
        ctrl.handleEffect(effect, index);
    }
}
