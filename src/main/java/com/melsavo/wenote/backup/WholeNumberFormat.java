/*
 * Gives each thread its own DecimalFormat with pattern "0", which BackupAdapter uses for byte and
 * kilobyte sizes, so 4.88 prints as "5".
 */
package com.melsavo.wenote.backup;

import java.text.DecimalFormat;

class WholeNumberFormat extends ThreadLocal<DecimalFormat> {
                final BackupAdapter adapter;

                WholeNumberFormat(BackupAdapter adapter) {
                    this.adapter = adapter;
                }

                @Override
                protected DecimalFormat initialValue() {
                    return new DecimalFormat("0");
                }
            }
