/*
 * Provides an ad network that is never ready, has priority 0, and returns false from both show
 * methods. FallbackManager hands it out for the second rewarded slot and marks it as a fallback on
 * creation.
 */
package com.velvino.lgucutzuhraofln;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullNativeNetwork extends AdNetwork {

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final boolean showInView(Activity activity, final View view) {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, final ViewGroup view, int containerId) {
        return false;
    }
}
