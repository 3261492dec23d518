/*
 * The abstract contract for an interstitial ad helper: checks for availability and loading,
 * showing it in an activity, releasing it, and a type code.
 */
package com.velvino.lgucutzuhraofln;

import android.app.Activity;

public abstract class InterstitialHelperBase {

    protected abstract boolean isAvailable();

    protected abstract boolean canShow(Activity activity);

    protected abstract boolean isLoaded();

    protected abstract void release();

    protected abstract boolean showInterstitial(Activity activity);

    protected abstract int getType();
}
