package jigsaw.engine.lib5;

import android.os.AsyncTask;

/**
 * Stand-in for the ad service's background task: does nothing.
 */
final class AdHelperTask extends AsyncTask<Void, Void, Void>
{
	AdHelperTask( AdHelper adHelper, byte action )
	{
	}

	@Override
	protected Void doInBackground( Void... params )
	{
		return null;
	}
}
