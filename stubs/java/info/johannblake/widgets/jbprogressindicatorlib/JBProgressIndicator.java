// Stand-in for the JBProgressIndicator widget library (info.johannblake.widgets, not served by any
// registry reached here): an indeterminate progress spinner, which is all the app shows and hides.
package info.johannblake.widgets.jbprogressindicatorlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class JBProgressIndicator extends ProgressBar {

    public JBProgressIndicator(Context context) {
        super(context);
    }

    public JBProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
