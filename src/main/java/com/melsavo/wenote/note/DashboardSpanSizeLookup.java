package com.melsavo.wenote.note;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;

import c.a.a.a.b_2;

import com.melsavo.wenote.AppUtils;

class DashboardSpanSizeLookup
        extends GridLayoutManager.c_2
{
    final DashboardFragment fragment;
    final GridLayoutManager layoutManager;

    DashboardSpanSizeLookup(DashboardFragment fragment,
            GridLayoutManager layoutManager)
    {
        super();
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public int a(int position)
    {
        // A stale position throws IndexOutOfBoundsException. It is logged and given one span so
        // layout can go on.
        try {
            b_2 sectionState = fragment.adapter.f(position);
            if (sectionState instanceof NoteSection) {
                int sectionItemType = fragment.adapter.g(position);
                // Note items take a single span; everything else spans the full row.
                if (sectionItemType == 2) {
                    return 1;
                } else {
                    return layoutManager.N();
                }

            } else {
                // Rows outside a NoteSection get the same span count as non-note rows inside one.
                return layoutManager.N();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e("DashboardFragment", "", e);
            AppUtils.logEvent("DashboardFragment", "getSpanSize", "fatal");
            return 1;
        }
    }
}
