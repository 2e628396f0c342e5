/*
 * Returns the compiled video to the launching activity: the path, cover, draft id and sticker
 * details go into a result Intent, and the activity is marked RESULT_OK and finished.
 */
package com.ss.ugc.android.editor.main.init.config

import android.app.Activity
import android.content.Intent
import com.ss.ugc.android.editor.base.EditorConfig
import com.volcengine.ck.logkit.LogKit

class FinishWithResultCompilerConfig :EditorConfig.IVideoCompilerConfig{
    override fun onVideoCompileDone(path: String, cover: String, activity: Activity, draftId: String?, stickerId: String?, stickerName: String?) {
        val intent = Intent()
        intent.putExtra("extra_compile_video_path", path)
        intent.putExtra("COVER_PATH",cover)
        intent.putExtra("draftId",draftId)
        intent.putExtra("stickerId",stickerId)
        intent.putExtra("stickerName",stickerName)

        LogKit.d("sadsadasas", "收拾收拾： 我渠道了啊啊啊1   --$stickerId--$stickerName")
        // The result must be set before finish so it is delivered to the caller.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
