// Stand-in for the NLE engine's editor (com.bytedance.ies.nle.editor_jni.NLEEditor): holds a model;
// commit tells the listeners the model changed, done does the same for edits not yet applied and
// records an undo point (a JSON snapshot of the model), undo / redo put a recorded snapshot back into
// the model, and store / restore write and read the model as JSON text.
package com.bytedance.ies.nle.editor_jni;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NLEEditor {
    private NLEModel model = new NLEModel();
    private final List<NLEEditorListener> listeners = new CopyOnWriteArrayList<>();
    private final ArrayList<String> history = new ArrayList<>();
    private int current = -1;
    private String applied;

    /** The history starts empty: its first point is the first state recorded (done, setModel or restore). */
    public NLEEditor() { applied = snapshot(); }

    public NLEModel getModel() { return model; }

    /** Takes the model; its present state is the first point of a new history. */
    public void setModel(NLEModel model) {
        this.model = model;
        resetHistory();
    }

    public void addConsumer(NLEEditorListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }

    /** Stand-in only: a media session made over this editor takes each change before the listeners, which read its player. */
    public void addSessionConsumer(NLEEditorListener listener) { listeners.add(0, listener); }

    /** Applies the pending edits: the listeners are told the model changed. */
    public boolean commit() {
        notifyChanged();
        return true;
    }

    /** Applies edits made since the last commit, then records the model as an undo point (nothing when it equals the last one). */
    public boolean done() {
        String snapshot = snapshot();
        if (!snapshot.equals(applied)) {
            notifyChanged();
            snapshot = applied;
        }
        if (current >= 0 && history.get(current).equals(snapshot)) return false;
        while (history.size() > current + 1) history.remove(history.size() - 1);
        history.add(snapshot);
        current = history.size() - 1;
        return true;
    }

    public boolean canUndo() { return current > 0; }
    public boolean canRedo() { return current >= 0 && current < history.size() - 1; }

    public boolean undo() {
        if (!canUndo()) return false;
        current--;
        load(history.get(current));
        notifyChanged();
        return true;
    }

    public boolean redo() {
        if (!canRedo()) return false;
        current++;
        load(history.get(current));
        notifyChanged();
        return true;
    }

    /** The model as JSON text. */
    public String store() { return snapshot(); }

    /** Reads a model stored by {@link #store()}; it becomes the model and the start of the history. */
    public NLEError restore(String json) {
        if (json == null || json.isEmpty()) return NLEError.PARAM_INVALID;
        NLEModel restored;
        try {
            restored = NLEModel.dynamicCast(NLENode.fromJsonString(json));
        } catch (RuntimeException e) {
            return NLEError.FAILED;
        }
        if (restored == null) return NLEError.FAILED;
        model = restored;
        resetHistory();
        notifyChanged();
        return NLEError.SUCCESS;
    }

    private String snapshot() { return model == null ? "" : model.toJsonString(); }

    private void resetHistory() {
        history.clear();
        current = -1;
        applied = snapshot();
        if (model != null) done();
    }

    /** Puts a snapshot back into the same model object, so references to the model stay valid. */
    private void load(String json) {
        NLEModel m = (NLEModel) NLENode.fromJsonString(json);
        model.uuid = m.uuid;
        model.name = m.name;
        model.extras.clear();
        model.extras.putAll(m.extras);
        model.tracks.clear();
        model.tracks.addAll(m.tracks);
        model.canvasRatio = m.canvasRatio;
        model.cover = m.cover;
    }

    private void notifyChanged() {
        for (NLEEditorListener l : listeners) l.onChanged();
        applied = snapshot();
    }
}
