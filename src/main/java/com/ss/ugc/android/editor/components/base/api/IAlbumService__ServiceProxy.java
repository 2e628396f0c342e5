/*
 * Binds IAlbumService to AlbumService for ServiceManager: one method builds the implementation,
 * the other reports the name pairing.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.components.album.AlbumService;

import java.util.Map;

public class IAlbumService__ServiceProxy implements IServiceProxy<IAlbumService> {
   @Override
   public IAlbumService newInstance() {
      // A new AlbumService on each call; it holds no fields of its own.
      return new AlbumService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      services.put("com.ss.ugc.android.editor.components.base.api.IAlbumService","com.ss.ugc.android.editor.components.album.AlbumService");
   }
}
