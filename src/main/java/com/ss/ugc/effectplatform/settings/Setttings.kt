package com.ss.ugc.effectplatform.settings

/**
 * A named store of the platform's settings.
 */
interface Setttings
