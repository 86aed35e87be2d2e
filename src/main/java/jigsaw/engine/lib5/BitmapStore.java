package jigsaw.engine.lib5;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.OutputStream;

final class BitmapStore
{
	/**
	 * Writes the picture as JPEG into the app's files; false when it can't.
	 */
	static boolean save( Context context, Bitmap bitmap, String name )
	{
		try( OutputStream out = context.openFileOutput( name, Context.MODE_PRIVATE ) )
		{
			return bitmap.compress( Bitmap.CompressFormat.JPEG, 90, out );
		} catch( Exception e )
		{
			return false;
		}
	}

	/**
	 * Where a set's puzzles are: your pictures in the app's files, downloads in the folders that
	 * PuzzleLib.startDownload fills.
	 */
	static File folder( Context context, int set )
	{
		if( set == 1 )
		{
			return context.getFilesDir();
		}
		return new File( Environment.getExternalStorageDirectory(), set == 2 ? "hamster/data/extra"+PuzzleLib.extraSuffix : "hamster/data/joint" );
	}
}
