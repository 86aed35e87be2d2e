package jigsaw.engine.lib5;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Size dialog choice: 0 small, 1 medium, 2 large; loads the picked picture at that size.
 */
final class ImageSizeClickListener implements DialogInterface.OnClickListener
{
	final PuzzleLib puzzleLib;
	final Intent data;

	ImageSizeClickListener( PuzzleLib puzzleLib, Intent data )
	{
		this.puzzleLib = puzzleLib;
		this.data = data;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		puzzleLib.loadPickedImage( data, which );
	}
}
