// Stand-in for the Backendless SDK query type (see com.backendless.Backendless).
package com.backendless.persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataQueryBuilder {
    private String whereClause;
    private int pageSize = 100;
    private int offset = 0;
    private List<String> sortBy = new ArrayList<String>();

    public static DataQueryBuilder create() {
        return new DataQueryBuilder();
    }

    /** Conditions of the form {@code column = 'value'} ('' inside the quotes), joined by AND. */
    public DataQueryBuilder setWhereClause(String whereClause) {
        this.whereClause = whereClause;
        return this;
    }

    public DataQueryBuilder setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public DataQueryBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Entries of the form "column", "column ASC" or "column DESC". */
    public DataQueryBuilder setSortBy(String... sortBy) {
        this.sortBy = new ArrayList<String>(Arrays.asList(sortBy));
        return this;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getOffset() {
        return offset;
    }

    public List<String> getSortBy() {
        return sortBy;
    }
}
