/*
 * Stand-in for the outside rewarded ad service, which is not available here: it never has an ad
 * ready and shows nothing.
 */
package com.velvino.lgucutzuhraofln;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class RewardedNetwork extends AdNetwork {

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
