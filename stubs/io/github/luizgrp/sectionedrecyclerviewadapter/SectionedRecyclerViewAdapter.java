// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter),
// written for this project from the way its code calls it.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Lays the rows of its sections one after another, in the order they were added. Each section owns
 * a block of VIEW_TYPE_QTY adapter view types, so adapter view type = block start + row kind.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    public static final int VIEW_TYPE_LOADING = 3;
    // 4 is the failed-state row of the original library, a state this stand-in does not have.
    public static final int VIEW_TYPE_EMPTY = 5;
    private static final int VIEW_TYPE_QTY = 6;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final Map<Section, Integer> viewTypeBases = new HashMap<>();
    private final Map<Integer, Section> sectionsByViewTypeBase = new HashMap<>();
    private int nextViewTypeBase = 0;

    /** Adds a section after the existing ones and returns the (random) tag it is stored under. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    private void addSection(String tag, Section section) {
        sections.put(tag, section);
        if (!viewTypeBases.containsKey(section)) {
            viewTypeBases.put(section, nextViewTypeBase);
            sectionsByViewTypeBase.put(nextViewTypeBase, section);
            nextViewTypeBase += VIEW_TYPE_QTY;
        }
    }


    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position >= start && position < start + total) {
                return viewTypeBases.get(section) + rowKind(section, position - start, total);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    private static int rowKind(Section section, int positionInSection, int total) {
        if (section.hasHeader() && positionInSection == 0) {
            return VIEW_TYPE_HEADER;
        }
        if (section.hasFooter() && positionInSection == total - 1) {
            return VIEW_TYPE_FOOTER;
        }
        switch (section.getState()) {
            case LOADING:
                return VIEW_TYPE_LOADING;
            case EMPTY:
                return VIEW_TYPE_EMPTY;
            default:
                return VIEW_TYPE_ITEM_LOADED;
        }
    }

    /** The row kind (VIEW_TYPE_HEADER ... VIEW_TYPE_EMPTY) of the row at this adapter position. */
    public int getSectionItemViewType(int position) {
        return getSectionItemViewTypeForAdapterViewType(getItemViewType(position));
    }

    /** The row kind encoded in an adapter view type, e.g. a holder's getItemViewType(). */
    public static int getSectionItemViewTypeForAdapterViewType(int viewType) {
        return viewType % VIEW_TYPE_QTY;
    }

    /** The section that owns the row at this adapter position. */
    public Section getSectionForPosition(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position >= start && position < start + total) {
                return section;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * Position of the row among its section's content items: 0 for the first item, -1 for a
     * header row.
     */
    public int getPositionInSection(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            int total = section.getSectionItemsTotal();
            if (position >= start && position < start + total) {
                return position - start - (section.hasHeader() ? 1 : 0);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /** Adapter position of the section's content item at positionInSection. */
    public int getPositionInAdapter(Section section, int positionInSection) {
        return getSectionOffset(section) + (section.hasHeader() ? 1 : 0) + positionInSection;
    }

    /**
     * Index of the section among all added sections, counted in the order they were added
     * (invisible ones included).
     */
    public int getSectionPosition(Section section) {
        int index = 0;
        for (Section s : sections.values()) {
            if (s == section) {
                return index;
            }
            index++;
        }
        throw new IllegalArgumentException("Section not in this adapter");
    }

    /** Adapter position of the section's first row. */
    private int getSectionOffset(Section section) {
        int start = 0;
        for (Section s : sections.values()) {
            if (s == section) {
                return start;
            }
            start += s.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("Section not in this adapter");
    }

    public void notifyItemChangedInSection(Section section, int positionInSection) {
        notifyItemChanged(getPositionInAdapter(section, positionInSection));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int kind = getSectionItemViewTypeForAdapterViewType(viewType);
        Section section = sectionsByViewTypeBase.get(viewType - kind);
        switch (kind) {
            case VIEW_TYPE_HEADER:
                return section.getHeaderViewHolder(inflate(section.getHeaderResourceId(), "header", parent));
            case VIEW_TYPE_FOOTER:
                return section.getFooterViewHolder(inflate(section.getFooterResourceId(), "footer", parent));
            case VIEW_TYPE_LOADING:
                return section.getLoadingViewHolder(inflate(section.getLoadingResourceId(), "loading", parent));
            case VIEW_TYPE_EMPTY:
                return section.getEmptyViewHolder(inflate(section.getEmptyResourceId(), "empty", parent));
            default:
                return section.getItemViewHolder(inflate(section.getItemResourceId(), "item", parent));
        }
    }

    private static View inflate(Integer layoutId, String kind, ViewGroup parent) {
        if (layoutId == null) {
            throw new IllegalStateException("The section has no " + kind + " layout resource id");
        }
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Section section = getSectionForPosition(position);
        switch (getSectionItemViewType(position)) {
            case VIEW_TYPE_HEADER:
                section.onBindHeaderViewHolder(holder);
                break;
            case VIEW_TYPE_FOOTER:
                section.onBindFooterViewHolder(holder);
                break;
            case VIEW_TYPE_LOADING:
                section.onBindLoadingViewHolder(holder);
                break;
            case VIEW_TYPE_EMPTY:
                section.onBindEmptyViewHolder(holder);
                break;
            default:
                section.onBindItemViewHolder(holder, getPositionInSection(position));
                break;
        }
    }
}
