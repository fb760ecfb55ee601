// Stand-in for NiceSpinner (org.angmarch.views): a TextView that opens a dropdown list of the attached items.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
    private final List<String> items = new ArrayList<>();
    private OnSpinnerItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            ListPopupWindow popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            // The library's dropdown leaves out the item already shown, but this stub lists every
            // attached item, so positions map straight onto the attached list.
            popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
            popup.setOnItemClickListener((p, view, position, id) -> {
                setSelectedIndex(position);
                popup.dismiss();
                if (listener != null) listener.onItemSelected(this, view, position, id);
            });
            popup.show();
        });
    }

    public void attachDataSource(List<String> data) {
        items.clear();
        items.addAll(data);
        setText(items.isEmpty() ? "" : items.get(0));
    }

    public void setSelectedIndex(int index) { setText(items.get(index)); }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener l) { listener = l; }
}
