/*
 * Data access contract for imaginary_uuid rows. Subclasses supply the four abstract queries, and
 * the three public helpers forward straight to them, so callers never depend on the abstract
 * names.
 */
package com.melsavo.wenote.repository;

import com.melsavo.wenote.model.ImaginaryUuid;

import java.util.List;

public abstract class ImaginaryUuidDao {

    public abstract void delete(ImaginaryUuid imaginaryUuid);

    public abstract int deleteAll();

    public abstract long insertAndGetId(ImaginaryUuid imaginaryUuid);

    public abstract List<ImaginaryUuid> getAll();

    public List<ImaginaryUuid> getImaginaryUuids() {
        return getAll();
    }

    public long insertImaginaryUuid(ImaginaryUuid imaginaryUuid) {
        return insertAndGetId(imaginaryUuid);
    }

    public void deleteImaginaryUuid(ImaginaryUuid imaginaryUuid) {
        delete(imaginaryUuid);
    }
}
