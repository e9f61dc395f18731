package com.torletro.youcammakeup.kernelctrl;

/**
 * A feature that does nothing when configured or disabled.
 */
final class NoOpFeature implements Stylist.Feature {

    @Override
    public void disable() {
    }

    @Override
    public void configure(Stylist.BeautifierRequest request) {
    }
}
