/*
 * Base puzzle activity that shows one of three fragments (start, type list, puzzle) in one
 * container and records in the static lastScreen which one is up, so the back key can step from
 * puzzle to type list to start and then exit. It also lets the user pick a gallery image, asks for
 * a size, downsamples and stores the image, and opens it as a new puzzle. startDownload builds the
 * list of missing puzzle ids from preferences and starts a PuzzleDownloadTask whose completion
 * arrives in onPuzzlesDownloaded. Subclasses set the public static settings before calling
 * onCreate, and all static state is shared by every instance in the process.
 */
package jigsaw.engine.lib5;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class PuzzleLib extends BaseActivity implements DownloadListener 
{

	/**
	 * 0 means no screen yet, 1 the start screen, 2 the type list and 3 a puzzle.
	 */
	static int lastScreen = 0;
	static int versionCode = 0;
	static public int puzzleId = 0;
	static public String extraSuffix = "";
	static public String prefKeyPrefix = "your";
	static public boolean soundEnabled = true;
	static public boolean hintsEnabled = false;
	
	/**
	 * Static, so it outlives a recreated activity; onCreate uses it to tell a first start from a
	 * later one.
	 */
	static Fragment currentFragment=null;
    AdHelper adHelper;
    ProgressDialog progressDialog = null;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo( getPackageName(), 0 );
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			// Returns right after super.onCreate, so no fragment, services or ads are set up.
			return;
		}
		
		// Only when no fragment exists yet; a recreated activity keeps the retained fragment it
		// already has.
		if( currentFragment==null )
		{
			this.showStartFragment();
			
			new ServiceStarter(getApplicationContext(),  "APP_ID", "API_KEY", "com.example.puzzles.xxx");
			adHelper = new AdHelper( this, "AD_UNIT_ID" );
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		try 
		{
			if( adHelper!=null )
			{
				new AdHelperTask( adHelper, (byte) 0 ).execute();
			}
			adHelper = null;
		} catch (Exception e) 
		{}
		// Runs even when ad cleanup throws, because that exception is swallowed.
		super.onDestroy();
	}
	
	private void showStartFragment()
	{
		PuzzleLib.lastScreen = 1;
		currentFragment = new StartFragment();
		this.commitFragment();
	}
	
	final void showTypeFragment( int index )
	{
		PuzzleLib.lastScreen = 2;
		currentFragment = new TypeFragment();
		Bundle data = new Bundle();
		data.putInt( "type", index );
		currentFragment.setArguments(data);
		this.commitFragment();
	}
	
	final void showSavedPuzzle( PuzzleParams puzzleParams )
	{
		PuzzleLib.lastScreen = 3;
		currentFragment = new PuzzleFragment();
		Bundle data = new Bundle();
		data.putSerializable( "pp", puzzleParams );
		currentFragment.setArguments(data);
		this.commitFragment();
	}
	
	private void commitFragment()
	{
		try
		{
			android.support.v4.app.FragmentTransaction switcher = this.getSupportFragmentManager().beginTransaction();
			// Retaining keeps the fragment instance across configuration changes, matching the
			// static reference kept in currentFragment.
			currentFragment.setRetainInstance(true);
			switcher.replace( LayoutIds.fragmentContainer, currentFragment );
			switcher.commit();
		}catch ( Exception e )
		{
			// Any failure to switch screens ends the activity.
			this.finish();
		}
	}
	
	final void pickImage( ) 
	{
	    // The request code is matched in onActivityResult.
	    startActivityForResult(new Intent(Intent.ACTION_PICK,
	                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0x309);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) 
	{
		// Other requests and cancelled picks are ignored; a good pick shows a three-choice size
		// dialog whose listener receives the picked intent.
		if (requestCode == 0x309 && resultCode == RESULT_OK) 
		{
			Resources res = getResources();
			CharSequence[] items = {res.getString(StringIds.choiceSmall), res.getString(StringIds.choiceMedium), res.getString(StringIds.choiceLarge)};
		    AlertDialog.Builder builder =new AlertDialog.Builder(this);
		    builder.setTitle(StringIds.choiceTitle);
		    builder.setItems(items, new ImageSizeClickListener( this, data ));
		    AlertDialog alert = builder.create();
		    alert.show();
		}
	}
	
	final void loadPickedImage( Intent data, int size )
	{
		try 
		{
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			// Looks up the file path behind the picked content URI; any exception along the path,
			// including from the cursor, ends in the error toast.
			Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			String picturePath;
			try
			{
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			}
			finally
			{
				cursor.close();
			}
			// decode
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	        // The first decode reads only the dimensions, so a large image is not loaded just to
	        // be measured.
	        bitmapOptions.inJustDecodeBounds = true;
	        bitmapOptions.inScaled = false;
	        BitmapFactory.decodeFile(picturePath, bitmapOptions);
	        bitmapOptions.inJustDecodeBounds = false;
	        int origImageWidth = bitmapOptions.outWidth;
	        int origImageHeight = bitmapOptions.outHeight;
	        // Images under 300 pixels in either dimension are refused.
	        if( origImageWidth<300 || origImageHeight<300 )
	        {
	        	Toast.makeText( this, "Pic too small. Error", Toast.LENGTH_LONG ).show();
	        }
	        else
	        {
	        	int origImageSize = origImageWidth>origImageHeight ? origImageWidth : origImageHeight;
	    		// Sized by the larger side, so the decoded longer side ends at 1000 pixels or
	    		// less.
	    		int sampleSize = PuzzleLib.sampleSizeFor( origImageSize );
	    		
				bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inScaled = false;
		        bitmapOptions.inSampleSize = sampleSize;
		        Bitmap bitmap =BitmapFactory.decodeFile(picturePath, bitmapOptions);
		        if( bitmap==null )
		        {
					Toast.makeText( this, "Can't load pic. Error.", Toast.LENGTH_LONG ).show();
		        }
		        else
		        {
		        	// The name begins with size+1 and the current milliseconds; size 2, for
		        	// example, gives "3" followed by the timestamp and ".self".
		        	String fileName = ""+(size+1)+System.currentTimeMillis()+".self";
		        	if( BitmapStore.save( this, bitmap, fileName ) )
		        	{
		        		this.showSavedPuzzle( new PuzzleParams( 1, fileName ) );
		        	}
		        }
			}
		} catch (Exception e) 
		{
        	Toast.makeText( this, "Can't load pic. Error.", Toast.LENGTH_LONG ).show();
		}
	}
	/**
	 * Doubles the factor while halving size until it is 1000 or less: 3000 becomes 1500 then 750,
	 * giving 4; 1000 or less gives 1.
	 */
	private static int sampleSizeFor( int size )
	{
		int result = 1;
		while( size>1000 )
		{
			result = result*2;
			size = size/2;
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back on the type list goes to the start screen, and back in a puzzle saves its
			// progress first, then shows the type list with index -1.
			if ( PuzzleLib.lastScreen == 2 ) 
			{
				this.showStartFragment();
				return true;
			}
			else if ( PuzzleLib.lastScreen == 3 ) 
			{
				PuzzleFragment puzzleFragment = (PuzzleFragment) PuzzleLib.currentFragment;
				puzzleFragment.saveProgress();
				this.showTypeFragment( -1 );
				return true;
			}
			else {
				// Clears the static screen state so the next launch starts fresh, then still lets
				// the default back handling run.
				currentFragment = null;
				PuzzleLib.lastScreen = 0;
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Settings are reloaded only when on the start screen or before any screen is shown.
		if ( PuzzleLib.lastScreen <= 1) 
		{
			SharedPreferences preferences = getPreferences( MODE_PRIVATE );
			SettingsLoader.load(preferences);
		}
	}
	
	@Override
	final boolean isFirstRun() 
	{
		// True until the "solved" count in the "Puzzle" preferences is above zero; a missing key
		// counts as 0.
		return this.getSharedPreferences("Puzzle", MODE_PRIVATE).getInt("solved", 0) <= 0;
	}
	
	final void startDownload( int puzzleType ) 
	{
		boolean isTaskStarted = true;
		// Shown first, not cancelable; it is dismissed below when no task starts, and otherwise in
		// onPuzzlesDownloaded.
		progressDialog = ProgressDialog.show( this, null, "Downloading...", true, false );

		if ( puzzleType == 2 ) 
		{
			SharedPreferences pref = this.getPreferences( MODE_PRIVATE );
			// Type 2 needs both a base and an extra key from preferences, and looks in a folder
			// named with extraSuffix.
			String base = pref.getString("basee", null);
			String extraKey = pref.getString("extra", null);
			if( base==null || extraKey==null )
			{
				DownloadUtils.showNoSource( this );
				isTaskStarted = false;
			}
			else
			{
				boolean exists1 =pref.getBoolean("e1", false);
				boolean exists2 =pref.getBoolean("e2", false);
				boolean exists3 =pref.getBoolean("e3", false);
				ArrayList<String> ids = new ArrayList<String>();
				File folder = new File( Environment.getExternalStorageDirectory(),"hamster/data/extra"+PuzzleLib.extraSuffix);
				// With puzzleId 202 the prefix is "ca", giving ids such as "ca_<key>_11" and
				// "ca_<key>_12".
				String sitePrefix = Integer.toHexString(PuzzleLib.puzzleId);
				String id_1_1 = sitePrefix+"_"+extraKey+"_11";
				String id_1_2 = sitePrefix+"_"+extraKey+"_12";
				String id_2_1 = sitePrefix+"_"+extraKey+"_21";
				String id_2_2 = sitePrefix+"_"+extraKey+"_22";
				String id_3_1 = sitePrefix+"_"+extraKey+"_31";
				String id_3_2 = sitePrefix+"_"+extraKey+"_32";
				// Each enabled set adds its pair of ids only when neither of its two files is
				// already in the folder.
				if( exists1==true &&
						DownloadUtils.fileExists( folder, id_1_1+".self" )==false && 
						DownloadUtils.fileExists( folder, id_1_2+".self" )==false )
				{
					ids.add( id_1_1 );
					ids.add( id_1_2 );
				}
				if( exists2==true &&
						DownloadUtils.fileExists( folder, id_2_1+".self" )==false && 
						DownloadUtils.fileExists( folder, id_2_2+".self" )==false )
				{
					ids.add( id_2_1 );
					ids.add( id_2_2 );
				}
				if( exists3==true &&
						DownloadUtils.fileExists( folder, id_3_1+".self" )==false && 
						DownloadUtils.fileExists( folder, id_3_2+".self" )==false )
				{
					ids.add( id_3_1 );
					ids.add( id_3_2 );
				}
				if( ids.size()==0 )
				{
					DownloadUtils.showNothingNew(this);
					isTaskStarted = false;
				}
				else
				{
					PuzzleDownloadTask downloadTask = new PuzzleDownloadTask();
					downloadTask.base = base;
					downloadTask.folder = folder;
					downloadTask.ids = ids;
					downloadTask.listener = this;
					downloadTask.execute();
				}
			}
		}
		else 
		{
			SharedPreferences pref = this.getPreferences( MODE_PRIVATE );
			String base = pref.getString("basej", null);
			if( base==null )
			{
				DownloadUtils.showNoSource( this );
				isTaskStarted = false;
			}
			else
			{
				boolean exists1 =pref.getBoolean("e1", false);
				boolean exists2 =pref.getBoolean("e2", false);
				boolean exists3 =pref.getBoolean("e3", false);
				ArrayList<String> ids = new ArrayList<String>();
				File folder = new File( Environment.getExternalStorageDirectory(),"hamster/data/joint");
				Calendar cal = Calendar.getInstance();
				// Calendar months start at 0, hence the +1; month and day are zero-padded, so
				// month 3 and day 7 make "0307".
				int month = cal.get( Calendar.MONTH ) + 1;
				int day = cal.get( Calendar.DATE );
				String date = "";
				if( month<10 )
				{
					date = date+"0";
				}
				date = date+month;
				if( day<10 )
				{
					date = date+"0";
				}
				date = date+day;
				// Here the id depends only on the current day, so the same ids repeat all day and
				// are skipped once their files exist.
				String id_1_1 = "0_"+date+"_11";
				String id_1_2 = "0_"+date+"_12";
				String id_2_1 = "0_"+date+"_21";
				String id_2_2 = "0_"+date+"_22";
				String id_3_1 = "0_"+date+"_31";
				String id_3_2 = "0_"+date+"_32";
				if( exists1==true &&
						DownloadUtils.fileExists( folder, id_1_1+".self" )==false && 
						DownloadUtils.fileExists( folder, id_1_2+".self" )==false )
				{
					ids.add( id_1_1 );
					ids.add( id_1_2 );
				}
				if( exists2==true &&
						DownloadUtils.fileExists( folder, id_2_1+".self" )==false && 
						DownloadUtils.fileExists( folder, id_2_2+".self" )==false )
				{
					ids.add( id_2_1 );
					ids.add( id_2_2 );
				}
				if( exists3==true &&
						DownloadUtils.fileExists( folder, id_3_1+".self" )==false && 
						DownloadUtils.fileExists( folder, id_3_2+".self" )==false )
				{
					ids.add( id_3_1 );
					ids.add( id_3_2 );
				}
				if( ids.size()==0 )
				{
					DownloadUtils.showNothingNew(this);
					isTaskStarted = false;
				}
				else
				{
					PuzzleDownloadTask downloadTask = new PuzzleDownloadTask();
					downloadTask.base = base;
					downloadTask.folder = folder;
					downloadTask.ids = ids;
					downloadTask.listener = this;
					downloadTask.execute();
				}
			}
		}
		
		// The dialog stays up only while a download task is running.
		if( isTaskStarted == false )
		{
			progressDialog.dismiss();
		}
	}
	
	@Override
	public final void onPuzzlesDownloaded( int downloadCount ) 
	{
		try {
			// Wrapped so a dialog that is already gone does not block the toast and the fragment
			// update.
			progressDialog.dismiss();
		} catch (Exception e) 
		{}
		Toast.makeText( this, "Downloaded "+downloadCount+" puzzles", Toast.LENGTH_LONG ).show();
		if( downloadCount!=0 )
		{
			// Only a TypeFragment can be told about new puzzles; on any other screen the failed
			// cast is ignored.
			try {
				((TypeFragment)PuzzleLib.currentFragment).onPuzzlesAdded(downloadCount);
			} catch (Exception e) 
			{}
		}
	}
	
	@Override
	final void onPuzzleReset()
	{
	}
	
}
