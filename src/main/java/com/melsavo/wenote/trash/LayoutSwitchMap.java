/*
 * Gives each Layout constant a fixed case number from 1 to 5, indexed by ordinal; ordinals not set
 * stay 0.
 */
package com.melsavo.wenote.trash;

import com.melsavo.wenote.Layout;

class LayoutSwitchMap {

    static final int[] $SwitchMap$com$yocto$wenote$Layout = new int[Layout.values().length];

    static {
        // Each entry has its own try so a constant missing at run time (NoSuchFieldError) skips
        // only that entry.
        try {
            $SwitchMap$com$yocto$wenote$Layout[Layout.List.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$Layout[Layout.CompactList.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$Layout[Layout.Grid.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$Layout[Layout.CompactGrid.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$Layout[Layout.StaggeredGrid.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
