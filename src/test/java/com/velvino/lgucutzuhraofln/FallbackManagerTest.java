/*
 * Checks how FallbackManager steps its static currentFallbackIndex, which is read through
 * reflection. Calls with a parent advance it by one, a null parent leaves it unchanged, and
 * resetFallbackIndex returns it to 0.
 */
package com.velvino.lgucutzuhraofln;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FallbackManagerTest {

    private static int currentIndex() throws Exception {
        Field field = FallbackManager.class.getDeclaredField("currentFallbackIndex");
        field.setAccessible(true);
        // getInt(null) works because the field is static, so the index is shared by every manager.
        return field.getInt(null);
    }

    @Test
    public void eachCallStepsOneSlotOnAndResetStartsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FallbackManager manager = new FallbackManager();
        // Reset first, because the static index may still hold a value from another test.
        manager.resetFallbackIndex();
        FrameLayout parent = new FrameLayout(activity);

        manager.loadNextFallbackNetwork(activity, parent);
        manager.loadNextFallbackNetwork(activity, parent);
        assertEquals(2, currentIndex());

        manager.loadNextFallbackNetwork(activity, null);
        assertEquals(2, currentIndex());

        manager.resetFallbackIndex();
        assertEquals(0, currentIndex());
        manager.loadNextFallbackNetwork(activity, parent);
        assertEquals(1, currentIndex());
    }
}
