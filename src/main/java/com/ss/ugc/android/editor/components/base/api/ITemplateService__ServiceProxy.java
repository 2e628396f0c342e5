/*
 * Supplies TemplateService to ServiceManager as the template service that
 * CKServiceProvider.templateService returns.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.components.template.TemplateService;

import java.util.Map;

public class ITemplateService__ServiceProxy implements IServiceProxy<ITemplateService> {
   @Override
   public ITemplateService newInstance() {
      // A new instance per call, built with no activity; each template method is handed its
      // activity.
      return new TemplateService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      services.put("com.ss.ugc.android.editor.components.base.api.ITemplateService","com.ss.ugc.android.editor.components.template.TemplateService");
   }
}
