package org.tallario.mobime.interfaces;

import org.tallario.mobime.models.common.BusinessService;

/**
 * Interface used for components which filter their data by {@link BusinessService}.
 * <p>
 * Filters are added with {@link #addFilter(BusinessService) addFilter(BusinessService)} or
 * removed with {@link #removeFilter(BusinessService) removeFilter(BusinessService)}, and
 * {@link #callFilters()} applies them.
 */
public interface ServiceFilter {
    /**
     * Adding or removing a filter does not refresh data by itself; call callFilters afterwards.
     */
    void addFilter(BusinessService service);
    void removeFilter(BusinessService service);
    void callFilters();
}
