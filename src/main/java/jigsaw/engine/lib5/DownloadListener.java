package jigsaw.engine.lib5;

/**
 * Told on the main thread how many puzzles a download brought.
 */
public interface DownloadListener
{
	void onPuzzlesDownloaded( int downloadCount );
}
