/*
 * Gives each thread its own DecimalFormat with two fixed decimal places, because DecimalFormat is
 * not thread-safe. It also keeps the owning adapter reference.
 */
package com.melsavo.wenote.backup;

import java.text.DecimalFormat;

class DecimalFormatThreadLocal extends ThreadLocal<DecimalFormat> {

    DecimalFormatThreadLocal(BackupAdapter owner) {
        this.owner = owner;
    };

    final BackupAdapter owner;

    @Override
    protected DecimalFormat initialValue() {
        return new DecimalFormat("0.00");
    }
}
