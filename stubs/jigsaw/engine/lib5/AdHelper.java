package jigsaw.engine.lib5;

import android.app.Activity;

/**
 * Stand-in for the ad service: shows no ads and does nothing.
 */
final class AdHelper
{
	AdHelper( Activity activity, String adUnitId )
	{
	}
}
