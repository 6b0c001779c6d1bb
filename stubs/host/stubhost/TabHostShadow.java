// Part of the Robolectric host: an empty shadow, so that the real android.widget.TabHost runs and
// builds its tab indicators (Robolectric's own shadow builds none).
package stubhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
}
