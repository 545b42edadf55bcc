/*
 * Holds two tables that map an enum constant's ordinal() to a fixed number: 1 to 7 for the seven
 * listed SortInfo constants, and 1 to 4 for the four listed TabInfo.Type constants. Both tables
 * are filled once, in the static initializer. Looking up by ordinal gives the same number however
 * the constants are ordered in their enum.
 */
package com.melsavo.wenote;

import com.melsavo.wenote.model.TabInfo;

class SortAndTabSwitchMaps {
    /**
     * Sized from values().length so every ordinal has a slot; a slot that no assignment below
     * reaches keeps the default 0.
     */
    static final int[] $SwitchMap$com$yocto$wenote$SortInfo = new int[SortInfo.values().length];
    static final int[] $SwitchMap$com$yocto$wenote$model$TabInfo$Type;

    static {
        // Each assignment has its own try block, so if one constant is missing at run time, only
        // that NoSuchFieldError is swallowed and the remaining entries still get filled.
        try {
            // If None is declared first, its ordinal is 0 and slot 0 holds 1; if it is declared
            // third, slot 2 holds 1.
            $SwitchMap$com$yocto$wenote$SortInfo[SortInfo.None.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$SortInfo[SortInfo.Color.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$SortInfo[SortInfo.CreatedTime.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$SortInfo[SortInfo.ModifiedTime.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$SortInfo[SortInfo.TrashedTime.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$SortInfo[SortInfo.Reminder.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$SortInfo[SortInfo.Alphabet.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Allocated only after all SortInfo entries are set, using the same sizing and
        // zero-default rule as the first table.
        $SwitchMap$com$yocto$wenote$model$TabInfo$Type = new int[TabInfo.Type.values().length];
        try {
            $SwitchMap$com$yocto$wenote$model$TabInfo$Type[TabInfo.Type.All.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$model$TabInfo$Type[TabInfo.Type.Calendar.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$model$TabInfo$Type[TabInfo.Type.Custom.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$yocto$wenote$model$TabInfo$Type[TabInfo.Type.Settings.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
