// Stand-in for one Backendless table (see com.backendless.Backendless): a JSON file
// <backendless.dir>/data/<ClassSimpleName>.json holding an array of rows. A row holds the
// object's bean properties (getters, else fields; dates as milliseconds) and the system
// columns objectId, created and updated.
package com.backendless;

import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.persistence.DataQueryBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DataStore<E> {
    private static final Object LOCK = new Object();

    private final Class<E> type;

    DataStore(Class<E> type) {
        this.type = type;
    }

    public void find(DataQueryBuilder query, AsyncCallback<List<E>> callback) {
        List<E> found = new ArrayList<E>();
        try {
            List<JSONObject> rows = select(query);
            int end = Math.min(rows.size(), query.getOffset() + query.getPageSize());
            for (int i = Math.max(0, query.getOffset()); i < end; i++) {
                found.add(toObject(rows.get(i)));
            }
        } catch (Exception e) {
            Backendless.deliver(callback, null, fault(e));
            return;
        }
        Backendless.deliver(callback, found, null);
    }

    public void getObjectCount(DataQueryBuilder query, AsyncCallback<Integer> callback) {
        try {
            Backendless.deliver(callback, select(query).size(), null);
        } catch (Exception e) {
            Backendless.deliver(callback, null, fault(e));
        }
    }

    void save(E entity, AsyncCallback<E> callback) {
        E saved;
        try {
            synchronized (LOCK) {
                List<JSONObject> rows = readRows();
                JSONObject row = toJson(entity);
                String id = row.has("objectId") ? row.getString("objectId") : null;
                int index = -1;
                for (int i = 0; id != null && i < rows.size(); i++) {
                    if (id.equals(rows.get(i).optString("objectId"))) {
                        index = i;
                    }
                }
                long now = System.currentTimeMillis();
                if (index < 0) {
                    row.put("objectId", UUID.randomUUID().toString());
                    row.put("created", now);
                    row.remove("updated");
                    rows.add(row);
                } else {
                    row.put("created", rows.get(index).opt("created"));
                    row.put("updated", now);
                    rows.set(index, row);
                }
                writeRows(rows);
                saved = toObject(row);
            }
        } catch (Exception e) {
            Backendless.deliver(callback, null, fault(e));
            return;
        }
        Backendless.deliver(callback, saved, null);
    }

    private static BackendlessFault fault(Exception e) {
        return new BackendlessFault(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
    }

    // ---- rows on disk ----

    private File tableFile() {
        return new File(new File(Backendless.root(), "data"), type.getSimpleName() + ".json");
    }

    private List<JSONObject> readRows() throws IOException, JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        File file = tableFile();
        if (file.isFile()) {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                rows.add(array.getJSONObject(i));
            }
        }
        return rows;
    }

    private void writeRows(List<JSONObject> rows) throws IOException, JSONException {
        File file = tableFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new JSONArray(rows).toString(2).getBytes(StandardCharsets.UTF_8));
    }

    /** Rows matching the where clause, in the query's sort order (else stored order). */
    private List<JSONObject> select(DataQueryBuilder query) throws IOException, JSONException {
        Map<String, String> conditions = parseWhere(query.getWhereClause());
        List<JSONObject> rows = new ArrayList<JSONObject>();
        synchronized (LOCK) {
            for (JSONObject row : readRows()) {
                boolean match = true;
                for (Map.Entry<String, String> c : conditions.entrySet()) {
                    if (!row.has(c.getKey()) || row.isNull(c.getKey())
                            || !c.getValue().equals(String.valueOf(row.get(c.getKey())))) {
                        match = false;
                    }
                }
                if (match) {
                    rows.add(row);
                }
            }
        }
        for (int i = query.getSortBy().size() - 1; i >= 0; i--) {
            String[] parts = query.getSortBy().get(i).trim().split("\\s+");
            final String column = parts[0];
            final boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
            Collections.sort(rows, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int r = compareValues(a.opt(column), b.opt(column));
                    return desc ? -r : r;
                }
            });
        }
        return rows;
    }

    private static int compareValues(Object a, Object b) {
        if (a == null || a == JSONObject.NULL) {
            return (b == null || b == JSONObject.NULL) ? 0 : -1;
        }
        if (b == null || b == JSONObject.NULL) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    /** Parses {@code col = 'value' [AND col2 = 'value2' ...]}; '' stands for a quote in a value. */
    static Map<String, String> parseWhere(String where) {
        Map<String, String> conditions = new LinkedHashMap<String, String>();
        if (where == null || where.trim().length() == 0) {
            return conditions;
        }
        int i = 0;
        int n = where.length();
        while (true) {
            while (i < n && Character.isWhitespace(where.charAt(i))) i++;
            int start = i;
            while (i < n && (Character.isLetterOrDigit(where.charAt(i)) || where.charAt(i) == '_')) i++;
            String column = where.substring(start, i);
            while (i < n && Character.isWhitespace(where.charAt(i))) i++;
            if (column.length() == 0 || i >= n || where.charAt(i) != '=') {
                throw new IllegalArgumentException("Unsupported where clause: " + where);
            }
            i++;
            while (i < n && Character.isWhitespace(where.charAt(i))) i++;
            if (i >= n || where.charAt(i) != '\'') {
                throw new IllegalArgumentException("Unsupported where clause: " + where);
            }
            i++;
            StringBuilder value = new StringBuilder();
            while (true) {
                if (i >= n) {
                    throw new IllegalArgumentException("Unterminated string in where clause: " + where);
                }
                char c = where.charAt(i++);
                if (c == '\'') {
                    if (i < n && where.charAt(i) == '\'') {
                        value.append('\'');
                        i++;
                    } else {
                        break;
                    }
                } else {
                    value.append(c);
                }
            }
            conditions.put(column, value.toString());
            while (i < n && Character.isWhitespace(where.charAt(i))) i++;
            if (i >= n) {
                return conditions;
            }
            if (!where.regionMatches(true, i, "AND", 0, 3) || i + 3 >= n || !Character.isWhitespace(where.charAt(i + 3))) {
                throw new IllegalArgumentException("Unsupported where clause: " + where);
            }
            i += 3;
        }
    }

    // ---- objects <-> rows ----

    private JSONObject toJson(Object entity) throws Exception {
        JSONObject row = new JSONObject();
        for (Method m : entity.getClass().getMethods()) {
            String name = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                    || m.getDeclaringClass() == Object.class || !isSimple(m.getReturnType())) {
                continue;
            }
            String property;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                property = name.substring(2);
            } else {
                continue;
            }
            property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            putValue(row, property, m.invoke(entity));
        }
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || !isSimple(f.getType()) || row.has(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                putValue(row, f.getName(), f.get(entity));
            }
        }
        return row;
    }

    private static void putValue(JSONObject row, String name, Object value) throws JSONException {
        if (value instanceof Date) {
            value = ((Date) value).getTime();
        }
        if (value != null) {
            row.put(name, value);
        }
    }

    private static boolean isSimple(Class<?> t) {
        return t.isPrimitive() && t != void.class || t == String.class || t == Date.class
                || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Character.class;
    }

    private E toObject(JSONObject row) throws Exception {
        Constructor<E> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        E entity = constructor.newInstance();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!row.isNull(key) && key.length() > 0) {
                setProperty(entity, key, row.get(key));
            }
        }
        return entity;
    }

    /** Sets through set<Name>(value) if the class has it, else through the field of that name. */
    private static void setProperty(Object entity, String name, Object value) throws Exception {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : entity.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers())) {
                Object converted = convert(value, m.getParameterTypes()[0]);
                if (converted != null) {
                    m.invoke(entity, converted);
                    return;
                }
            }
        }
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                Object converted = convert(value, f.getType());
                if (!Modifier.isStatic(f.getModifiers()) && converted != null) {
                    f.setAccessible(true);
                    f.set(entity, converted);
                }
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    /** The JSON value as the given type, or null if it can't be one. */
    private static Object convert(Object v, Class<?> t) {
        String s = String.valueOf(v);
        try {
            if (t == String.class) return s;
            if (t == int.class || t == Integer.class) return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(s);
            if (t == long.class || t == Long.class) return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(s);
            if (t == double.class || t == Double.class) return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(s);
            if (t == float.class || t == Float.class) return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(s);
            if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s);
            if (t == Date.class) return v instanceof Number ? new Date(((Number) v).longValue()) : null;
            if (t.isInstance(v)) return v;
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }
}
