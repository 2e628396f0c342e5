/*
 * Wires IPreviewService to PreviewService so the playground's previewPanel can be found through
 * ServiceManager.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.preview.panel.PreviewService;

import java.util.Map;

public class IPreviewService__ServiceProxy implements IServiceProxy<IPreviewService> {
   @Override
   public IPreviewService newInstance() {
      // Built with no arguments; the activity and editor arrive later through init.
      return new PreviewService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      services.put("com.ss.ugc.android.editor.components.base.api.IPreviewService","com.ss.ugc.android.editor.preview.panel.PreviewService");
   }
}
