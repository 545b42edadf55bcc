/*
 * Package-private class with no members.
 */
package com.melsavo.wenote.highlight;

class Placeholder {
}
