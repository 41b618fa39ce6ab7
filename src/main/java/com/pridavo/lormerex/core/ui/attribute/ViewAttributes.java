package com.pridavo.lormerex.core.ui.attribute;

import android.view.View;

import com.pridavo.lormerex.core.ui.inflater.ResourceParser;
import com.pridavo.lormerex.core.ui.inflater.util.Dimensions;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A view's attributes by name, as a script's UI sets and reads them as text. Subclasses register
 * theirs in onRegisterAttrs, which runs at the first lookup.
 */
public class ViewAttributes {
    public interface Attribute {
        String get() throws IllegalAccessException, InvocationTargetException;

        void set(String value) throws IllegalAccessException, InvocationTargetException;
    }

    public interface Getter<T> {
        T get();
    }

    public interface Setter<T> {
        void set(T value);
    }

    private final ResourceParser resourceParser;
    private final View view;
    private final Map<String, Attribute> attrs = new LinkedHashMap<>();
    private boolean registered;

    public ViewAttributes(ResourceParser resourceParser, View view) {
        this.resourceParser = resourceParser;
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public ResourceParser getResourceParser() {
        return resourceParser;
    }

    public void onRegisterAttrs() {
    }

    public void registerAttr(String name, Attribute attribute) {
        attrs.put(name, attribute);
    }

    public boolean contains(String name) {
        return attrs.containsKey(name);
    }

    /** The attribute of that name, or null when the view has none. */
    public Attribute get(String name) {
        if (!registered) {
            registered = true;
            onRegisterAttrs();
        }
        return attrs.get(name);
    }

    public int parseDimensionToIntPixel(String value) {
        return Dimensions.parseToIntPixel(value, view);
    }

    public float parseDimensionToPixel(String value) {
        return Dimensions.parseToPixel(value, view);
    }
}
