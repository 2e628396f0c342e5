/*
 * Names Android's Parcelable for the model classes that implement it.
 */
package com.ss.ugc.effectplatform.model

typealias AndroidParcelable = android.os.Parcelable
