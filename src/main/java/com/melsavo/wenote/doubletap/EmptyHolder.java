/*
 * Package-private class with no fields, methods or behaviour.
 */
package com.melsavo.wenote.doubletap;

class EmptyHolder {
}
