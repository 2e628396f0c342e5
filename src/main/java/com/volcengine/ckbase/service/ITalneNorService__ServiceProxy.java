/*
 * Binds ITalneNorService to TalnenorExternalServiceImpl for the IServiceProxy mechanism, building
 * the implementation on request and reporting the interface-to-class name pair.
 */
package com.volcengine.ckbase.service;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.talnenor.ui.init.TalnenorExternalServiceImpl;

import java.util.Map;

public class ITalneNorService__ServiceProxy implements IServiceProxy<ITalneNorService> {
   @Override
   public ITalneNorService newInstance() {
      // Nothing is cached here, so every call returns a separate new instance.
      return new TalnenorExternalServiceImpl();
   }
   @Override
   public void collectService(Map<String,String> services) {
      // Both names must match ITalneNorService and the class newInstance creates.
      services.put("com.volcengine.ckbase.service.ITalneNorService","com.talnenor.ui.init.TalnenorExternalServiceImpl");
   }
}
