/*
 * Builds the start screen in code as a vertical column of three buttons. A tap goes to the hosting
 * PuzzleLib activity, which opens the chosen set's screen.
 */
package jigsaw.engine.lib5;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Start screen: a button per set, 0 daily, 1 your pictures, 2 extra.
 */
public class StartFragment extends Fragment implements View.OnClickListener
{
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		LinearLayout layout = new LinearLayout( getActivity() );
		layout.setOrientation( LinearLayout.VERTICAL );
		String[] names = { "Daily puzzles", "Your pictures", "Extra puzzles" };
		for( int set=0; set<names.length; set++ )
		{
			Button button = new Button( getActivity() );
			button.setText( names[set] );
			// The tag carries the set number, which is the button's index in names; onClick reads
			// it back.
			button.setTag( set );
			button.setOnClickListener( this );
			layout.addView( button );
		}
		return layout;
	}

	/**
	 * Requires a PuzzleLib host, and unboxes the Integer tag into the set number.
	 */
	@Override
	public void onClick( View view )
	{
		((PuzzleLib) getActivity()).showTypeFragment( (Integer) view.getTag() );
	}
}
