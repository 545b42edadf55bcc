/*
 * An empty package-private class with no fields or methods.
 */
package com.melsavo.wenote;

class Placeholder {
}
