package jigsaw.engine.lib5;

import java.io.Serializable;

/**
 * A puzzle to open: its set (0 daily, 1 your pictures, 2 extra) and its file name, ending .self.
 */
public class PuzzleParams implements Serializable
{
	final int type;
	final String name;

	public PuzzleParams( int type, String name )
	{
		this.type = type;
		this.name = name;
	}
}
