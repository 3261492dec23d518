package com.velvino.lgucutzuhraofln;

import android.view.View;
import android.view.ViewGroup;

public final class ViewFinder {

    private ViewFinder() {
    }

    /**
     * Returns the child of parent at the given priority, or parent itself for priority 0 when it
     * has no children; null when there is no such view.
     */
    public static View find(View parent, int priority) {
        if (parent instanceof ViewGroup && ((ViewGroup) parent).getChildCount() > 0) {
            // getChildAt returns null for an index outside the children, so a bad priority gives
            // null.
            return ((ViewGroup) parent).getChildAt(priority);
        }
        return priority == 0 ? parent : null;
    }
}
