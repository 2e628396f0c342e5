// Stand-in for the effect SDK's resource finder: the engine asks it where a named model or
// resource file lives. No effect engine is available, so this is a plain Java interface.
package com.bef.effectsdk;

public interface ResourceFinder {
    /** Absolute path of the resource called {@code name}, or null if this finder has none. */
    String findResource(String name);
}
