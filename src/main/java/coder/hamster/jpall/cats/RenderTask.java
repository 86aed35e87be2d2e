/*
 * Runnable posted on the wallpaper Handler that draws the renderer's next frame each time it runs.
 */
package coder.hamster.jpall.cats;

final class RenderTask implements Runnable {
    final MorphRenderer renderer;

    RenderTask( final MorphRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        renderer.drawFrame();
    }
}
