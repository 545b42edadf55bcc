/*
 * Package-private class with no fields or methods.
 */
package com.melsavo.wenote.widget;

class StickyNoteDefaults {
}
