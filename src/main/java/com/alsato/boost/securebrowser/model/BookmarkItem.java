package com.alsato.boost.securebrowser.model;

/**
 * One saved bookmark: its row id, title and URL.
 */
public class BookmarkItem {
    public long id;
    public String title;
    public String url;

    public BookmarkItem(long id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }
}
