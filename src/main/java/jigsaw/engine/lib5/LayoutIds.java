package jigsaw.engine.lib5;

final class LayoutIds
{
	/**
	 * Fragments replace the activity's whole content.
	 */
	static final int fragmentContainer = android.R.id.content;
}
