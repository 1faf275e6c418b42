/*
 * Adapts a list for a wheel picker: it gives the count, the text of the item at an index, and a
 * fixed width set at construction.
 */
package com.solretec.luckdraw.view;

import java.util.List;

/**
 * Wheel adapter over a list; each item shows as its toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private List<T> items;
    private int length;

    /**
     * @param items  the items
     * @param length the maximum item length, used for the wheel width
     */
    public ArrayWheelAdapter(List<T> items, int length) {
        this.items = items;
        this.length = length;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes, including any index on a null list, give null instead of throwing;
        // a null element would throw on toString.
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index).toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
