/*
 * Declares an empty package-private class that holds no state and does nothing.
 */
package com.melsavo.wenote.attachment;

class AttachmentPlaceholderB {
}
