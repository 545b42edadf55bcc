/*
 * Empty package-private class with no members of its own.
 */
package com.melsavo.wenote.reminder;

class ReminderBase  {
}
