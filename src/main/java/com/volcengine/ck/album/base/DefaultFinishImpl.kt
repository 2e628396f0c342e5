package com.volcengine.ck.album.base

import com.volcengine.ck.album.api.IAlbumFinish

/**
 * AlbumConfig's default finish handling.
 */
class DefaultFinishImpl : IAlbumFinish
