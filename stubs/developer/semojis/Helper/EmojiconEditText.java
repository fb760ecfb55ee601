// Stand-in for semojis' EmojiconEditText: a plain EditText (emoji are rendered by the system font).
package developer.semojis.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
    public EmojiconEditText(Context context, AttributeSet attrs) { super(context, attrs); }
}
