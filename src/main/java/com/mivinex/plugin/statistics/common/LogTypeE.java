package com.mivinex.plugin.statistics.common;

/**
 * The kinds of record kept in the log cache, one cache file each.
 */
public enum LogTypeE {
    /**
     * Reordering these values changes each one's ordinal().
     */
    INIT_INFO, OPR_DETAIL_INFO, EVENT_INFO, ERROR_INFO, FLOW_ADD_INFO, PAY_STEP_INFO
}
