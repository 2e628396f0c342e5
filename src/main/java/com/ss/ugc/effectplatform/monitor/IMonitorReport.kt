package com.ss.ugc.effectplatform.monitor

/**
 * Where the app collects the platform's events: a service name, whether it went well, and its
 * details.
 */
interface IMonitorReport {
    fun monitorStatusRate(serviceName: String, status: Int, extra: Map<String, Any?>)
}
