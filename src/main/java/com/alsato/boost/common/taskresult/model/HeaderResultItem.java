package com.alsato.boost.common.taskresult.model;

/**
 * The native ad card at the head of the list; headerText is its ad placement.
 */
public class HeaderResultItem extends ResultItem {
    public String headerText;
}
