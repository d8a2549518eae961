/*
 * Collects JSON:API-style query options through a Builder and turns them into the flat string map
 * that Retrofit's QueryMap parameters in SmartServicesApi take. The built object holds the very
 * collections the Builder filled, not copies, so calling the Builder after build() still changes
 * what getQuery returns. Page size and page number use -1 to mean not set, and sort is left out
 * when empty.
 */
package org.tallario.mobime.webservices;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class QueryMap {

    protected Map<String, ArrayList<String>> filters = new HashMap<>();

    private ArrayList<String> includes = new ArrayList<>();

    private String sort;

    private int pageSize;

    private int pageNumber;

    public QueryMap(Builder builder) {
        filters = builder.filters;
        includes = builder.includes;
        sort = builder.sort;
        pageSize = builder.pageSize;
        pageNumber = builder.pageNumber;
    }

    public Map<String, ArrayList<String>> getFilters() {
        return filters;
    }

    public ArrayList<String> getIncludes() {
        return includes;
    }

    public String getSort() {
        return sort;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Builds a fresh map on each call: every filter key becomes filter[key] with its values joined
     * by commas, includes become one comma list, and page and sort entries are added only when
     * set. For example, addFilter("type","car").addFilter("type","bike").addPageSize(20) gives
     * filter[type]=car,bike and page[size]=20, with no page[number]. Entry order is not fixed,
     * since the result is a HashMap.
     */
    public Map<String, String> getQuery() {
        Map<String, String> queryMap = new HashMap<>();

        if (filters.size() > 0) {
            for (Map.Entry<String, ArrayList<String>> entry : filters.entrySet()) {
                ArrayList<String> values = entry.getValue();
                // Filter lists can be reached and changed through getFilters, so a null list is
                // skipped rather than joined.
                if (values != null) {
                    String filter = StringUtils.join(values, ",");
                    queryMap.put("filter[" + entry.getKey() +"]", filter);
                }
            }
        }

        if (includes.size() > 0) {
            String include = StringUtils.join(includes, ",");
            queryMap.put("include", include);
        }

        // Zero and negative numbers other than -1 are still sent; only -1 suppresses the entry.
        if (pageSize != -1) {
            queryMap.put("page[size]", Integer.toString(pageSize));
        }

        if (pageNumber != -1) {
            queryMap.put("page[number]", Integer.toString(pageNumber));
        }

        if (!TextUtils.isEmpty(sort)) {
            queryMap.put("sort", sort);
        }

        return queryMap;
    }

    public static class Builder {

        protected Map<String, String> query = new HashMap<>();

        protected Map<String, ArrayList<String>> filters = new HashMap<>();

        private ArrayList<String> includes = new ArrayList<>();

        private String sort = "";

        private int pageSize = -1;

        private int pageNumber = -1;

        public Builder addInclude(String include) {
            includes.add(include);
            return this;
        }

        /**
         * A repeated key appends to the existing list, so duplicates accumulate and are all sent;
         * adding "a" twice gives "a,a".
         */
        public Builder addFilter(String key, String value) {
            ArrayList<String> values = new ArrayList<>();
            if (filters.size() > 0 && filters.containsKey(key)) {
                values = filters.get(key);
            }
            values.add(value);
            filters.put(key, values);
            return this;
        }

        public Builder addPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder addPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
            return this;
        }

        public Builder addSort(String sort) {
            this.sort = sort;
            return this;
        }

        public Builder addProperty(String key, String value) {
            if (key != null && value != null) {
                query.put(key, value);
            }
            return this;
        }

        public QueryMap build() {
            return new QueryMap(this);
        }

    }

}
