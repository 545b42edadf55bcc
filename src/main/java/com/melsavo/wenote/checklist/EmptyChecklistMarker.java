/*
 * A class with no fields, holding only a package-private no-argument constructor.
 */
package com.melsavo.wenote.checklist;

class EmptyChecklistMarker
{
    EmptyChecklistMarker()
    {
    }
}
