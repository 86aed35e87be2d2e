package jigsaw.engine.lib5;

import android.content.Context;

/**
 * Stand-in for a third-party service's start: does nothing.
 */
final class ServiceStarter
{
	ServiceStarter( Context context, String appId, String apiKey, String packageName )
	{
	}
}
