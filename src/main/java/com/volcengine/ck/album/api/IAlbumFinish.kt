package com.volcengine.ck.album.api

/**
 * What the album does once the user confirms a selection; AlbumConfig carries the class to use.
 */
interface IAlbumFinish
