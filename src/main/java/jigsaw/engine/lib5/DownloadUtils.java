/*
 * Helpers for the download screens: a long toast when there is no puzzle source, another when
 * nothing new is left to fetch, and a check whether a named file is already in a folder.
 */
package jigsaw.engine.lib5;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

final class DownloadUtils
{
	static void showNoSource( Context context )
	{
		Toast.makeText( context, "No puzzle source yet. Try later.", Toast.LENGTH_LONG ).show();
	}

	static void showNothingNew( Context context )
	{
		Toast.makeText( context, "Nothing new to download", Toast.LENGTH_LONG ).show();
	}

	static boolean fileExists( File folder, String name )
	{
		return new File( folder, name ).exists();
	}
}
