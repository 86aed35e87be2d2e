/*
 * Tests settings loading and puzzle downloads end to end against a local HTTP server that serves
 * files from a temp folder. Each test writes the files it needs, launches the app through
 * PuzzleLibTest's helpers and waits for the background work. It then checks preferences, toasts,
 * files on external storage and the list shown. A file the server lacks answers 404, and that is
 * how a missing puzzle is simulated.
 */
package jigsaw.engine.lib5;

import static jigsaw.engine.lib5.PuzzleLibTest.launch;
import static jigsaw.engine.lib5.PuzzleLibTest.shows;
import static jigsaw.engine.lib5.PuzzleLibTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import coder.hamster.jpall.cats.Puzzle;

/**
 * Settings and downloads from the game's server, here a static HTTP server over a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	File served;
	HttpServer server;
	String base;

	@Before
	public void serve() throws Exception {
		served = Files.createTempDirectory("server").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(served, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A missing file answers 404 with length -1, meaning no body; an empty existing file
			// would also be sent with -1.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// This is set before any launch, so the app's settings load reaches this server instead of
		// the default address.
		SettingsLoader.address = base + "settings";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	void put(String name, String text) throws Exception {
		Files.write(new File(served, name).toPath(), text.getBytes());
	}

	/** Waits for the background work queued so far, then runs what it hands to the main thread. */
	static void finishBackgroundWork() throws Exception {
		FutureTask<Void> done = new FutureTask<>(() -> null);
		// The serial executor runs tasks one at a time in queue order, so once this no-op
		// finishes, every task queued before it has finished too. The 10-second limit keeps a
		// stuck download from hanging the test.
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(10, TimeUnit.SECONDS);
		// Idling the main looper then runs the results the background work posted, such as
		// onPostExecute's listener call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the app, which loads the served settings on resume. */
	Puzzle launchWithSettings(String settings) throws Exception {
		put("settings", settings);
		Puzzle puzzle = launch();
		finishBackgroundWork();
		return puzzle;
	}

	void download(Puzzle puzzle) throws Exception {
		tap(puzzle, "Download");
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog must be showing before the work is flushed and must be closed once
		// the work is done.
		assertEquals("Downloading...", shadowOf(dialog).getMessage());
		finishBackgroundWork();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void settingsComeFromTheServerAndStayWhenItIsDown() throws Exception {
		Puzzle puzzle = launchWithSettings("basej=" + base + "\nbasee=" + base + "x/\nextra=k9\ne1=true\ne3=true\n");
		SharedPreferences preferences = puzzle.getPreferences(0);
		assertEquals(base, preferences.getString("basej", null));
		assertEquals(base + "x/", preferences.getString("basee", null));
		assertEquals("k9", preferences.getString("extra", null));
		assertTrue(preferences.getBoolean("e1", false) && preferences.getBoolean("e3", false));
		// The default true proves that e2 was stored as false and not left unset: a key missing
		// from the served settings parses as false.
		assertFalse(preferences.getBoolean("e2", true));

		server.stop(0);
		// With the server down the load fails, and the values from the first launch must survive.
		launch();
		finishBackgroundWork();
		assertEquals("k9", preferences.getString("extra", null));
		assertTrue(preferences.getBoolean("e1", false));
	}

	@Test
	public void dailyPuzzlesDownloadOnceAndSkipMissingOnes() throws Exception {
		// Daily file names start with 0_ followed by today's month and day, so the served files
		// must carry the current date.
		String day = "0_" + new SimpleDateFormat("MMdd").format(new Date());
		for (String slot : new String[] {"_11", "_12", "_21", "_22", "_31"}) {
			put(day + slot + ".self", "picture" + slot);
		}
		Puzzle puzzle = launchWithSettings("basej=" + base + "\ne1=true\ne2=true\ne3=true\n");
		tap(puzzle, "Daily puzzles");
		download(puzzle);
		assertEquals("Downloaded 5 puzzles", ShadowToast.getTextOfLatestToast());
		File folder = new File(Environment.getExternalStorageDirectory(), "hamster/data/joint");
		assertEquals("picture_21", new String(Files.readAllBytes(new File(folder, day + "_21.self").toPath())));
		// No _32 file is served, so the failed fetch must leave no file behind.
		assertFalse(new File(folder, day + "_32.self").exists());
		assertTrue(shows(puzzle, day + "_11.self") && shows(puzzle, day + "_31.self"));
		assertFalse(shows(puzzle, "No puzzles yet"));

		download(puzzle);
		assertEquals("Nothing new to download", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void extraPuzzlesNeedTheirKey() throws Exception {
		put("ca_k9_31.self", "a");
		put("ca_k9_32.self", "b");
		Puzzle puzzle = launchWithSettings("basee=" + base + "\nextra=k9\ne3=true\n");
		tap(puzzle, "Extra puzzles");
		download(puzzle);
		assertEquals("Downloaded 2 puzzles", ShadowToast.getTextOfLatestToast());
		File folder = new File(Environment.getExternalStorageDirectory(), "hamster/data/extraCat");
		assertTrue(new File(folder, "ca_k9_32.self").isFile());
		assertTrue(shows(puzzle, "ca_k9_31.self"));
	}

	@Test
	public void withoutASourceNothingIsFetched() throws Exception {
		Puzzle puzzle = launchWithSettings("basee=" + base + "\ne1=true\n");
		tap(puzzle, "Extra puzzles");
		download(puzzle);
		assertEquals("No puzzle source yet. Try later.", ShadowToast.getTextOfLatestToast());
		PuzzleLibTest.back(puzzle);
		// Clearing toasts makes the second assertion prove a new message and not the one left from
		// the first set.
		ShadowToast.reset();
		tap(puzzle, "Daily puzzles");
		download(puzzle);
		assertEquals("No puzzle source yet. Try later.", ShadowToast.getTextOfLatestToast());
		assertTrue(shows(puzzle, "No puzzles yet"));
	}
}
