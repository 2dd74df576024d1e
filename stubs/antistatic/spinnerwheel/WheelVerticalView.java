// Stand-in for antistatic.spinnerwheel's WheelVerticalView (library not served; see stubs/ in the README).
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

/** The vertical wheel; all of its behaviour is in AbstractWheel. Inflatable from XML. */
public class WheelVerticalView extends AbstractWheel {
    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
