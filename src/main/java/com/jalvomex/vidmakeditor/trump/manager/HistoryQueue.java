package com.jalvomex.vidmakeditor.trump.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * One list used either as a stack or as a history queue.
 * As a stack the top is the last element: push appends, pop and stackTop take the last, and
 * popToPosition(n) drops from the top until n remain (undo/redo, the test-automation stack).
 * As a queue the newest entry is at index 0: enqueue inserts there and dequeue drops the oldest,
 * the last element (the recent-colour lists, shown newest first).
 */
public class HistoryQueue<T> {
    private List<T> mList = new ArrayList<>();

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        mList = list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public int count() {
        return mList.size();
    }

    public void clear() {
        mList.clear();
    }

    public T getAt(int index) {
        return mList.get(index);
    }

    public void push(T item) {
        mList.add(item);
    }

    /** Removes and returns the top; null when empty. */
    public T pop() {
        return mList.isEmpty() ? null : mList.remove(mList.size() - 1);
    }

    public T stackTop() {
        return mList.isEmpty() ? null : mList.get(mList.size() - 1);
    }

    /** Drops entries from the top until at most count remain. */
    public void popToPosition(int count) {
        while (mList.size() > Math.max(0, count))
            mList.remove(mList.size() - 1);
    }

    /** Adds the newest entry, at index 0. */
    public void enqueue(T item) {
        mList.add(0, item);
    }

    /** Removes and returns the oldest entry, the last one; null when empty. */
    public T dequeue() {
        return pop();
    }

    public boolean remove(T item) {
        return mList.remove(item);
    }
}
