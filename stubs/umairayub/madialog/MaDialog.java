// Stand-in for MaDialog (umairayub:madialog): an AlertDialog with an image, title, message and two buttons.
package umairayub.madialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaDialog {
    public static class Builder {
        private final Context context;
        private String title, message, positiveText, negativeText;
        private int image, orientation = LinearLayout.HORIZONTAL;
        private MaDialogListener positive, negative;

        public Builder(Context context) { this.context = context; }

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setImage(int image) { this.image = image; return this; }
        public Builder setPositiveButtonText(String text) { positiveText = text; return this; }
        public Builder setNegativeButtonText(String text) { negativeText = text; return this; }
        public Builder setButtonOrientation(int orientation) { this.orientation = orientation; return this; }
        public Builder setPositiveButtonListener(MaDialogListener l) { positive = l; return this; }
        public Builder setNegativeButtonListener(MaDialogListener l) { negative = l; return this; }

        public void build() {
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            box.setPadding(pad, pad, pad, pad);
            if (image != 0) {
                ImageView img = new ImageView(context);
                img.setImageBitmap(BitmapFactory.decodeStream(context.getResources().openRawResource(image)));
                box.addView(img, new LinearLayout.LayoutParams(pad * 5, pad * 5));
            }
            TextView t = new TextView(context);
            t.setText(title);
            t.setTextSize(20);
            t.setGravity(Gravity.CENTER);
            box.addView(t);
            TextView m = new TextView(context);
            m.setText(message);
            m.setGravity(Gravity.CENTER);
            m.setPadding(0, pad / 2, 0, pad / 2);
            box.addView(m);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(orientation);
            box.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            AlertDialog dialog = new AlertDialog.Builder(context).setView(box).create();
            addButton(buttons, dialog, positiveText, positive);
            addButton(buttons, dialog, negativeText, negative);
            dialog.show();
        }

        private void addButton(LinearLayout parent, AlertDialog dialog, String text, MaDialogListener l) {
            Button b = new Button(context);
            b.setText(text);
            b.setOnClickListener(v -> {
                if (l != null) l.onClick();
                dialog.dismiss();
            });
            boolean row = orientation == LinearLayout.HORIZONTAL;
            parent.addView(b, row ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
