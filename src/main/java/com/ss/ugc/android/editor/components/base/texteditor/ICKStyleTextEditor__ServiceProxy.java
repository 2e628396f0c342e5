/*
 * Lets the service manager find and create the ICKStyleTextEditor implementation.
 */
package com.ss.ugc.android.editor.components.base.texteditor;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.components.base.texteditor.CKStyleTextEditor;

import java.util.Map;

public class ICKStyleTextEditor__ServiceProxy implements IServiceProxy<ICKStyleTextEditor> {
   @Override
   public ICKStyleTextEditor newInstance() {
      // Builds a new CKStyleTextEditor on each call.
      return new CKStyleTextEditor();
   }
   @Override
   public void collectService(Map<String,String> services) {
      // Maps the interface's class name to its implementation's class name.
      services.put("com.ss.ugc.android.editor.components.base.texteditor.ICKStyleTextEditor","com.ss.ugc.android.editor.components.base.texteditor.CKStyleTextEditor");
   }
}
