// Stand-in for the NLE editing engine's model node (com.bytedance.ies.nle.editor_jni.NLENode): a
// plain Java object tree. Every node keeps a uuid, string extras and transient extras; the node and
// all its children are written to JSON text and read back by one reflective codec, which also gives
// the deep clone and the content ids (id / stringId change whenever the node's content changes).
package com.bytedance.ies.nle.editor_jni;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressWarnings({"unchecked", "rawtypes"})
public class NLENode {
    private static final String CLASS_KEY = "@class";
    private static final String TRANSIENT_KEY = "transientExtras";

    String uuid = UUID.randomUUID().toString();
    String name = "";
    final LinkedHashMap<String, String> extras = new LinkedHashMap<>();
    // kept by clones, left out of stored JSON
    transient LinkedHashMap<String, String> transientExtras = new LinkedHashMap<>();

    public String getUUID() { return uuid; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setExtra(String key, String value) { extras.put(key, value); }
    public String getExtra(String key) { String v = extras.get(key); return v == null ? "" : v; }
    public boolean hasExtra(String key) { return extras.containsKey(key); }
    public void removeExtraWithKey(String key) { extras.remove(key); }
    public void clearExtra() { extras.clear(); }

    public void setTransientExtra(String key, String value) { transientExtras.put(key, value); }
    public String getTransientExtra(String key) { String v = transientExtras.get(key); return v == null ? "" : v; }

    public NLEClassType getClassType() { return NLEClassType.NODE; }

    /** Content id: changes whenever this node or one of its children changes. */
    public long getId() { return toJson(false).toString().hashCode(); }

    public String getStringId() {
        return Integer.toHexString(toJson(false).toString().hashCode()) + "-" + uuid;
    }

    public NLENode deepClone() { return deepClone(false); }

    /** Copy of the whole subtree; with renewId every copied node gets a fresh uuid. */
    public NLENode deepClone(boolean renewId) {
        NLENode copy = fromJson(toJson(true));
        if (renewId) copy.renewIds();
        return copy;
    }

    /** Copies this node's content into {@code target} (a node of the same kind). */
    public void cloneToNode(NLENode target, boolean renewId) {
        NLENode copy = deepClone(renewId);
        for (Field f : fields(getClass())) {
            Object v = get(f, copy);
            try {
                if (Modifier.isFinal(f.getModifiers())) {
                    Object cur = get(f, target);
                    if (cur instanceof Map) { ((Map) cur).clear(); ((Map) cur).putAll((Map) v); }
                    else if (cur instanceof List) { ((List) cur).clear(); ((List) cur).addAll((List) v); }
                } else {
                    f.set(target, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        target.transientExtras = new LinkedHashMap<>(copy.transientExtras);
    }

    public static NLENode dynamicCast(NLENode node) { return node; }

    @Override
    public String toString() { return getClass().getSimpleName() + toJson(false); }

    // ---- codec ----

    void renewIds() {
        uuid = UUID.randomUUID().toString();
        for (Field f : fields(getClass())) {
            Object v = get(f, this);
            if (v instanceof NLENode) ((NLENode) v).renewIds();
            else if (v instanceof List) for (Object o : (List<?>) v) if (o instanceof NLENode) ((NLENode) o).renewIds();
        }
    }

    String toJsonString() { return toJson(false).toString(); }

    static NLENode fromJsonString(String json) {
        return fromJson(JsonParser.parseString(json).getAsJsonObject());
    }

    JsonObject toJson(boolean withTransient) {
        JsonObject o = new JsonObject();
        o.addProperty(CLASS_KEY, getClass().getSimpleName());
        for (Field f : fields(getClass())) o.add(f.getName(), encode(get(f, this), withTransient));
        if (withTransient) o.add(TRANSIENT_KEY, encode(transientExtras, false));
        return o;
    }

    private static JsonElement encode(Object v, boolean withTransient) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof NLENode) return ((NLENode) v).toJson(withTransient);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Enum) return new JsonPrimitive(((Enum<?>) v).name());
        if (v instanceof NLETrackType) return new JsonPrimitive(v.toString());
        if (v instanceof Map) {
            JsonObject m = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.add(String.valueOf(e.getKey()), encode(e.getValue(), withTransient));
            return m;
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object e : (List<?>) v) a.add(encode(e, withTransient));
            return a;
        }
        throw new IllegalArgumentException("cannot store " + v.getClass());
    }

    static NLENode fromJson(JsonObject o) {
        try {
            Class<?> c = Class.forName(NLENode.class.getPackage().getName() + "." + o.get(CLASS_KEY).getAsString());
            NLENode node = (NLENode) c.getDeclaredConstructor().newInstance();
            for (Field f : fields(c)) {
                if (!o.has(f.getName())) continue;
                Object v = decode(o.get(f.getName()), f.getGenericType());
                if (Modifier.isFinal(f.getModifiers())) {
                    Object cur = get(f, node);
                    if (cur instanceof Map) { ((Map) cur).clear(); ((Map) cur).putAll((Map) v); }
                    else if (cur instanceof List) { ((List) cur).clear(); ((List) cur).addAll((List) v); }
                } else {
                    f.set(node, v);
                }
            }
            if (o.has(TRANSIENT_KEY)) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject(TRANSIENT_KEY).entrySet())
                    node.transientExtras.put(e.getKey(), e.getValue().getAsString());
            }
            return node;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not an NLE node: " + o, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decode(JsonElement e, Type type) {
        if (e == null || e.isJsonNull()) return null;
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (NLENode.class.isAssignableFrom(raw)) return fromJson(e.getAsJsonObject());
        if (raw == String.class) return e.getAsString();
        if (raw == long.class || raw == Long.class) return e.getAsLong();
        if (raw == int.class || raw == Integer.class) return e.getAsInt();
        if (raw == float.class || raw == Float.class) return e.getAsFloat();
        if (raw == double.class || raw == Double.class) return e.getAsDouble();
        if (raw == boolean.class || raw == Boolean.class) return e.getAsBoolean();
        if (raw.isEnum()) return Enum.valueOf((Class<Enum>) raw, e.getAsString());
        if (raw == NLETrackType.class) return NLETrackType.valueOf(e.getAsString());
        if (Map.class.isAssignableFrom(raw)) {
            Type vt = ((ParameterizedType) type).getActualTypeArguments()[1];
            LinkedHashMap<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) m.put(en.getKey(), decode(en.getValue(), vt));
            return m;
        }
        if (List.class.isAssignableFrom(raw)) {
            Type et = ((ParameterizedType) type).getActualTypeArguments()[0];
            ArrayList<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(decode(x, et));
            return l;
        }
        throw new IllegalArgumentException("cannot read " + type);
    }

    private static List<Field> fields(Class<?> c) {
        ArrayList<Field> out = new ArrayList<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
