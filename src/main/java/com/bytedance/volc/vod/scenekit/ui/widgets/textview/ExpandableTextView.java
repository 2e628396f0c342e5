/*
 * A text view that switches between two lines and no line limit on each click, and tells a
 * listener the new state. setContent resets it to folded, so new text always starts at two lines.
 */
package com.bytedance.volc.vod.scenekit.ui.widgets.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text shown in a few lines until tapped, then whole; a second tap folds it again.
 */
public class ExpandableTextView extends AppCompatTextView {
    public static final int TYPE_EXPAND = 0;
    public static final int TYPE_CONTRACT = 1;
    private static final int CONTRACTED_LINES = 2;

    public interface OnExpandOrContractClickListener {
        void onClick(int type);
    }

    private OnExpandOrContractClickListener listener;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(CONTRACTED_LINES);
        setOnClickListener(v -> {
            expanded = !expanded;
            setMaxLines(expanded ? Integer.MAX_VALUE : CONTRACTED_LINES);
            // The type is the state just entered: TYPE_EXPAND after unfolding, TYPE_CONTRACT after
            // folding.
            if (listener != null) listener.onClick(expanded ? TYPE_EXPAND : TYPE_CONTRACT);
        });
    }

    public void setContent(String content) {
        // New text starts folded; without this it would keep the previous text's unfolded state,
        // and the next tap would fold it.
        expanded = false;
        setMaxLines(CONTRACTED_LINES);
        setText(content);
    }

    public void setExpandOrContractClickListener(OnExpandOrContractClickListener listener) {
        this.listener = listener;
    }
}
