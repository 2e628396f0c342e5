/*
 * Exception that carries an optional numeric code beside its message.
 */
package com.talnenor.solution.source

class PrepareSourceException(val code: Int?, detailMessage: String?) : Exception(detailMessage)
