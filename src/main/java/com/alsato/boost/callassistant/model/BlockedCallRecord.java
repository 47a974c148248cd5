/*
 * One block_history row; records with the same id are equal, whatever their other fields hold.
 */
package com.alsato.boost.callassistant.model;

/**
 * One rejected call in the block history.
 */
public class BlockedCallRecord {
    public long id;
    public String phoneNumber;
    public String name;
    public long blockTime;

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockedCallRecord && id == ((BlockedCallRecord) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does, consistent with equals.
        return (int) (id ^ (id >>> 32));
    }
}
