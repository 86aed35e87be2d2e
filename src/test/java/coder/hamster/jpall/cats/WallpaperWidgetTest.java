/*
 * Robolectric tests for a live wallpaper and a home-screen widget. The wallpaper test sends the
 * engine's drawing into an in-memory 720x1280 bitmap and steps the main looper one frame at a
 * time. It samples pixels to check that the picture blends from red to green and that drawing
 * stops once the wallpaper is hidden. The widget test creates two widgets and checks the view each
 * one shows.
 */
package coder.hamster.jpall.cats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.widget.ImageView;

import com.android.internal.view.BaseSurfaceHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperWidgetTest {
	Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);

	/** Runs the frames that the engine's handler has due in the next frame's time. */
	void nextFrame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 30));
	}

	int red(int x, int y) {
		return Color.red(screen.getPixel(x, y));
	}

	int green(int x, int y) {
		return Color.green(screen.getPixel(x, y));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wallpaperMorphsFromPictureToPicture() {
		MorphEngine service = Robolectric.setupService(MorphEngine.class);
		MorphRenderer renderer = (MorphRenderer) service.onCreateEngine();
		// With this Surface, every locked canvas draws onto screen and posting does nothing, so
		// the pixels can be read back after each frame.
		ReflectionHelpers.setField(renderer.getSurfaceHolder(), "mSurface", new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		});
		ReflectionHelpers.setField(renderer, "mDrawingAllowed", true);
		// The size matches the bitmap, so frame coordinates map one to one onto screen.
		renderer.onSurfaceChanged(renderer.getSurfaceHolder(), PixelFormat.RGBX_8888, 720, 1280);
		renderer.onVisibilityChanged(true);
		// m1 is red and m2 green; the frame fills the surface, corners included.
		assertTrue(red(0, 0) > 200 && green(0, 0) < 60 && red(719, 1279) > 200);
		// Nine frames of about 33 ms each; by then the centre should be a mix of red and green.
		for (int progress = 10; progress <= 50; progress += 5) {
			nextFrame();
		}
		int middleRed = red(360, 640);
		int middleGreen = green(360, 640);
		assertTrue(middleRed > 80 && middleRed < 180 && middleGreen > 80 && middleGreen < 130);
		for (int progress = 55; progress <= 100; progress += 5) {
			nextFrame();
		}
		assertTrue(green(360, 640) > 150 && red(360, 640) < 60);
		for (int progress = 5; progress <= 100; progress += 5) {
			nextFrame();
		}
		assertNotEquals(green(360, 640), 160, 8);

		renderer.onVisibilityChanged(false);
		screen.eraseColor(Color.BLACK);
		// A whole second with the engine hidden must leave the black fill untouched, which shows
		// that no frame is drawn while it is invisible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Color.BLACK, screen.getPixel(360, 640));
	}

	@Test
	public void widgetShowsItsLayoutOnEveryId() {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		int[] ids = shadowOf(manager).createWidgets(AWProvider.class, android.R.layout.simple_list_item_1, 2);
		for (int id : ids) {
			// simple_list_item_1 inflates as a text view, so an ImageView here means the provider
			// replaced the starting layout for each id.
			assertTrue(shadowOf(manager).getViewFor(id) instanceof ImageView);
		}
	}
}
