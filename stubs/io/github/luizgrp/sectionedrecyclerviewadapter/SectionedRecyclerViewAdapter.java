// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter (2.x): maps adapter positions to sections.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0, VIEW_TYPE_FOOTER = 1, VIEW_TYPE_ITEM_LOADED = 2;
    /**
     * There are three view types per section, where the library reserves six, including loading,
     * failed and empty states that this stub never produces.
     */
    private static final int TYPES = 3;
    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) { sections.add(section); }
    public void removeAllSections() { sections.clear(); }

    /**
     * Counts every section, unlike the library, which leaves out sections that are not visible.
     */
    @Override public int getItemCount() {
        int n = 0;
        for (Section s : sections) n += s.getSectionItemsTotal();
        return n;
    }

    // {section index, offset inside the section}
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getSectionItemsTotal();
            if (position < size) return new int[]{i, position};
            position -= size;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    private static int typeAt(Section s, int offset) {
        if (s.hasHeader() && offset == 0) return VIEW_TYPE_HEADER;
        if (s.hasFooter() && offset == s.getSectionItemsTotal() - 1) return VIEW_TYPE_FOOTER;
        return VIEW_TYPE_ITEM_LOADED;
    }

    @Override public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[0] * TYPES + typeAt(sections.get(at[0]), at[1]);
    }

    public int getSectionItemViewType(int position) { return getItemViewType(position) % TYPES; }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section s = sections.get(viewType / TYPES);
        int type = viewType % TYPES;
        int layout = type == VIEW_TYPE_HEADER ? s.params.headerResourceId
                : type == VIEW_TYPE_FOOTER ? s.params.footerResourceId : s.params.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return type == VIEW_TYPE_HEADER ? s.getHeaderViewHolder(view)
                : type == VIEW_TYPE_FOOTER ? s.getFooterViewHolder(view) : s.getItemViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Section s = sections.get(at[0]);
        int type = typeAt(s, at[1]);
        if (type == VIEW_TYPE_HEADER) s.onBindHeaderViewHolder(holder);
        else if (type == VIEW_TYPE_FOOTER) s.onBindFooterViewHolder(holder);
        else s.onBindItemViewHolder(holder, at[1] - (s.hasHeader() ? 1 : 0));
    }

    private int firstPosition(Section section) {
        int n = 0;
        for (Section s : sections) {
            if (s == section) return n;
            n += s.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Section is not in the adapter");
    }

    public void notifyHeaderChangedInSection(Section section) { notifyItemChanged(firstPosition(section)); }

    public void notifyItemRangeInsertedInSection(Section section, int position, int count) {
        notifyItemRangeInserted(firstPosition(section) + (section.hasHeader() ? 1 : 0) + position, count);
    }

    public void notifyItemRangeRemovedFromSection(Section section, int position, int count) {
        notifyItemRangeRemoved(firstPosition(section) + (section.hasHeader() ? 1 : 0) + position, count);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) { super(itemView); }
    }
}
