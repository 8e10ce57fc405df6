/*
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served): the value
 * at a location of the in-memory database when it was read. Children are read in key order (keys
 * that are whole numbers first, by number), or by the value of a child when the query orders so;
 * a value is read as a model by setting its public fields from the children of the same names.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** A map of the children (HashMap), a String, Long, Double or Boolean, or null. */
    public Object getValue() {
        // Keys 0, 1, 2 stay a map here; the client may return a List.
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        try {
            return (T) convert(value, valueType);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't read a " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) throws ReflectiveOperationException {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        // Of numbers, only long is converted: an int or double field given a Long throws here,
        // where the client converts it.
        if (!(value instanceof Map)) {
            throw new ClassCastException("Can't read a " + value.getClass().getName() + " as a " + type.getName());
        }
        Object model = type.getConstructor().newInstance();
        for (Field field : type.getFields()) {
            Object child = ((Map<?, ?>) value).get(field.getName());
            if (child != null && !Modifier.isStatic(field.getModifiers())) {
                field.set(model, convert(child, field.getType()));
            }
        }
        return model;
    }

    public DataSnapshot child(String path) {
        // A path with '/' is one key here; the client walks it as nested children.
        Object child = value instanceof Map ? ((Map<?, ?>) value).get(path) : null;
        return new DataSnapshot(ref.child(path), child, null);
    }

    public boolean hasChild(String path) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(path);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children for one pass: each iterator() goes on with the same walk, as the client's does. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) key));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                if (orderBy != null) {
                    int byChild = compareValues(a.child(orderBy).value, b.child(orderBy).value);
                    if (byChild != 0) {
                        return byChild;
                    }
                }
                return compareKeys(a.getKey(), b.getKey());
            }
        });
        final Iterator<DataSnapshot> walk = children.iterator();
        return new Iterable<DataSnapshot>() {
            @Override
            public Iterator<DataSnapshot> iterator() {
                return walk;
            }
        };
    }

    /** Nothing first, then false, true, numbers, strings, and children last. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null || a instanceof Map) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    private static int compareKeys(String a, String b) {
        Integer x = wholeNumber(a);
        Integer y = wholeNumber(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        } else if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer wholeNumber(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long number = Long.parseLong(key);
        return number == (int) number ? (int) number : null;
    }
}
