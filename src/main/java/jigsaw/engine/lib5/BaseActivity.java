package jigsaw.engine.lib5;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the puzzle activity: what the fragments ask of it.
 */
public abstract class BaseActivity extends FragmentActivity
{
	abstract boolean isFirstRun();

	abstract void onPuzzleReset();
}
