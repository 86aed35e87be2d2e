package jigsaw.engine.lib5;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Brings the download settings from the game's server into the preferences that
 * PuzzleLib.startDownload reads.
 */
public final class SettingsLoader
{
	public static String address = "http://localhost:8088/settings";

	static void load( final SharedPreferences preferences )
	{
		// In the background, off the main thread; on any failure the preferences stay as they are.
		AsyncTask.execute( new Runnable()
		{
			@Override
			public void run()
			{
				Properties settings = new Properties();
				try( InputStream in = new URL( address ).openStream() )
				{
					settings.load( in );
				} catch( Exception e )
				{
					return;
				}
				SharedPreferences.Editor editor = preferences.edit();
				// A key the document lacks is removed, so a source that is withdrawn is no longer used.
				for( String key : new String[]{ "basej", "basee", "extra" } )
				{
					editor.putString( key, settings.getProperty( key ) );
				}
				for( String key : new String[]{ "e1", "e2", "e3" } )
				{
					editor.putBoolean( key, Boolean.parseBoolean( settings.getProperty( key ) ) );
				}
				editor.commit();
			}
		} );
	}
}
