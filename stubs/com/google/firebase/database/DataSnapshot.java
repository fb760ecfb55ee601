// Stand-in for Firebase's Realtime Database DataSnapshot: a copy of a node taken when it was read.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DataSnapshot child(String path) {
        List<String> p = Tree.split(path);
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), Tree.get(value, p));
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) out.add(new DataSnapshot(e.getKey(), e.getValue()));
        return out;
    }

    public <T> T getValue(GenericTypeIndicator<T> type) {
        try {
            return (T) Tree.fromTree(value, ((ParameterizedType) type.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        } catch (ReflectiveOperationException e) {
            // Firebase throws DatabaseException for a failed conversion, not a wrapped
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
