/*
 * Empty package-private class with no fields or methods.
 */
package com.melsavo.wenote.reminder;

class ReminderMarkerBase {
}
