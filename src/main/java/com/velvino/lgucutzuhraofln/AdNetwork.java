package com.velvino.lgucutzuhraofln;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network that FallbackManager can pick. The lifecycle calls do nothing unless a network
 * holds something that needs them.
 */
public abstract class AdNetwork {

    /**
     * These fields are package-private, so only classes in this package can set them.
     */
    FallbackController owner;
    boolean shown;
    boolean isFallback;

    protected abstract boolean isReady();

    protected abstract int getPriority();

    protected abstract boolean showInView(Activity activity, View view);

    public abstract boolean showInGroup(Activity activity, ViewGroup view, int containerId);

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onDestroy(Activity activity) {
    }
}
