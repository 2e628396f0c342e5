/*
 * Registers FunctionBarService, from the bottom function bar package, as the service behind
 * CKServiceProvider.functionBarService.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.bottom.functionbar.FunctionBarService;

import java.util.Map;

public class IFunctionBarService__ServiceProxy implements IServiceProxy<IFunctionBarService> {
   @Override
   public IFunctionBarService newInstance() {
      // Constructed with no arguments; the activity and containers reach it later through init.
      return new FunctionBarService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      services.put("com.ss.ugc.android.editor.components.base.api.IFunctionBarService","com.ss.ugc.android.editor.bottom.functionbar.FunctionBarService");
   }
}
