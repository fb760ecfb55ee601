// Stand-in for Firebase's Realtime Database: one in-memory JSON tree, kept in the file named by -Dfirebase.database.file if set.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final String file = System.getProperty("firebase.database.file");
    private Object root;
    private List<String> refused;

    private FirebaseDatabase() {
        if (file != null && new File(file).exists()) {
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                root = Tree.toTree(new Gson().fromJson(r, Object.class));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Tree.split(path));
    }

    synchronized Object read(List<String> path) {
        return Tree.copy(Tree.get(root, path));
    }

    /** Like the server's security rules, refuses every write at or under path from now on (null refuses none); set by tests. */
    public synchronized void refuseWrites(String path) {
        refused = path == null ? null : Tree.split(path);
    }

    synchronized boolean refuses(List<String> path) {
        return refused != null && path.size() >= refused.size() && path.subList(0, refused.size()).equals(refused);
    }

    synchronized void write(List<String> path, Object value) {
        Object increment = Tree.get(value, Tree.split(".sv/increment"));
        if (increment instanceof Number) {
            Object now = Tree.get(root, path);
            // Both the stored value and the delta are cut to long here, so a fractional increment
            // is lost, whereas Firebase's ServerValue.increment keeps double sums; as in Firebase,
            // a missing or non-numeric value counts as zero.
            value = (now instanceof Number ? ((Number) now).longValue() : 0L) + ((Number) increment).longValue();
        }
        root = Tree.put(root, path, 0, value);
        if (file == null) return;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(root == null ? new TreeMap<>() : root, w);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
