package com.ss.ugc.effectplatform.model

import com.ss.ugc.effectplatform.model.algorithm.ModelInfo

/**
 * The models the server offers for one business id, once fetched.
 */
class LoadedModelList(val modelList: List<ModelInfo>)
