/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melsavo.wenote.reminder;

class EmptyReminderStub {}
