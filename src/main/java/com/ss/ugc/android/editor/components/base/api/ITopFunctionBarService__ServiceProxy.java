/*
 * Registers TopFunctionBarService, which places the top bar view in the screen, under the top
 * function bar service interface.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarService;

import java.util.Map;

public class ITopFunctionBarService__ServiceProxy implements IServiceProxy<ITopFunctionBarService> {
   @Override
   public ITopFunctionBarService newInstance() {
      return new TopFunctionBarService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      // Both strings must stay the fully qualified names of the two classes.
      services.put("com.ss.ugc.android.editor.components.base.api.ITopFunctionBarService","com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarService");
   }
}
