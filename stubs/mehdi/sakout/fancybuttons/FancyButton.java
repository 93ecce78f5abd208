// Replacement for the FancyButton library (not served here): a plain Button, with the layout
// constructor and the inherited setText that the ad layout uses.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
