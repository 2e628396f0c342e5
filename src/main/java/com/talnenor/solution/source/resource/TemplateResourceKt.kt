/*
 * Holds the log tag used by the resource classes.
 */
package com.talnenor.solution.source.resource

val TAG = "TemplateResource"
