/*
 * Live-wallpaper engine that warps and cross-fades between the twelve drawable images. Each
 * drawFrame interpolates an eight-point mesh from the current image's key points toward the next
 * image's, paints one or both textured meshes into a fixed 320x480 offscreen bitmap, then scales
 * that bitmap to cover the surface. It then advances the progress and, once a transition ends,
 * makes the next image current and picks a random new next. While visible, frames repeat through a
 * RenderTask posted on the service's shared Handler; hiding or destroying the surface cancels the
 * pending tick.
 */
package coder.hamster.jpall.cats;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

final class MorphRenderer extends WallpaperService.Engine {

    final MorphEngine engine;
    private boolean visible;
    /**
     * A single Runnable instance, so removeCallbacks(tick) can cancel exactly the pending frame.
     */
    private final Runnable tick = new RenderTask( this );
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private final Paint paintCurrent;
    private final Paint paintNext;
    int[] bitmapIds = {R.drawable.m1,R.drawable.m2,R.drawable.m3,R.drawable.m4,R.drawable.m5,
    					R.drawable.m6,R.drawable.m7,R.drawable.m8,R.drawable.m9,R.drawable.m10,
    					R.drawable.m11,R.drawable.m12};
    /**
     * One row per entry of bitmapIds, in the same order: eight x,y points in 320x480 space. Only
     * the first two points differ per image; the other six are the fixed corners and edge
     * midpoints, so the frame edges never move.
     */
    private final float[][] vertexSets = {
    		{103f,268f,195f,176f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{99f,259f,235f,277f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{126f,153f,211f,163f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{133f,123f,177f,117f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{99f,244f,161f,225f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{106f,256f,203f,251f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{83f,232f,197f,221f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{96f,205f,187f,219f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{104f,293f,169f,296f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{120f,168f,209f,188f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{75f,118f,280f,91f,320f,0,320,480,160,480,0,480,0,0,160,0},
    		{125f,105f,187f,129f,320f,0,320,480,160,480,0,480,0,0,160,0}
    		};
    /**
     * Only the first 16 entries are written and drawn, one per value of a vertex set.
     */
    private float[] morphVertices = new float[ 10*7 ];
    /**
     * Eight triangles that join the two moving points (0 and 1) to one another and to the six
     * frame points (2 to 7), covering the whole 320x480 rectangle.
     */
    private final short[] triangleIndices = 
    {
    		0,1,7,
    		1,2,7,
    		0,6,7,
    		1,2,3,
    		0,5,6,
    		0,4,5,
    		0,1,4,
    		1,3,4
    };
    /**
     * Runs from 0 up to morphDuration in steps of morphStep, one step per frame: 100/5 gives 20
     * frames per transition.
     */
    int morphProgress;
    int morphDuration;
    int morphStep;
    Matrix matrix;
    Bitmap frameBitmap;
    Canvas frameCanvas;
    int currentIndex;
    int nextIndex;
    
    MorphRenderer(MorphEngine engine) 
    {
        // Engine is an inner class of WallpaperService, so its superclass constructor must be
        // bound to the enclosing service instance.
        engine.super();
        this.engine = engine;
        paintCurrent = new Paint();
        paintNext = new Paint();
        morphProgress = 0;
        morphDuration = 100;
        morphStep = 5;
        matrix = new Matrix();
        // Every frame is composed at this fixed size and only scaled when copied to the real
        // surface.
        frameBitmap = Bitmap.createBitmap( 320, 480, Bitmap.Config.RGB_565 );
        frameCanvas = new Canvas( frameBitmap );
        currentIndex = 0;
        nextIndex = 1;
        Bitmap bitmap;
        // Each image is used through a clamped BitmapShader, so drawVertices can texture the mesh
        // with it.
        bitmap = BitmapFactory.decodeResource( engine.getResources(), bitmapIds[ currentIndex ] );
        paintCurrent.setShader( new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP ) );
        bitmap = BitmapFactory.decodeResource( engine.getResources(), bitmapIds[ nextIndex ] );
        paintNext.setShader( new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP ) );
    }
    
    /**
     * Returns a value from 0 to range-1 for a positive range, and 0 otherwise.
     */
    private static int randomIndex( int range )
    {
    	if( range<=0 )
    	{
    		return 0;
    	}
    	return ((int)(Math.random()*1000))%range;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the pending frame so the handler stops calling into a destroyed engine.
        engine.handler.removeCallbacks( tick );
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        if ( this.visible ) 
        {
            drawFrame();
        } else 
        {
            // drawFrame only reposts while visible is true, so clearing the pending tick here
            // halts the animation until the next visible call.
            engine.handler.removeCallbacks( tick );
        }
    }

    @Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format,
            int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);

        surfaceWidth = width;
        surfaceHeight = height;

        drawFrame();
    }

    @Override
    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // Clearing visible stops the reschedule at the end of any drawFrame already under way.
        visible = false;
        engine.handler.removeCallbacks(tick);
    }

    @Override
    public final void onOffsetsChanged(float xOffset, float yOffset,
            float xOffsetStep, float yOffsetStep, int xPixelOffset,
            int yPixelOffset) 
    {
        // Any offset change draws at once, which also advances the morph by one step.
        drawFrame();
    }

    // Render rect surface image
    final void drawFrame() 
    {
        final SurfaceHolder holder = getSurfaceHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if ( canvas != null ) 
            {
            	for( int i=0; i<vertexSets[currentIndex].length; i++ )
            	{
            		// Linear interpolation per value; for example the first x goes from 103 toward
            		// 99, and at progress 50 it is (99-103)/100*50+103 = 101.
            		morphVertices[i] = ( vertexSets[nextIndex][i] - vertexSets[currentIndex][i] ) / morphDuration * morphProgress + vertexSets[currentIndex][i];
            	}
            	// In the first fifth of the transition only the current image is drawn, in the
            	// last fifth only the next, and in between both.
            	if( morphProgress < morphDuration/5 )
            	{
            		paintCurrent.setAlpha(255);
            		// The texture coordinates are the image's own key points, so the points of
            		// that image are pulled onto the interpolated positions.
            		frameCanvas.drawVertices( Canvas.VertexMode.TRIANGLES,
	                		vertexSets[currentIndex].length, morphVertices, 0 , vertexSets[currentIndex], 0 , null , 0 , triangleIndices, 0 , triangleIndices.length,
	                		paintCurrent );
            	}
            	else if( morphProgress > morphDuration*4/5 )
            	{
            		paintNext.setAlpha(255);
            		frameCanvas.drawVertices( Canvas.VertexMode.TRIANGLES,
	                		vertexSets[currentIndex].length, morphVertices, 0 , vertexSets[nextIndex], 0 , null , 0 , triangleIndices, 0 , triangleIndices.length,
	                		paintNext );
            	}
            	else
            	{
            		paintCurrent.setAlpha(255);
            		frameCanvas.drawVertices( Canvas.VertexMode.TRIANGLES,
	                		vertexSets[currentIndex].length, morphVertices, 0 , vertexSets[currentIndex], 0 , null , 0 , triangleIndices, 0 , triangleIndices.length,
	                		paintCurrent );
            		// Fades the next image in over the middle three fifths: with duration 100 the
            		// divisor is 60, so progress 50 gives 255/60*30, or 127 after the int cast,
            		// and progress 80 gives 255.
            		paintNext.setAlpha( (int)(255f/(morphDuration*3/5)*(morphProgress-morphDuration/5)) );
            		frameCanvas.drawVertices( Canvas.VertexMode.TRIANGLES,
	                		vertexSets[currentIndex].length, morphVertices, 0 , vertexSets[nextIndex], 0 , null , 0 , triangleIndices, 0 , triangleIndices.length,
	                		paintNext );
            	}
            	// scaling
            	float scaleX = surfaceWidth/320f;
            	float scaleY = surfaceHeight/480f;
            	// Taking the larger factor fills the surface and crops the overflow: a 720x1280
            	// surface gives max(2.25, 2.67) = 2.67, so the 853-pixel-wide frame is shifted
            	// about 67 pixels left to stay centered.
            	float scale = scaleX > scaleY ? scaleX : scaleY;
            	matrix.reset();
                matrix.postScale( scale, scale );
                matrix.postTranslate( (surfaceWidth-320f*scale)/2f, (surfaceHeight-480f*scale)/2f );
                canvas.drawBitmap( frameBitmap, matrix, null );
                // update progress
                morphProgress += morphStep;
                // After 20 frames the transition is done, and the image that was fading in becomes
                // the current one.
                if( morphProgress >= morphDuration )
                {
                	morphProgress = 0;
                	currentIndex = nextIndex;
                	nextIndex = randomIndex( bitmapIds.length );
                	// The retry loop ends only because bitmapIds holds more than one id.
                	while( nextIndex == currentIndex )
                	{
                		nextIndex = randomIndex( bitmapIds.length );
                	}
                	// The shader of the image already shown is reused, so only the new next image
                	// is decoded.
                	paintCurrent.setShader( paintNext.getShader() );
                	Bitmap bitmap = BitmapFactory.decodeResource( engine.getResources(), bitmapIds[ nextIndex ] );
                    Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    paintNext.setShader(shader);
                }
            }
        } finally 
        {
            if (canvas != null)
            {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        // Reschedule
        engine.handler.removeCallbacks( tick );
        // Removing before posting keeps at most one tick pending even when drawFrame is also
        // called from other callbacks; 1000/30 is 33 ms in integer math.
        if ( visible ) 
        {
            engine.handler.postDelayed( tick, 1000 / 30 );
        }
    }
}
