package com.drarara.session;

import com.google.gson.annotations.Expose;
import com.drarara.SongFilterRequest;

/**
 * Identifies a list query by type, filter and version. equals and hashCode use the same three
 * fields, so equal keys hash alike.
 */
final class QueryKey {
    public QueryKey(ListType paramListType) {
        this.type = paramListType;
    }

    @Override
    public final int hashCode() {
        // + binds tighter than ^, so this is (type + filter) ^ version. Only the low 32 bits of
        // version count, and type must be non-null.
        return this.type.hashCode() + (this.filter != null ? this.filter.hashCode() : 0) ^ (int) this.version;
    }

    @Override
    public final boolean equals(Object paramObject) {
        if ((paramObject instanceof QueryKey)) {
            QueryKey localQueryKey = (QueryKey) paramObject;
            return (this.type.equals(localQueryKey.type)) && ((this.filter == null ? localQueryKey.filter == null : this.filter.equals(localQueryKey.filter))) && (this.version == localQueryKey.version);
        }
        return false;
    }

    @Expose
    public SongFilterRequest filter;
    @Expose
    public long version;
    public ListType type;
}
