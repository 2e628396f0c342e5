package com.ss.ugc.effectplatform.model.algorithm

/**
 * How model files are served: as they are, or zipped (then unzipped after download).
 */
enum class FetchModelType {
    ORIGIN,
    ZIP
}
