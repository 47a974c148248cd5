package com.alsato.boost.securebrowser.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to one suggestion query: the typed text and the history and bookmark entries that
 * match it.
 */
public class SuggestionItem {
    public final String query;
    public final List<Entry> entries = new ArrayList<>();

    public SuggestionItem(String query) {
        this.query = query;
    }

    public static class Entry {
        public final String title;
        public final String url;

        public Entry(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }
}
