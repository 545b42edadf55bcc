// Stand-in for the SectionedRecyclerViewAdapter library (io.github.luizgrp.sectionedrecyclerviewadapter),
// written for this project from the way its code calls it.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * A section that only ever shows its items (plus optional header and footer): it has no loading
 * or empty rows of its own.
 */
public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters sectionParameters) {
        super(sectionParameters);
    }
}
