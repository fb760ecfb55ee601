// Stand-in for Firebase's Realtime Database GenericTypeIndicator: subclass it to name the type to read.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
