/*
 * Lets page JavaScript flip the screen orientation and ask which orientation is current. The flip
 * is posted to the UI thread as a `FileChooserRunnable` with action 1, while the query reads the
 * activity's current orientation directly.
 */
package app.bridge;

import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;

import com.obdalio.urbanfriendshipstory.MainActivity;

public final class OrientationBridge {
    public final MainActivity activity;

    public OrientationBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void toggleOrientation() {
        this.activity.runOnUiThread(new FileChooserRunnable(this.activity, 1));
    }

    @JavascriptInterface
    public final String getCurrentOrientation() {
        int currentOrientation = this.activity.getCurrentOrientation();
        // Only the exact portrait constant gives "portrait"; landscape and every other value, such
        // as an unspecified orientation, give "landscape".
        return currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "landscape";
    }
}
