/*
 * Lets ServiceManager find and build the algorithms service, whose implementation lives in the
 * main init package.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.main.init.AlgorithmsService;

import java.util.Map;

public class IAlgorithmsService__ServiceProxy implements IServiceProxy<IAlgorithmsService> {
   @Override
   public IAlgorithmsService newInstance() {
      return new AlgorithmsService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      // Both strings are fully qualified class names, so moving either class means updating this
      // entry.
      services.put("com.ss.ugc.android.editor.components.base.api.IAlgorithmsService","com.ss.ugc.android.editor.main.init.AlgorithmsService");
   }
}
