package garneRio.EduYunClient.home;

import android.support.v4.app.Fragment;
import android.view.View;

import garneRio.EduYunClient.ui.home.HomeFragmentActivity;

/** Finding things on the home screen's tabs as the user sees them. */
final class HomeViews {
    private HomeViews() {
    }

    /** The clickable view holding view (a list or grid item), or view itself. */
    static View clickable(View view) {
        View v = view;
        // Walks up the parents until one has a click listener; if none has one, the view itself is
        // returned and still gets the tap.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v == null ? view : v;
    }
}
