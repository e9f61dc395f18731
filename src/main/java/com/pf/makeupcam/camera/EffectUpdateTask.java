/*
 * Binds an EffectUpdateHandler, its effect params and an index into a Runnable, so that
 * handleUpdate(effect, index) runs later on whichever thread runs the task.
 */
package com.pf.makeupcam.camera;

final class EffectUpdateTask implements Runnable {
    private final ApplyEffectCtrl.EffectUpdateHandler ctrl;
    private final ApplyEffectCtrl.EffectParams effect;
    private final int index;

    private EffectUpdateTask(ApplyEffectCtrl.EffectUpdateHandler ctrl, ApplyEffectCtrl.EffectParams effect, int index) {
        this.ctrl = ctrl;
        this.effect = effect;
        this.index = index;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static Runnable create(ApplyEffectCtrl.EffectUpdateHandler ctrl, ApplyEffectCtrl.EffectParams effect, int index) {
        return new EffectUpdateTask(ctrl, effect, index);
    }

    @Override
    public void run() {
        ctrl.handleUpdate(effect, index);
    }
}
