/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melsavo.wenote.widget;

class PlaceholderWidgetHelper {
}
