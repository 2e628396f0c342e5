package com.ss.android.ugc.cut_reportor_interface

/**
 * Receiver of the template service's reports; the service is handed one through setReporter.
 */
interface ICutReporter
