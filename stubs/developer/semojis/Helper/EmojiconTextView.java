// Stand-in for semojis' EmojiconTextView: a plain TextView (emoji are rendered by the system font).
package developer.semojis.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
    public EmojiconTextView(Context context, AttributeSet attrs) { super(context, attrs); }
}
