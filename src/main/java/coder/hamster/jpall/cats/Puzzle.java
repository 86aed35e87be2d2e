/*
 * Sets PuzzleLib's shared static settings for this app, then runs the shared onCreate so the
 * values are in place first.
 */
package coder.hamster.jpall.cats;

import android.os.Bundle;

import jigsaw.engine.lib5.PuzzleLib;

public class Puzzle extends  PuzzleLib{
	
	@Override
	public void onCreate(Bundle param) {
      
		PuzzleLib.puzzleId = 202;
		PuzzleLib.extraSuffix = "Cat";
		PuzzleLib.prefKeyPrefix = "your2";
		PuzzleLib.soundEnabled = false;
		super.onCreate(param);
  }
	
}
