// Stand-in for the NLE engine's NLEEditorListener (com.bytedance.ies.nle.editor_jni): the editor's change callback, called after every commit, undo and redo, and by a done that finds edits not yet applied.
package com.bytedance.ies.nle.editor_jni;

public interface NLEEditorListener {
    void onChanged();
}
