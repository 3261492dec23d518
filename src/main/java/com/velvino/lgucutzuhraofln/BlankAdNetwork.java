/*
 * An ad network that always reports ready and has priority 0. It fills a container by inflating a
 * fixed layout into it in place of an ad.
 */
package com.velvino.lgucutzuhraofln;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a blank layout in place of an ad.
 */
public final class BlankAdNetwork extends AdNetwork {

    private final int layoutId;

    public BlankAdNetwork(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected final boolean isReady() {
        return true;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final boolean showInView(Activity activity, final View view) {
        // A plain View cannot hold children, so a target that is not a ViewGroup is reported as
        // not shown instead of being inflated into.
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        activity.getLayoutInflater().inflate(layoutId, (ViewGroup) view, true);
        return true;
    }

    @Override
    public final boolean showInGroup(Activity activity, final ViewGroup view, int containerId) {
        // If containerId is not found under view, findViewById gives null. Null fails the
        // instanceof check in showInView, so the result is false.
        return showInView(activity, view.findViewById(containerId));
    }
}
