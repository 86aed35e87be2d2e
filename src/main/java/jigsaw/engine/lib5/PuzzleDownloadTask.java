package jigsaw.engine.lib5;

import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Fetches base+id+".self" into folder/id.self for each id, then tells the listener how many came.
 */
final class PuzzleDownloadTask extends AsyncTask<Void, Void, Integer>
{
	String base;
	File folder;
	ArrayList<String> ids;
	DownloadListener listener;

	@Override
	protected Integer doInBackground( Void... params )
	{
		folder.mkdirs();
		int count = 0;
		for( String id : ids )
		{
			File file = new File( folder, id+".self" );
			try( InputStream in = new URL( base+id+".self" ).openStream() )
			{
				Files.copy( in, file.toPath(), StandardCopyOption.REPLACE_EXISTING );
				count++;
			} catch( Exception e )
			{
				// A failed puzzle leaves no file and isn't counted.
				file.delete();
			}
		}
		return count;
	}

	@Override
	protected void onPostExecute( Integer count )
	{
		listener.onPuzzlesDownloaded( count );
	}
}
