/*
 * An empty package-private class with no members or behaviour.
 */
package com.melsavo.wenote.recording;

class EmptyRecordingMarker {
}
