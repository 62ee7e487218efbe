// Stand-in for the API 36 class that Robolectric's wallpaper shadow names and android-all 15
// lacks; only what that shadow calls. Test classpath only.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public class WallpaperDescription {
	/**
	 * Always empty here. The real class returns the crop hints it was built with.
	 */
	public SparseArray<Rect> getCropHints() {
		return new SparseArray<>();
	}
}
