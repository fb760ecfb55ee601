// Stand-in for Firebase's Realtime Database DatabaseReference: writes apply at once (or fail where the rules refuse them); task listeners run on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null);
    }

    public DatabaseReference child(String path) {
        List<String> p = new ArrayList<>(this.path);
        p.addAll(Tree.split(path));
        return new DatabaseReference(db, p);
    }

    public DatabaseReference push() {
        return child(Tree.pushId());
    }

    public String getKey() {
        return last();
    }

    public Task<Void> setValue(Object value) {
        // Firebase fails this with DatabaseException, not a plain Exception.
        if (db.refuses(path)) return Tasks.forException(new Exception("Permission denied"));
        db.write(path, Tree.toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key);
    }
}
