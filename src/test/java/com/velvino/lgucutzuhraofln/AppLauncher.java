/*
 * A single Robolectric test that boots the real launcher activity and records what it shows.
 * allowBinding is called before buildActivity(...).setup(), so the binding permission is in place
 * before the activity's lifecycle runs.
 */
package com.velvino.lgucutzuhraofln;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity loads its
 * playlist, the tracks on screen are printed, and a screenshot goes to target/audioplayer.png.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ServiceHost host = new ServiceHost();
        host.allowBinding(AudioCacheService.class);
        AudioplayerActivity activity = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.tracks);
        // The list stays empty until the playlist has loaded. This waits until at least one row is
        // on screen.
        host.await(() -> list.getChildCount() > 0);

        System.out.println(activity.getTitle());
        // getChildCount counts only the rows laid out in the RecyclerView, so tracks scrolled out
        // of view are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View track = list.getChildAt(i);
            System.out.println("  " + ((TextView) track.findViewById(R.id.track_title)).getText()
                    + " - " + ((TextView) track.findViewById(R.id.track_description)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode lets draw render
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so it is resolved against the working directory, which is the
        // project root when run from Maven.
        try (FileOutputStream out = new FileOutputStream("target/audioplayer.png")) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.close();
    }
}
