// Stand-in for semojis' EmojIconActions: the emoji button toggles between the keyboard and an emoji grid popup.
package developer.semojis.actions;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import developer.semojis.Helper.EmojiconEditText;

public class EmojIconActions {
    private final Context context;
    private final View root;
    private final EmojiconEditText editText;
    private final ImageView button;
    private PopupWindow popup;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context != null ? context : rootView.getContext();
        this.root = rootView;
        this.editText = editText;
        this.button = emojiButton;
    }

    public void ShowEmojIcon() {
        button.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            editText.requestFocus();
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
                imm.showSoftInput(editText, 0);
            } else {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                popup().showAsDropDown(editText);
            }
        });
    }

    public void closeEmojIcon() {
        if (popup != null) popup.dismiss();
    }

    private PopupWindow popup() {
        if (popup != null) return popup;
        String[] emoji = new String[80];
        for (int i = 0; i < emoji.length; i++) emoji[i] = new String(Character.toChars(0x1F600 + i));
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setBackgroundColor(0xFFEEEEEE);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, emoji));
        grid.setOnItemClickListener((p, v, pos, id) -> {
            int s = Math.max(editText.getSelectionStart(), 0), e = Math.max(editText.getSelectionEnd(), 0);
            editText.getText().replace(Math.min(s, e), Math.max(s, e), emoji[pos]);
        });
        popup = new PopupWindow(grid, root.getWidth(), (int) (250 * context.getResources().getDisplayMetrics().density));
        popup.setOutsideTouchable(true);
        return popup;
    }
}
