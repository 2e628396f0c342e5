/*
 * Runs a source model through an ordered list of conversion steps, where each step receives the
 * model returned by the step before it. The builder collects the source model and the steps, and
 * its execute creates a converter from them and returns the final model.
 */
package com.bytedance.ugc.recorder.template;

import com.bytedance.ies.nle.editor_jni.NLEModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板转换器
 * 1.提供丢进模型，转换器串联操作
 */
public class ModelConvertor {

    private NLEModel mOriModel;
    private List<IConvertorChain> mPrepareChains = new ArrayList<>();
    private Builder mBuilder;

    /**
     * The builder's list is shared, not copied, so steps added to the builder later are seen by
     * any converter the builder creates afterwards.
     */
    ModelConvertor(Builder builder) {
        mOriModel = builder.sourceModel;
        mPrepareChains = builder.mPrepareChains;
    }

    private NLEModel execute() {
        // With a null source, no step runs and null is returned.
        if (mOriModel != null) {
            for (IConvertorChain chain : mPrepareChains) {
                mOriModel = chain.onNext(mOriModel);
            }
        }
        return mOriModel;
    }

    public static final class Builder {
        NLEModel sourceModel;
        private List<IConvertorChain> mPrepareChains = new ArrayList<>();

        public Builder(NLEModel sourceModel) {
            this.sourceModel = sourceModel;
        }

        public Builder addPrepareChain(IConvertorChain chain) {
            mPrepareChains.add(chain);
            return this;
        }

        public NLEModel execute() {
            return new ModelConvertor(this).execute();
        }
    }

}
