/*
 * Binds an EffectResultHandler, its effect params and an index into a Runnable, so that
 * handleResult(effect, index) runs later on whichever thread runs the task.
 */
package com.pf.makeupcam.camera;

final class EffectResultTask implements Runnable {
    private final ApplyEffectCtrl.EffectResultHandler ctrl;
    private final ApplyEffectCtrl.EffectParams effect;
    private final int index;

    private EffectResultTask(ApplyEffectCtrl.EffectResultHandler ctrl, ApplyEffectCtrl.EffectParams effect, int index) {
        this.ctrl = ctrl;
        this.effect = effect;
        this.index = index;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static Runnable create(ApplyEffectCtrl.EffectResultHandler ctrl, ApplyEffectCtrl.EffectParams effect, int index) {
        return new EffectResultTask(ctrl, effect, index);
    }

    @Override
    public void run() {
        ctrl.handleResult(effect, index);
    }
}
