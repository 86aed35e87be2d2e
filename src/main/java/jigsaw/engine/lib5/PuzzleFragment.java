package jigsaw.engine.lib5;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

/**
 * The game: the picture cut into (level+2) x (level+2) pieces, shuffled; tap two pieces to swap
 * them until every piece is in place.
 */
public class PuzzleFragment extends Fragment
{
	PuzzleParams params;
	Bitmap picture;
	int size;
	/**
	 * order[cell] is the piece shown at that cell; solved when each piece is at its own cell.
	 */
	int[] order;
	int selected = -1;
	View board;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		PuzzleLib puzzleLib = (PuzzleLib) getActivity();
		params = (PuzzleParams) getArguments().getSerializable( "pp" );
		picture = BitmapFactory.decodeFile( new File( BitmapStore.folder( puzzleLib, params.type ), params.name ).getPath() );
		// The level digit: first in your pictures' names, first of the slot in downloads' (_21.self).
		int level = params.name.charAt( params.type == 1 ? 0 : params.name.length()-7 ) - '0';
		size = level+2;
		order = new int[ size*size ];
		String saved = puzzleLib.getPreferences( Context.MODE_PRIVATE ).getString( PuzzleLib.prefKeyPrefix+params.name, null );
		if( saved != null )
		{
			String[] pieces = saved.split( "," );
			for( int cell=0; cell<order.length; cell++ )
			{
				order[cell] = Integer.parseInt( pieces[cell] );
			}
		}
		else
		{
			for( int cell=0; cell<order.length; cell++ )
			{
				order[cell] = cell;
			}
			Random random = new Random();
			while( isSolved() )
			{
				for( int cell=order.length-1; cell>0; cell-- )
				{
					swap( cell, random.nextInt( cell+1 ) );
				}
			}
			puzzleLib.onPuzzleReset();
		}
		if( puzzleLib.isFirstRun() )
		{
			Toast.makeText( puzzleLib, "Tap two pieces to swap them", Toast.LENGTH_LONG ).show();
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		board = new Board();
		return board;
	}

	private void swap( int cell, int other )
	{
		int piece = order[cell];
		order[cell] = order[other];
		order[other] = piece;
	}

	boolean isSolved()
	{
		for( int cell=0; cell<order.length; cell++ )
		{
			if( order[cell] != cell )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * First tap selects a piece, the second swaps it with the one tapped.
	 */
	void tap( int cell )
	{
		if( selected < 0 )
		{
			selected = cell;
		}
		else
		{
			swap( selected, cell );
			selected = -1;
			if( isSolved() )
			{
				Toast.makeText( getActivity(), "Solved!", Toast.LENGTH_LONG ).show();
				SharedPreferences preferences = getActivity().getSharedPreferences( "Puzzle", Context.MODE_PRIVATE );
				preferences.edit().putInt( "solved", preferences.getInt( "solved", 0 )+1 ).commit();
				saveProgress();
			}
		}
		board.invalidate();
	}

	/**
	 * Keeps the order, comma-separated, under the puzzle's name; a solved puzzle keeps none.
	 */
	void saveProgress()
	{
		String text = Arrays.toString( order ).replaceAll( "[\\[\\] ]", "" );
		getActivity().getPreferences( Context.MODE_PRIVATE ).edit().putString( PuzzleLib.prefKeyPrefix+params.name, isSolved() ? null : text ).commit();
	}

	/**
	 * Draws each piece at its cell, the selected one outlined; the picture's shape is kept.
	 */
	final class Board extends View
	{
		final Rect source = new Rect();
		final Rect cellRect = new Rect();
		final Paint outline = new Paint();

		Board()
		{
			super( getActivity() );
			outline.setStyle( Paint.Style.STROKE );
			outline.setStrokeWidth( 6 );
			outline.setColor( Color.YELLOW );
		}

		@Override
		protected void onMeasure( int widthSpec, int heightSpec )
		{
			float scale = Math.min( (float) MeasureSpec.getSize( widthSpec )/picture.getWidth(), (float) MeasureSpec.getSize( heightSpec )/picture.getHeight() );
			setMeasuredDimension( (int) ( picture.getWidth()*scale ), (int) ( picture.getHeight()*scale ) );
		}

		private Rect place( Rect rect, int cell, int width, int height )
		{
			rect.set( cell%size*width/size, cell/size*height/size, (cell%size+1)*width/size, (cell/size+1)*height/size );
			return rect;
		}

		@Override
		protected void onDraw( Canvas canvas )
		{
			for( int cell=0; cell<order.length; cell++ )
			{
				canvas.drawBitmap( picture, place( source, order[cell], picture.getWidth(), picture.getHeight() ), place( cellRect, cell, getWidth(), getHeight() ), null );
			}
			if( selected >= 0 )
			{
				canvas.drawRect( place( cellRect, selected, getWidth(), getHeight() ), outline );
			}
		}

		@Override
		public boolean onTouchEvent( MotionEvent event )
		{
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				tap( (int) ( event.getY()*size/getHeight() )*size + (int) ( event.getX()*size/getWidth() ) );
			}
			return true;
		}
	}
}
