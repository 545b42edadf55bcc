// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter),
// written for this project from the way its code calls it.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a SectionedRecyclerViewAdapter: an optional header, then either its content items
 * (state LOADED) or a single loading / empty row, then an optional footer. An invisible section
 * has no rows at all.
 */
public abstract class Section {

    public enum State {
        LOADING,
        LOADED,
        EMPTY
    }

    private State state = State.LOADED;
    private boolean visible = true;
    private boolean hasHeader;
    private boolean hasFooter;

    private final Integer itemResourceId;
    private final Integer headerResourceId;
    private final Integer footerResourceId;
    private final Integer loadingResourceId;
    private final Integer emptyResourceId;

    public Section(SectionParameters sectionParameters) {
        this.itemResourceId = sectionParameters.itemResourceId;
        this.headerResourceId = sectionParameters.headerResourceId;
        this.footerResourceId = sectionParameters.footerResourceId;
        this.loadingResourceId = sectionParameters.loadingResourceId;
        this.emptyResourceId = sectionParameters.emptyResourceId;
        this.hasHeader = headerResourceId != null;
        this.hasFooter = footerResourceId != null;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    Integer getItemResourceId() {
        return itemResourceId;
    }

    Integer getHeaderResourceId() {
        return headerResourceId;
    }

    Integer getFooterResourceId() {
        return footerResourceId;
    }

    Integer getLoadingResourceId() {
        return loadingResourceId;
    }

    Integer getEmptyResourceId() {
        return emptyResourceId;
    }

    /**
     * Rows this section puts into the adapter: header and footer when present, plus the content
     * items when LOADED or one state row otherwise. 0 while invisible.
     */
    public int getSectionItemsTotal() {
        if (!visible) {
            return 0;
        }
        int contentRows = state == State.LOADED ? getContentItemsTotal() : 1;
        return contentRows + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    /** Number of content items shown while the state is LOADED. */
    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    // Rows of the other kinds get a plain holder unless the section supplies its own.

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindLoadingViewHolder(RecyclerView.ViewHolder holder) {
    }

    public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
        return new PlainViewHolder(view);
    }

    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder) {
    }

    static class PlainViewHolder extends RecyclerView.ViewHolder {
        PlainViewHolder(View itemView) {
            super(itemView);
        }
    }
}
