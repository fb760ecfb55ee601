// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters (2.x): layout ids of a section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionParameters {
    final int itemResourceId;
    final Integer headerResourceId, footerResourceId;

    private SectionParameters(Builder b) {
        itemResourceId = b.item;
        headerResourceId = b.header;
        footerResourceId = b.footer;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private int item;
        private Integer header, footer;
        public Builder itemResourceId(int id) { item = id; return this; }
        public Builder headerResourceId(int id) { header = id; return this; }
        public Builder footerResourceId(int id) { footer = id; return this; }
        public SectionParameters build() { return new SectionParameters(this); }
    }
}
