// Stand-in for android-gif-drawable's AnimationListener (pl.droidsonroids.gif): the library's native GIF decoder
// (libpl_droidsonroids_gif.so) cannot be loaded on this JVM, so its classes the app uses are replaced here.
package pl.droidsonroids.gif;

/**
 * Told, on the main thread, each time a {@link GifDrawable} finishes a loop of its animation.
 */
public interface AnimationListener {

    /**
     * @param loopNumber 0-based number of the loop that just completed
     */
    void onAnimationCompleted(int loopNumber);
}
