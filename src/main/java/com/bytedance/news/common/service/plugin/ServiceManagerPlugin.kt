package com.bytedance.news.common.service.plugin

import com.android.build.gradle.BaseExtension
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Applied after an Android plugin: creates the serviceManager extension and registers
 * ServiceMergeTransform.
 */
class ServiceManagerPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        project.extensions.create("serviceManager", ServiceManagerExtension::class.java)
        project.extensions.getByType(BaseExtension::class.java).registerTransform(ServiceMergeTransform(project))
    }
}
