package io.ixrizo.community.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

/**
 * One page of a list and the cursor of the next: either by a key that falls along the list (the
 * cursor is the key of the last item given, the next page starts below it) or by position.
 */
final class Page<T> {

    final List<T> items = new ArrayList<>();
    String cursor = "";
    boolean hasMore;

    /** The list is sorted by key, highest first; items with a key at or above the cursor are skipped. */
    static <T> Page<T> byKey(List<T> list, String cursor, int size, ToLongFunction<T> key) {
        long below = Long.MAX_VALUE;
        if (cursor != null && !cursor.isEmpty()) {
            try {
                below = Long.parseLong(cursor);
            } catch (NumberFormatException ignored) {
                // An unknown cursor starts from the top.
            }
        }
        Page<T> page = new Page<>();
        int i = 0;
        while (i < list.size() && key.applyAsLong(list.get(i)) >= below) {
            i++;
        }
        for (; i < list.size() && page.items.size() < size; i++) {
            page.items.add(list.get(i));
        }
        page.hasMore = i < list.size();
        if (!page.items.isEmpty()) {
            page.cursor = String.valueOf(key.applyAsLong(page.items.get(page.items.size() - 1)));
        } else if (cursor != null) {
            page.cursor = cursor;
        }
        return page;
    }

    /** The cursor is the position of the next item. */
    static <T> Page<T> byOffset(List<T> list, String cursor, int size) {
        int from = 0;
        if (cursor != null && !cursor.isEmpty()) {
            try {
                from = Math.max(0, Integer.parseInt(cursor));
            } catch (NumberFormatException ignored) {
                // An unknown cursor starts from the top.
            }
        }
        Page<T> page = new Page<>();
        int i = from;
        for (; i < list.size() && page.items.size() < size; i++) {
            page.items.add(list.get(i));
        }
        page.hasMore = i < list.size();
        page.cursor = String.valueOf(i);
        return page;
    }
}
