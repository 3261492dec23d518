/*
 * Implements the interstitial helper contract with fixed answers: never available, never loaded,
 * never able to show, so showInterstitial returns false. Releasing holds no resources, and the
 * reported type is AdType.NONE.
 */
package com.velvino.lgucutzuhraofln;

import android.app.Activity;

public final class NullInterstitialHelper extends InterstitialHelperBase {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean canShow(final Activity activity) {
        return false;
    }

    @Override
    protected final boolean isLoaded() {
        return false;
    }

    @Override
    protected final void release() {

    }

    @Override
    protected final boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected final int getType() {
        return AdType.NONE;
    }
}
