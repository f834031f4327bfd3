/*
 * Identifies a library query by list type, filter and version. Its equals and hashCode agree, so
 * it can serve as a map key.
 */
package com.drarara.session;

import com.google.gson.annotations.Expose;
import com.drarara.SongFilterRequest;

final class QueryKey {
    public QueryKey(ListType type) {
        this.type = type;
    }

    @Override
    public final int hashCode() {
        // By operator precedence this is (type hash + filter hash) XOR the low 32 bits of version;
        // a null filter adds 0.
        return this.type.hashCode() + (this.filter != null ? this.filter.hashCode() : 0) ^ (int) this.version;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof QueryKey)) {
            QueryKey other = (QueryKey) obj;
            // The type on this side must be non-null, or this call throws.
            return (this.type.equals(other.type)) && ((this.filter == null ? other.filter == null : this.filter.equals(other.filter))) && (this.version == other.version);
        }
        return false;
    }

    @Expose
    public SongFilterRequest filter;
    @Expose
    public long version;
    public ListType type;
}
