/*
 * Host fix, not app code: replaces Robolectric's ShadowTabHost, whose getTabWidget() looks the
 * widget up in the activity and so answers null for a tab host that is not attached yet (a
 * fragment's onCreateView), and its tab specs, which make no indicator. With these shadows the
 * real TabHost code runs, as on Android.
 */
package standin.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
