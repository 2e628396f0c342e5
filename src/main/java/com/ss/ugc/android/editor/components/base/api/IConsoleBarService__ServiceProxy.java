/*
 * Registers ConsoleBarService as the console bar service that CKServiceProvider reads for the
 * playground's play state and times.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.components.base.console.ConsoleBarService;

import java.util.Map;

public class IConsoleBarService__ServiceProxy implements IServiceProxy<IConsoleBarService> {
   @Override
   public IConsoleBarService newInstance() {
      return new ConsoleBarService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      // The entry maps interface name to implementation name as plain strings; nothing here checks
      // them against the classes.
      services.put("com.ss.ugc.android.editor.components.base.api.IConsoleBarService","com.ss.ugc.android.editor.components.base.console.ConsoleBarService");
   }
}
