// Stand-in for the Firebase Android SDK, which no registry here serves: the Realtime Database as an
// in-memory tree in this process, with only the members that the app calls. See README.md.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Stores a copy of the value: a bean becomes a map of its getter properties. */
    public void setValue(Object value) {
        database.write(path, toData(value));
    }

    /** Hands the node at this path, null when absent, to the listener once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Calls the listener at once, unlike Firebase, which answers later on the main thread.
        listener.onDataChange(new DataSnapshot(database.read(path)));
    }

    private static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                        && method.getDeclaringClass() != Object.class) {
                    Object property = toData(method.invoke(value));
                    if (property != null) {
                        map.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), property);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read " + value.getClass(), e);
        }
        return map;
    }
}
