/*
 * Posts named events through CKEvent.postCKEvent, one method per stage: template click, player
 * first frame, media selection end, editor first frame, and export start and end. Each method
 * sends only its matching string constant, with no payload. The methods keep no state and do not
 * enforce any order of calls. @JvmStatic lets Java callers use them as static methods on
 * CKTalneNorEvent.
 */
package com.talnenor.ui.event

import com.volcengine.ckbase.event.CKEvent

object CKTalneNorEvent {
      const val CK_CUT_SAME_EVENT_TEMPLATE_CLICK = "ck_cut_same_event_template_click"
      const val CK_CUT_SAME_EVENT_PLAYER_FIRST_FRAME = "ck_cut_same_event_player_first_frame"
      const val CK_CUT_SAME_EVENT_MEDIA_SELECTED_END = "ck_cut_same_event_media_selected_end"
      const val CK_CUT_SAME_EVENT_EDITOR_FIRST_FRAME = "ck_cut_same_event_editor_first_frame"
      const val CK_CUT_SAME_EVENT_EDITOR_EXPORT_START = "ck_cut_same_event_editor_export_start"
      const val CK_CUT_SAME_EVENT_EDITOR_EXPORT_END = "ck_cut_same_event_editor_export_end"

      @JvmStatic
      fun onTemplateClick() {
            CKEvent.postCKEvent(CK_CUT_SAME_EVENT_TEMPLATE_CLICK)
      }

      @JvmStatic
      fun onPlayerFirstFrame() {
            CKEvent.postCKEvent(CK_CUT_SAME_EVENT_PLAYER_FIRST_FRAME)
      }

      /**
       * The method name differs from its constant: finishing material selection posts the
       * MEDIA_SELECTED_END event string.
       */
      @JvmStatic
      fun onMaterialSelectComplete() {
            CKEvent.postCKEvent(CK_CUT_SAME_EVENT_MEDIA_SELECTED_END)
      }

      @JvmStatic
      fun onEditorFirstFrame() {
            CKEvent.postCKEvent(CK_CUT_SAME_EVENT_EDITOR_FIRST_FRAME)
      }

      @JvmStatic
      fun onExportStart() {
            CKEvent.postCKEvent(CK_CUT_SAME_EVENT_EDITOR_EXPORT_START)
      }

      @JvmStatic
      fun onExportEnd() {
            CKEvent.postCKEvent(CK_CUT_SAME_EVENT_EDITOR_EXPORT_END)
      }
}
