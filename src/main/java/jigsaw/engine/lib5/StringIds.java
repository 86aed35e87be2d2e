/*
 * Holds the string resource ids for a choice title and the small, medium and large choices under
 * short names.
 */
package jigsaw.engine.lib5;

final class StringIds
{
	static final int choiceTitle = R.string.choice_title;
	static final int choiceSmall = R.string.choice_small;
	static final int choiceMedium = R.string.choice_medium;
	static final int choiceLarge = R.string.choice_large;
}
