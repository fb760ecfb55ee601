// Stand-in for Firebase's Realtime Database ServerValue: an increment that the database adds to the stored number when it writes.
package com.google.firebase.database;

import java.util.Collections;

public class ServerValue {
    public static Object increment(long delta) {
        return Collections.singletonMap(".sv", Collections.singletonMap("increment", delta));
    }
}
