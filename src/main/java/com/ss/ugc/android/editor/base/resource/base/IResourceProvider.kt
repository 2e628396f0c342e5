package com.ss.ugc.android.editor.base.resource.base

/**
 * Where the editor's panels get their resources (effects, stickers, fonts…), handed over through
 * EditorConfig.
 */
interface IResourceProvider
