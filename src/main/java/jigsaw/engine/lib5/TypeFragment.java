/*
 * Lists one set's puzzle files as buttons, read fresh from the set's folder, and sends taps to the
 * hosting PuzzleLib. A puzzle button opens that file; the top button either picks a picture or
 * starts a download. The set number is a static field shared by every instance, and each rebuild
 * clears and refills the same LinearLayout inside a ScrollView.
 */
package jigsaw.engine.lib5;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A set's screen: "Add picture" (set 1) or "Download", then a button per puzzle of the set.
 */
public class TypeFragment extends Fragment implements View.OnClickListener
{
	/**
	 * The set shown; static, so the argument -1 (back from a puzzle) keeps the last one.
	 */
	static int type = 0;
	LinearLayout list;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		if( getArguments().getInt( "type" ) != -1 )
		{
			type = getArguments().getInt( "type" );
		}
		list = new LinearLayout( getActivity() );
		list.setOrientation( LinearLayout.VERTICAL );
		showList();
		ScrollView scroll = new ScrollView( getActivity() );
		scroll.addView( list );
		return scroll;
	}

	void onPuzzlesAdded( int count )
	{
		showList();
	}

	private void showList()
	{
		list.removeAllViews();
		addButton( type == 1 ? "Add picture" : "Download", null );
		// File.list gives null when the folder doesn't exist or can't be read, as for a set never
		// downloaded; that case falls through to the empty message.
		String[] names = BitmapStore.folder( getActivity(), type ).list();
		int shown = 0;
		if( names != null )
		{
			// File.list returns names in no set order, so sorting keeps the buttons in a stable
			// alphabetical order.
			Arrays.sort( names );
			for( String name : names )
			{
				if( name.endsWith( ".self" ) )
				{
					addButton( name, name );
					shown++;
				}
			}
		}
		if( shown == 0 )
		{
			TextView empty = new TextView( getActivity() );
			empty.setText( "No puzzles yet" );
			list.addView( empty );
		}
	}

	/**
	 * name is the puzzle's file, null for the first button.
	 */
	private void addButton( String text, String name )
	{
		Button button = new Button( getActivity() );
		button.setText( text );
		button.setTag( name );
		button.setOnClickListener( this );
		list.addView( button );
	}

	@Override
	public void onClick( View view )
	{
		PuzzleLib puzzleLib = (PuzzleLib) getActivity();
		// Only the top button has a null tag, so a non-null tag is always a puzzle's file name.
		if( view.getTag() != null )
		{
			puzzleLib.showSavedPuzzle( new PuzzleParams( type, (String) view.getTag() ) );
		}
		else if( type == 1 )
		{
			puzzleLib.pickImage();
		}
		else
		{
			puzzleLib.startDownload( type );
		}
	}
}
