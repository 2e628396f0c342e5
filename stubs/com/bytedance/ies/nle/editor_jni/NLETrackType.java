// Stand-in for the NLE engine's track kind (com.bytedance.ies.nle.editor_jni.NLETrackType): a fixed
// set of constants, ordered by their numeric values (not a Java enum, so callers may switch over a few).
package com.bytedance.ies.nle.editor_jni;

public final class NLETrackType implements Comparable<NLETrackType> {
    public static final NLETrackType NONE = new NLETrackType("NONE", 0);
    public static final NLETrackType VIDEO = new NLETrackType("VIDEO", 1);
    public static final NLETrackType AUDIO = new NLETrackType("AUDIO", 2);
    public static final NLETrackType STICKER = new NLETrackType("STICKER", 3);
    public static final NLETrackType FILTER = new NLETrackType("FILTER", 4);
    public static final NLETrackType EFFECT = new NLETrackType("EFFECT", 5);
    public static final NLETrackType EFFECT_STICKER = new NLETrackType("EFFECT_STICKER", 6);
    public static final NLETrackType MV = new NLETrackType("MV", 7);
    private static final NLETrackType[] VALUES = {NONE, VIDEO, AUDIO, STICKER, FILTER, EFFECT, EFFECT_STICKER, MV};

    private final String name;
    private final int value;

    private NLETrackType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int swigValue() { return value; }

    @Override public String toString() { return name; }

    @Override public int compareTo(NLETrackType other) { return Integer.compare(value, other.value); }

    public static NLETrackType valueOf(String name) {
        for (NLETrackType t : VALUES) if (t.name.equals(name)) return t;
        throw new IllegalArgumentException("No NLETrackType " + name);
    }
}
