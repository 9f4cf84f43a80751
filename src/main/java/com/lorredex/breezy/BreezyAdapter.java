package com.lorredex.breezy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorredex.breezy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for adapters that have handy methods for manipulation the underlying data list
 *
 */
public class BreezyAdapter<T> extends BaseAdapter {
    /**
     * These stay null when the adapter is built with a null context. The methods below tolerate
     * that by catching the NPE.
     */
    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> items;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public BreezyAdapter(Context context) {
        if (context == null) {
            return;
        }
        this.inflater = ((Activity) context).getLayoutInflater();
        this.context = context;
        this.items = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        try {
            // A null list reports 0 rows instead of crashing the ListView.
            return items.size();
        } catch (NullPointerException e) {
            LogUtils.e("BreezyAdapter", "Didn't getCount(). items list was null");
            return 0;
        }
    }

    @Override
    public T getItem(int position) {
        try {
            // Out-of-range positions still throw. Only a null list is caught.
            return items.get(position);
        } catch (NullPointerException e) {
            LogUtils.e("BreezyAdapter", "Didn't getItem(int). items list was null");
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child class *must* override this if it wants a view
        // (Sort of)"Abstract" class, so we don't have to implement methods that we don't need when implementing this.
        return null;
    }

    /**
     * Stores the given list by reference. Later changes through add or remove modify the caller's
     * list, and passing null makes all helpers log and no-op.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Helper to grab our lists, cause its kind of a pain
     * @return List<T> of items in this adapter.
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * Remove all items from list
     */
    public void clear() {
        try {
            items.clear();
        } catch (NullPointerException e) {
            LogUtils.e("BreezyAdapter", "Didn't clear(). items list was null");
        }
    }

    /**
     * Append item to list
     */
    public void add(T item) {
        try {
            items.add(item);
        } catch (NullPointerException e) {
            LogUtils.e("BreezyAdapter", "Didn't add(T). items list was null");
        }
    }

    /**
     * Add item to list at specific position
     */
    public void add(int position, T item) {
        try {
            items.add(position,item);
        } catch (NullPointerException e) {
            LogUtils.e("BreezyAdapter", "Didn't add(int, T). items list was null");
        }
    }

    /**
     * Append list to items
     */
    public void addAll(List<T> list) {
        try {
            items.addAll(list);
        } catch (NullPointerException e) {
            LogUtils.e("BreezyAdapter", "Didn't addAll(List<T>). items list was null");
        }
    }

    /**
     * Remove item from list at specific position
     * @param position to remove item
     */
    public void remove(int position) {
        try {
            items.remove(position);
        } catch (NullPointerException e) {
            LogUtils.e("BreezyAdapter", "Didn't remove(int). items list was null");
        }
    }
}
