package com.ss.ugc.android.editor.components.base.api

import com.bytedance.news.common.service.manager.IService

/**
 * Reports the editor's user events to the host's analytics.
 */
interface IMobEventService : IService
