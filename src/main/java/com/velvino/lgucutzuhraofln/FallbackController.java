/*
 * The contract for stepping through fallback networks: reset the index, then load the next network
 * into a parent view.
 */
package com.velvino.lgucutzuhraofln;

import android.app.Activity;
import android.view.View;

public interface FallbackController {

    void resetFallbackIndex();

    void loadNextFallbackNetwork(Activity activity, View parent);
}
