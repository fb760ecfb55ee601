// Stand-in for Firebase's Realtime Database Query: a path, optionally ordered by a child's value.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;

    Query(FirebaseDatabase db, List<String> path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    String last() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object v = db.read(path);
        if (orderBy != null && v instanceof Map) v = Tree.order((Map<String, Object>) v, Tree.split(orderBy));
        DataSnapshot s = new DataSnapshot(last(), v);
        // Firebase calls onCancelled when a read fails; this stub only ever posts onDataChange.
        FirebaseDatabase.post(() -> listener.onDataChange(s));
    }
}
