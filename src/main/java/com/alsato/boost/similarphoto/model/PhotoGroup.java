package com.alsato.boost.similarphoto.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Photos that look alike. photos holds all of them in the order they were taken; items holds the
 * ones marked for deletion.
 */
public class PhotoGroup {
    public final List<PhotoItem> photos = new ArrayList<>();
    public final Set<PhotoItem> items = new HashSet<>();

    public void clearSelection() {
        items.clear();
    }
}
