/*
 * Registers SoundRecordService, from the main bottom panel's record page, as the sound record
 * service for ServiceManager lookups.
 */
package com.ss.ugc.android.editor.components.base.api;

import com.bytedance.news.common.service.manager.IServiceProxy;
import com.ss.ugc.android.editor.main.bottom.panel.record.SoundRecordService;

import java.util.Map;

public class ISoundRecordService__ServiceProxy implements IServiceProxy<ISoundRecordService> {
   @Override
   public ISoundRecordService newInstance() {
      return new SoundRecordService();
   }
   @Override
   public void collectService(Map<String,String> services) {
      // Names are plain strings; renaming or moving either class needs this entry changed too.
      services.put("com.ss.ugc.android.editor.components.base.api.ISoundRecordService","com.ss.ugc.android.editor.main.bottom.panel.record.SoundRecordService");
   }
}
