// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.Section (2.x): a header, items and footer of a sectioned list.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {
    final SectionParameters params;

    public Section(SectionParameters params) { this.params = params; }

    public boolean hasHeader() { return params.headerResourceId != null; }
    public boolean hasFooter() { return params.footerResourceId != null; }

    final int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal() + (hasFooter() ? 1 : 0);
    }

    public abstract int getContentItemsTotal();
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * The library throws when a section with a header or footer id lacks these overrides; this
     * stub returns empty holders.
     */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) { return new SectionedRecyclerViewAdapter.EmptyViewHolder(view); }
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) { }
    public RecyclerView.ViewHolder getFooterViewHolder(View view) { return new SectionedRecyclerViewAdapter.EmptyViewHolder(view); }
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) { }
}
