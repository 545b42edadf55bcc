/*
 * Maps each listed Layout constant's ordinal() to a fixed number from 1 to 5 (List 1, CompactList
 * 2, Grid 3, CompactGrid 4, StaggeredGrid 5), filled once in the static initializer.
 */
package com.melsavo.wenote.archive;

import com.melsavo.wenote.Layout;

class LayoutSwitchMap {
    /**
     * One slot per Layout ordinal; a slot that is not set stays 0.
     */
    static final int[] $SwitchMap$com$yocto$wenote$Layout = new int[Layout.values().length];

    static {
        // Each entry sits in its own try, so a constant missing at run time skips only its own
        // slot and the rest are still filled.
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
