/*
 * Registers TrackService as the track service, the source of the playground's multiTrackController
 * and trackPanel.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.components.track.TrackService;

import java.util.Map;

public class ITrackService__ServiceProxy implements IServiceProxy<ITrackService> {
   @Override
   public ITrackService newInstance() {
      // Built bare; the panel and its view model arrive afterwards through init.
      return new TrackService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      services.put("com.ss.ugc.android.editor.components.base.api.ITrackService","com.ss.ugc.android.editor.components.track.TrackService");
   }
}
