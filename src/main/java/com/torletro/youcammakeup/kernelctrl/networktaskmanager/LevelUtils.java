/*
 * Computes a level as the app's base level plus 2, capped at 19.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.torletro.youcammakeup.AppConfig;

public final class LevelUtils {
    public static int getClampedLevel() {
        final int maxLevel = 19;
        final int currLevel = AppConfig.getBaseLevel() + 2;

        // For example, a base of 10 gives 12, and any base of 17 or more gives 19.
        return currLevel >= maxLevel ? maxLevel : currLevel;
    }
}
