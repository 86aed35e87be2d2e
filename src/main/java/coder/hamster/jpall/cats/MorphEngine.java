/*
 * Wallpaper service that creates a MorphRenderer per engine request and owns the Handler that
 * schedules their frames.
 */
package coder.hamster.jpall.cats;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;

public class MorphEngine extends WallpaperService {

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the service; every renderer posts its RenderTask here.
     */
    final Handler handler = new Handler();

    @Override
    public Engine onCreateEngine() {
        return new MorphRenderer(this);
    }
}
