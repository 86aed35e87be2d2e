/*
 * Drives the app as a user would: launch through the launcher intent, tap views found by their
 * text, press back, answer the gallery pick and the size dialog, and touch board cells.
 * DownloadTest shares the static helpers. Each helper idles the main looper afterwards, so
 * fragment changes and posted work are done before the next check. Tests cover moving between the
 * start screen and a set, adding your own picture, rejecting bad pictures, and a full cycle of
 * play, save, restore and solve.
 */
package jigsaw.engine.lib5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import coder.hamster.jpall.cats.Puzzle;

/**
 * The app as a user runs it: launched from the launcher, driven by taps and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleLibTest {

	/** Launches the activity the launcher names; the README's start command runs this. */
	static Puzzle launch() {
		// PuzzleLib keeps these in static fields that outlive one activity, so they are cleared
		// before every launch to keep state from an earlier launch out.
		PuzzleLib.currentFragment = null;
		PuzzleLib.lastScreen = 0;
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Puzzle.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Puzzle.class, intent).setup().get();
	}

	static ArrayList<View> find(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// A view matches when it contains the text, ignoring case, so one search can hit several
		// views.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** Taps the view showing text, as a user would. */
	static void tap(Activity activity, String text) {
		ArrayList<View> found = find(activity, text);
		// Exactly one match is required so that a tap can't land on the wrong one of several
		// similar labels; text serves as the failure message.
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(Activity activity, String text) {
		return !find(activity, text).isEmpty();
	}

	static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void noServer() {
		// Port 1 on the loopback normally has no listener, so the settings load fails and the
		// preferences keep what they already hold.
		SettingsLoader.address = "http://127.0.0.1:1/settings";
	}

	@Test
	public void startShowsTheSets() {
		Puzzle puzzle = launch();
		assertTrue(PuzzleLib.currentFragment instanceof StartFragment);
		assertTrue(shows(puzzle, "Daily puzzles") && shows(puzzle, "Extra puzzles"));
		tap(puzzle, "Your pictures");
		assertTrue(PuzzleLib.currentFragment instanceof TypeFragment);
		assertTrue(shows(puzzle, "Add picture"));
	}

	@Test
	public void browseASetAndBack() {
		Puzzle puzzle = launch();
		tap(puzzle, "Daily puzzles");
		assertTrue(shows(puzzle, "Download") && shows(puzzle, "No puzzles yet"));
		back(puzzle);
		assertTrue(PuzzleLib.currentFragment instanceof StartFragment);
		assertTrue(shows(puzzle, "Extra puzzles"));
		back(puzzle);
		assertTrue(puzzle.isFinishing());
	}

	/** A picture, red with its right third blue. */
	static File picture(File file, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// Blue starts at two thirds of the width: for 600 wide, x 400 to 599.
		new Canvas(bitmap).drawRect(width * 2 / 3, 0, width, height, blue);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the pixel checks later can compare exact colours.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The gallery answers the pick with the file at path (none when null); the size dialog gets a choice. */
	static void pick(Puzzle puzzle, File file, int size) {
		Intent started = shadowOf(puzzle).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, started.getAction());
		Uri uri = Uri.parse("content://gallery/" + size);
		if (file != null) {
			RoboCursor cursor = new RoboCursor();
			cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
			cursor.setResults(new Object[][] {{file.getPath()}});
			shadowOf(puzzle.getContentResolver()).setCursor(uri, cursor);
		}
		shadowOf(puzzle).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
		// The same number picks the dialog item, which loadPickedImage receives as the chosen
		// size.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(size);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addYourOwnPicture() throws Exception {
		Puzzle puzzle = launch();
		tap(puzzle, "Your pictures");
		tap(puzzle, "Add picture");
		pick(puzzle, picture(File.createTempFile("pic", ".png"), 600, 400), 1);
		PuzzleFragment fragment = (PuzzleFragment) PuzzleLib.currentFragment;
		// Choosing medium (1) gives a name starting with 2, and PuzzleFragment turns that first
		// digit into level 2 and a 4 by 4 grid.
		assertEquals(4, fragment.size);
		assertTrue(fragment.params.name.matches("2\\d+\\.self"));
		assertEquals(1, fragment.params.type);
		assertTrue(new File(puzzle.getFilesDir(), fragment.params.name).isFile());
		back(puzzle);
		assertTrue(shows(puzzle, fragment.params.name));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rejectsSmallAndUnreadablePictures() throws Exception {
		Puzzle puzzle = launch();
		tap(puzzle, "Your pictures");
		tap(puzzle, "Add picture");
		pick(puzzle, picture(File.createTempFile("pic", ".png"), 299, 600), 2);
		assertEquals("Pic too small. Error", ShadowToast.getTextOfLatestToast());
		tap(puzzle, "Add picture");
		pick(puzzle, null, 0);
		assertEquals("Can't load pic. Error.", ShadowToast.getTextOfLatestToast());
		assertTrue(PuzzleLib.currentFragment instanceof TypeFragment);
		assertTrue(shows(puzzle, "No puzzles yet"));
	}

	static void touch(PuzzleFragment fragment, int cell) {
		View board = fragment.board;
		int n = fragment.size;
		// Touches the centre of the cell. For a grid of 3 and cell 8, x is 2.5 of 3 columns and y
		// is 2.5 of 3 rows; the board maps this back to row 2 times 3 plus column 2, which is cell
		// 8.
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(cell % n + 0.5f) * board.getWidth() / n, (cell / n + 0.5f) * board.getHeight() / n, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playSaveRestoreAndSolve() throws Exception {
		// The first digit 1 gives level 1, so the board is 3 by 3, and 600 by 300 gives the board
		// a 2:1 shape.
		picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "1000.self"), 600, 300);
		Puzzle puzzle = launch();
		tap(puzzle, "Your pictures");
		tap(puzzle, "1000.self");
		assertEquals("Tap two pieces to swap them", ShadowToast.getTextOfLatestToast());
		PuzzleFragment fragment = (PuzzleFragment) PuzzleLib.currentFragment;
		assertEquals(3, fragment.size);
		// PuzzleFragment.onCreate repeats a new shuffle until the order is unsolved.
		assertFalse(fragment.isSolved());
		int[] shuffled = fragment.order.clone();
		touch(fragment, 0);
		touch(fragment, 8);
		assertEquals(shuffled[8], fragment.order[0]);
		assertEquals(shuffled[0], fragment.order[8]);
		int[] played = fragment.order.clone();

		// Going back and opening the puzzle again must restore the swapped order from the
		// preferences.
		back(puzzle);
		assertTrue(PuzzleLib.currentFragment instanceof TypeFragment);
		tap(puzzle, "1000.self");
		fragment = (PuzzleFragment) PuzzleLib.currentFragment;
		assertArrayEquals(played, fragment.order);

		// Places the pieces like a selection sort: the earlier cells already hold their own
		// pieces, so piece cell sits at or after cell, and one swap puts it in place. The final
		// swap triggers the solved path.
		for (int cell = 0; cell < fragment.order.length; cell++) {
			int at = cell;
			while (fragment.order[at] != cell) {
				at++;
			}
			if (at != cell) {
				touch(fragment, cell);
				touch(fragment, at);
			}
		}
		assertEquals("Solved!", ShadowToast.getTextOfLatestToast());
		assertFalse(((PuzzleLib) puzzle).isFirstRun());
		// Solving stores null under the puzzle's key, which removes it, so the next open shuffles
		// anew.
		assertFalse(puzzle.getPreferences(0).contains(PuzzleLib.prefKeyPrefix + "1000.self"));
		View board = fragment.board;
		assertEquals(2.0, (double) board.getWidth() / board.getHeight(), 0.02);
		Bitmap shot = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(shot));
		// Once solved, the left sixth shows the red part and the right sixth shows the blue third.
		assertEquals(Color.RED, shot.getPixel(board.getWidth() / 6, board.getHeight() / 2));
		assertEquals(Color.BLUE, shot.getPixel(board.getWidth() * 5 / 6, board.getHeight() / 2));
	}
}
