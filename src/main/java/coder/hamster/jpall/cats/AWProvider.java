/*
 * Home-screen widget provider whose only work is on update: for each widget id it builds a
 * RemoteViews from the package's appwidget_provider layout and pushes it through AppWidgetManager;
 * the delete, enable and disable callbacks do nothing.
 */
package coder.hamster.jpall.cats;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

public class AWProvider extends AppWidgetProvider{
	
	@Override
	public void onDeleted( Context context, int[] appWidgetIds ){};
	
	@Override
	public void onEnabled( Context context ){};
	
	@Override
	public void onDisabled( Context context ){};
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{

	    for( int appWidgetId : appWidgetIds )
	    {
	        RemoteViews views = new RemoteViews(context.getPackageName() , R.layout.appwidget_provider);

	        appWidgetManager.updateAppWidget(appWidgetId, views);            
	    }
	}
}
