/*
 * Declares an empty package-private class with no members.
 */
package com.melsavo.wenote.backup;

class BackupPlaceholder {
}
