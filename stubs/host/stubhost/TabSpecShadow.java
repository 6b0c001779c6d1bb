// Part of the Robolectric host: an empty shadow, so that the real TabHost.TabSpec runs.
package stubhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
