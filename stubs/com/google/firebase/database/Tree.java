// Stand-in for Firebase's Realtime Database: the JSON tree, push ids and the bean mapper (getX/isX -> "x", setX <- "x").
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
final class Tree {
    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static final int[] last = new int[12];
    private static long lastTime;

    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = idx(a), y = idx(b);
        return x != null && y != null ? Integer.compare(x, y) : x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    static Integer idx(String k) {
        try {
            int i = Integer.parseInt(k);
            return String.valueOf(i).equals(k) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean same = now == lastTime;
        lastTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = CHARS.charAt((int) (now % 64));
        if (!same) for (int i = 0; i < 12; i++) last[i] = RANDOM.nextInt(64);
        else {
            int i = 11;
            while (i > 0 && last[i] == 63) last[i--] = 0;
            last[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = CHARS.charAt(last[i]);
        return new String(id);
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Object get(Object n, List<String> path) {
        for (String k : path) n = n instanceof Map ? ((Map<String, Object>) n).get(k) : null;
        return n;
    }

    static Object put(Object n, List<String> path, int i, Object v) {
        if (i == path.size()) return v;
        if (v == null && !(n instanceof Map)) return n;
        Map<String, Object> m = n instanceof Map ? (Map<String, Object>) n : new TreeMap<>(KEYS);
        Object c = put(m.get(path.get(i)), path, i + 1, v);
        if (c == null) m.remove(path.get(i));
        else m.put(path.get(i), c);
        return m.isEmpty() ? null : m;
    }

    static Object copy(Object n) {
        if (!(n instanceof Map)) return n;
        Map<String, Object> m = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) n).entrySet()) m.put(e.getKey(), copy(e.getValue()));
        return m;
    }

    static Map<String, Object> order(Map<String, Object> m, List<String> by) {
        List<Map.Entry<String, Object>> es = new ArrayList<>(m.entrySet());
        Collections.sort(es, (a, b) -> {
            int r = compare(get(a.getValue(), by), get(b.getValue(), by));
            return r != 0 ? r : KEYS.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : es) out.put(e.getKey(), e.getValue());
        return out;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    private static int compare(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0) return r;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static String prop(Method m, String... prefixes) {
        if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) return null;
        String n = m.getName();
        for (String p : prefixes)
            if (n.startsWith(p) && n.length() > p.length()) return Character.toLowerCase(n.charAt(p.length())) + n.substring(p.length() + 1);
        return null;
    }

    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == (long) d ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> m = new TreeMap<>(KEYS);
        try {
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) putIf(m, String.valueOf(e.getKey()), toTree(e.getValue()));
            } else if (v instanceof Collection) {
                int i = 0;
                for (Object o : (Collection<?>) v) putIf(m, String.valueOf(i++), toTree(o));
            } else {
                // Only public getters are read here, so public fields and the Exclude and
                // PropertyName annotations have no effect. Firebase's mapper, by contrast, also
                // serialises public fields and honours both annotations; the setters below
                // likewise ignore fields.
                for (Method g : v.getClass().getMethods()) {
                    String k = prop(g, "get", "is");
                    if (k != null && g.getParameterTypes().length == 0) putIf(m, k, toTree(g.invoke(v)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return m.isEmpty() ? null : m;
    }

    private static void putIf(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    static Object fromTree(Object n, Type t) throws ReflectiveOperationException {
        if (n == null) return null;
        if (t instanceof WildcardType) t = ((WildcardType) t).getUpperBounds()[0];
        Type[] args = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments() : null;
        Class<?> c = (Class<?>) (args != null ? ((ParameterizedType) t).getRawType() : t);
        // Any value is turned into its string form here, while Firebase's mapper throws when a
        // non-string value is read into a String.
        if (c == String.class) return String.valueOf(n);
        if (n instanceof Number) {
            Number x = (Number) n;
            if (c == int.class || c == Integer.class) return x.intValue();
            if (c == long.class || c == Long.class) return x.longValue();
            if (c == double.class || c == Double.class) return x.doubleValue();
            if (c == float.class || c == Float.class) return x.floatValue();
            return n;
        }
        if (!(n instanceof Map)) return n;
        Map<String, Object> m = (Map<String, Object>) n;
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                Integer i = idx(e.getKey());
                while (i != null && out.size() < i) out.add(null);
                out.add(fromTree(e.getValue(), args == null ? Object.class : args[0]));
            }
            return out;
        }
        if (Map.class.isAssignableFrom(c) || c == Object.class) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), fromTree(e.getValue(), args == null ? Object.class : args[1]));
            return out;
        }
        // A class without a no-argument constructor fails here with NoSuchMethodException, where
        // Firebase's mapper throws a DatabaseException.
        Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        Object o = k.newInstance();
        for (Method s : c.getMethods()) {
            String p = prop(s, "set");
            if (p != null && s.getParameterTypes().length == 1 && m.containsKey(p)) s.invoke(o, fromTree(m.get(p), s.getGenericParameterTypes()[0]));
        }
        return o;
    }
}
