/*
 * Exposes a camera recording and video editing SDK to uni-app JavaScript pages, with every method
 * answering through a callback that carries a JSON object with a numeric code. init sets the SDK's
 * global configuration and must run first: start, loadDraftList, openDraft and deteteDraft answer
 * code 401 until isInit is true. start, startSame and openDraft store their callback in
 * mycallback. When the editor returns, onActivityResult delivers the composed video path, cover
 * and draft id through that stored callback. Draft calls share one lazily created draft manager,
 * getDraftItemCover renders a thumbnail as base64, and uploadMp4 streams upload events to its own
 * kept-alive callback.
 */
package com.zalletec.plugin.hsck

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Process
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bytedance.news.common.service.manager.ServiceManager
import com.zalletec.plugin.hsck.widget.CKOneTipsDialog
import com.ss.bduploader.BDVideoInfo
import com.ss.bduploader.BDVideoUploader
import com.ss.bduploader.BDVideoUploaderListener
import com.ss.ugc.android.editor.base.imageloder.ImageLoader
import com.ss.ugc.android.editor.base.imageloder.ImageOption
import com.ss.ugc.android.editor.base.resource.ResourceHelper
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.draft.DraftItem
import com.ss.ugc.android.editor.core.draft.IDraftHelper
import com.ss.ugc.android.editor.main.EditorHelper
import com.ss.ugc.android.editor.main.init.CKEditorInitializer
import com.dalrivio.verecorder.record.demo.DefaultCameraValue
import com.dalrivio.verecorder.record.demo.fragment.PreviewBottomFragment
import com.dalrivio.verecorder.record.utils.ZALLETECCameraValue
import com.volcengine.ckbase.CKAppConfig
import com.volcengine.ckbase.CKGlobalConstant
import com.volcengine.ckbase.resource.ResInitHelper
import com.volcengine.ckbase.service.ITalneNorService
import com.volcengine.ckbase.singleton.AppSingleton
import com.volcengine.ckbase.ve.VEInit
import com.volcengine.ckone.home.business.util.CKBuildConfigUtil
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule
import java.io.ByteArrayOutputStream

class HuoShanModule : UniModule() {
    /**
     * Set only at the end of init and never reset in this class, so a second init simply repeats
     * the setup.
     */
    var isInit = false;
    var TAG = "ZalleTec"
    /**
     * Holds the callback waiting for an activity result. Each of start, startSame and openDraft
     * overwrites it, so only the most recent caller receives the answer built in onActivityResult.
     */
    private var mycallback: UniJSCallback?=null
    companion object{
        var REQUEST_CODE = 1000
    }

    /**
     * Built on first use from the page's context, which must be an Activity or the cast throws
     * ClassCastException. After that it is reused by start and startSame.
     */
    private val ckHomeDelegate: CKHomeDelegate by lazy {
        CKHomeDelegate(mUniSDKInstance.context as Activity)
    }

    /**
     * The page's context must be a FragmentActivity. The draft manager is fetched once and then
     * shared by loadDraftList and deteteDraft.
     */
    private val draftManager: IDraftHelper by lazy {
        ContextProvider.get(mUniSDKInstance.context as FragmentActivity).draftManager
    }

    /**
     * Replaced by a fresh list on each loadDraftList call and read only there, after it has been
     * assigned.
     */
    private lateinit var draftList: ArrayList<DraftItem>

    private val tipsDialog: CKOneTipsDialog by lazy {
        CKOneTipsDialog(mUniSDKInstance.context.applicationContext)
    }

    /**
     * Runs on the UI thread. It writes static config, binds the application context, copies
     * resources to local storage, and then initialises the video engine, the editor and the
     * optional service, in that order.
     */
    @UniJSMethod(uiThread = true)
    fun init(options: JSONObject?, callback: UniJSCallback)
    {
        CKAppConfig.isOverSea = false
        CKAppConfig.setProductType("Standard")

        CKGlobalConstant.setAppName("CKOne")
        CKGlobalConstant.setVeLicensePath(CKBuildConfigUtil.getBuildConfigVeLicensePath())
        CKGlobalConstant.setVeAppKey("YOUR_VE_APP_KEY")
        CKGlobalConstant.setVeToken("YOUR_VE_TOKEN")
        CKGlobalConstant.setVolcAccessKey("")
        CKGlobalConstant.setVolcSecretKey("")
        CKGlobalConstant.setSubtitleAppId(CKBuildConfigUtil.subtitleAppId())
        CKGlobalConstant.setSubtitleToken(CKBuildConfigUtil.subtitleToken())
        // AppSingleton keeps the application context, and the service step below casts
        // AppSingleton.getInstance() back to Application.
        AppSingleton.bindInstance(mUniSDKInstance.context.applicationContext)

        Log.d("-----=----=-----","mUniSDKInstance.context.applicationContext->"+mUniSDKInstance.context.applicationContext)
        Log.d("-----=----=-----","Process.myPid()->"+Process.myPid())

        ResInitHelper.copyResourceToLocal(null)

        VEInit.init(mUniSDKInstance.context.applicationContext)
        CKEditorInitializer.init(
            mUniSDKInstance.context.applicationContext
        )
        // If no ITalneNorService is registered, the safe call skips this step and init still
        // reports success.
        ServiceManager.getService(ITalneNorService::class.java)?.initTalneNor(
            AppSingleton.getInstance() as Application
        )
        // Success is sent before isInit is set. If any step above throws, neither happens, and the
        // guarded methods keep answering 401.
        callback.invoke(JSONObject().apply {
            this["code"] = 200
            this["msg"] = "init success"
        })
        isInit = true
    }

    @UniJSMethod(uiThread = true)
    fun start(options: JSONObject?,callback: UniJSCallback)
    {
        // Each guarded method answers code 401 with a fixed message and returns before it touches
        // the SDK, as long as init has not finished.
        if(!isInit){
            callback.invoke(JSONObject().apply {
                this["code"] = 401
                this["msg"] = "请先初始化"
            })
            return
        }
        // musicJson is overwritten only when it is given, so an earlier value stays. musicPath and
        // musicTitle are cleared to empty when absent, so music appended by an earlier start does
        // not carry over.
        if (options != null && options.containsKey("musicJson")) {
            val value = options.getString("musicJson")
            ResourceHelper.MUSIC_JSON_FILE_PATH = value
        }
        if (options != null && options.containsKey("musicPath")) {
            val value = options.getString("musicPath")
            ResourceHelper.Default_APPEND_MUSIC_FILE_PATH = value
        }else{
            ResourceHelper.Default_APPEND_MUSIC_FILE_PATH = ""
        }
        if (options != null && options.containsKey("musicTitle")) {
            val value = options.getString("musicTitle")
            ResourceHelper.Default_APPEND_MUSIC_FILE_TITLE = value
        }else{
            ResourceHelper.Default_APPEND_MUSIC_FILE_TITLE = ""
        }


        // Each beauty, reshape and body key found in options overwrites the matching static in
        // ZALLETECCameraValue, read with fastjson's getFloat. Keys that are missing keep whatever
        // an earlier start or the class default left there.
        if (options != null && options.containsKey("TYPE_BEAUTY_FACE_SMOOTH")) {
            val value = options.getFloat("TYPE_BEAUTY_FACE_SMOOTH")
            ZALLETECCameraValue.TYPE_BEAUTY_FACE_SMOOTH = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_FACE_WHITEN")) {
            val value = options.getFloat("TYPE_BEAUTY_FACE_WHITEN")
            ZALLETECCameraValue.TYPE_BEAUTY_FACE_WHITEN = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_FACE_SHARPEN")) {
            val value = options.getFloat("TYPE_BEAUTY_FACE_SHARPEN")
            ZALLETECCameraValue.TYPE_BEAUTY_FACE_SHARPEN = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_RESHAPE_BRIGHTEN_EYE")) {
            val value = options.getFloat("TYPE_BEAUTY_RESHAPE_BRIGHTEN_EYE")
            ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_BRIGHTEN_EYE = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_RESHAPE_REMOVE_POUCH")) {
            val value = options.getFloat("TYPE_BEAUTY_RESHAPE_REMOVE_POUCH")
            ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_REMOVE_POUCH = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_RESHAPE_WHITEN_TEETH")) {
            val value = options.getFloat("TYPE_BEAUTY_RESHAPE_WHITEN_TEETH")
            ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_WHITEN_TEETH = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_RESHAPE_FACE_OVERALL")) {
            val value = options.getFloat("TYPE_BEAUTY_RESHAPE_FACE_OVERALL")
            ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_FACE_OVERALL = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_RESHAPE_EYE")) {
            val value = options.getFloat("TYPE_BEAUTY_RESHAPE_EYE")
            ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_EYE = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_RESHAPE_NOSE_LEAN")) {
            val value = options.getFloat("TYPE_BEAUTY_RESHAPE_NOSE_LEAN")
            ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_NOSE_LEAN = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_RESHAPE_CHIN")) {
            val value = options.getFloat("TYPE_BEAUTY_RESHAPE_CHIN")
            ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_CHIN = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_RESHAPE_MOUTH_ZOOM")) {
            val value = options.getFloat("TYPE_BEAUTY_RESHAPE_MOUTH_ZOOM")
            ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_MOUTH_ZOOM = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_THIN")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_THIN")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_THIN = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_LONG_LEG")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_LONG_LEG")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_LONG_LEG = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_SLIM_LEG")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_SLIM_LEG")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_SLIM_LEG = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_SHRINK_HEAD")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_SHRINK_HEAD")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_SHRINK_HEAD = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_SLIM_WAIST")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_SLIM_WAIST")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_SLIM_WAIST = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_ENLARGE_BREAST")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_ENLARGE_BREAST")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_ENLARGE_BREAST = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_ENHANCE_HIP")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_ENHANCE_HIP")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_ENHANCE_HIP = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_ENHANCE_NECK")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_ENHANCE_NECK")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_ENHANCE_NECK = value
        }
        if (options != null && options.containsKey("TYPE_BEAUTY_BODY_SLIM_ARM")) {
            val value = options.getFloat("TYPE_BEAUTY_BODY_SLIM_ARM")
            ZALLETECCameraValue.TYPE_BEAUTY_BODY_SLIM_ARM = value
        }



        // Makeup keys follow the same rule: a key that is present overwrites the static, and a
        // missing key leaves it unchanged.
        if (options != null && options.containsKey("TYPE_MAKEUP_LIP")) {
            val value = options.getFloat("TYPE_MAKEUP_LIP")
            ZALLETECCameraValue.TYPE_MAKEUP_LIP = value
        }
        if (options != null && options.containsKey("TYPE_MAKEUP_HAIR")) {
            val value = options.getFloat("TYPE_MAKEUP_HAIR")
            ZALLETECCameraValue.TYPE_MAKEUP_HAIR = value
        }
        if (options != null && options.containsKey("TYPE_MAKEUP_BLUSHER")) {
            val value = options.getFloat("TYPE_MAKEUP_BLUSHER")
            ZALLETECCameraValue.TYPE_MAKEUP_BLUSHER = value
        }
        if (options != null && options.containsKey("TYPE_MAKEUP_FACIAL")) {
            val value = options.getFloat("TYPE_MAKEUP_FACIAL")
            ZALLETECCameraValue.TYPE_MAKEUP_FACIAL = value
        }
        if (options != null && options.containsKey("TYPE_MAKEUP_EYEBROW")) {
            val value = options.getFloat("TYPE_MAKEUP_EYEBROW")
            ZALLETECCameraValue.TYPE_MAKEUP_EYEBROW = value
        }
        if (options != null && options.containsKey("TYPE_MAKEUP_EYESHADOW")) {
            val value = options.getFloat("TYPE_MAKEUP_EYESHADOW")
            ZALLETECCameraValue.TYPE_MAKEUP_EYESHADOW = value
        }
        if (options != null && options.containsKey("TYPE_MAKEUP_PUPIL")) {
            val value = options.getFloat("TYPE_MAKEUP_PUPIL")
            ZALLETECCameraValue.TYPE_MAKEUP_PUPIL = value
        }

        // maxDuration arrives in seconds and is stored in milliseconds, so 30 becomes 30000.
        // Without it the limit resets to 15000. getIntValue truncates a fractional number, so 12.5
        // becomes 12000.
        if (options != null && options.containsKey("maxDuration")) {
            val value = options.getIntValue("maxDuration")
            PreviewBottomFragment.maxDuration = value * 1000
        }else{
            PreviewBottomFragment.maxDuration = 15000
        }
        // A stickerId sets isAutoSticker and clears stickerName. Without one, all three sticker
        // fields keep their earlier values, including a true isAutoSticker.
        if (options != null && options.containsKey("stickerId")) {
            val value = options.getString("stickerId")
            DefaultCameraValue.stickerId = value
            DefaultCameraValue.stickerName = ""
            DefaultCameraValue.isAutoSticker = true;
        }

        // start sends nothing on success. The callback is stored so that onActivityResult can
        // answer it later.
        mycallback = callback
        ckHomeDelegate.startRecord()
    }

    @UniJSMethod(uiThread = true)
    fun startSame(callback: UniJSCallback)
    {
        // The callback is stored for onActivityResult, and nothing is sent here.
        mycallback = callback
        ckHomeDelegate.startSame()
    }

    @UniJSMethod(uiThread = true)
    fun loadDraftList(callback: UniJSCallback){
        if(!isInit){
            callback.invoke(JSONObject().apply {
                this["code"] = 401
                this["msg"] = "请先初始化"
            })
            return
        }
        // The draft store is initialised on every call before it is read. Each DraftItem is
        // converted with fastjson's toJSON, so the page receives its bean properties. An empty
        // store gives size 0 and an empty data array.
        draftManager.onInitDraft()
        draftList = draftManager.onGetDrafts()
        val jsonArray = JSONArray()
        for (draftItem in draftList){
            jsonArray.add(JSONObject.toJSON(draftItem))
        }
        callback.invoke(JSONObject().apply {
            this["code"] = 200
            this["size"] = draftList.size
            this["data"] = jsonArray
            this["msg"] = "获取草稿成功"
        })
    }


    /**
     * Runs off the UI thread because the bitmap is loaded synchronously. It always answers code
     * 200; whether the loader throws or returns null, base64 is an empty string. The page must
     * therefore test the string, not the code. A null callback means no answer at all.
     */
    @UniJSMethod(uiThread = false)
    fun getDraftItemCover(path: String?,width: Int,height: Int,callback: UniJSCallback?){
        // The image is scaled to the requested width and height with center crop, so the overflow
        // on one axis is trimmed rather than letterboxed.
        val option = ImageOption.Builder().width(width).height(height).scaleType(ImageView.ScaleType.CENTER_CROP).build()
        var bitmap:Bitmap? = null;
        try {
            bitmap =
                ImageLoader.loadBitmapSync(mUniSDKInstance.context, path, option)
        } catch (e: Throwable) {
            // a failed load leaves bitmap null and yields an empty base64
        }
        callback?.invoke(JSONObject().apply {
            this["base64"] = if(bitmap==null) "" else convertBitmap2String(bitmap)
            this["code"] = 200
        })
    }


    /**
     * PNG is lossless, so Android ignores the quality value of 100. NO_WRAP keeps the base64
     * output on a single line without newline characters.
     */
    fun convertBitmap2String(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val result = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
        return result
    }

    @UniJSMethod(uiThread = true)
    fun openDraft(options: JSONObject?,callback: UniJSCallback){
        if(!isInit){
            callback.invoke(JSONObject().apply {
                this["code"] = 401
                this["msg"] = "请先初始化"
            })
            return
        }
        // A null options object and a missing uuid key both end in the else branch, which answers
        // code 201.
        val uuid:String =  if (options != null && options.containsKey("uuid")) {
            options.getString("uuid")
        }else ""

        val jsObj = JSONObject()
        if(uuid.isNotEmpty()){
            EditorHelper.onEditorWithDraftID(
                mUniSDKInstance.context as Activity,
                uuid
            )
            jsObj.apply {
                this["code"] = 200
                this["msg"] = "启动草稿成功"
            }
            // The success answer keeps the callback alive because the same callback is then stored
            // in mycallback. It receives a second answer from onActivityResult when the editor
            // returns.
            callback.invokeAndKeepAlive(jsObj)
            mycallback = callback
        }else{
            jsObj.apply {
                this["code"] = 201
                this["msg"] = "请传入uuid"
            }
            callback.invoke(jsObj)
        }
    }

    @UniJSMethod(uiThread = true)
    fun deteteDraft(options: JSONObject?,callback: UniJSCallback){
        if(!isInit){
            callback.invoke(JSONObject().apply {
                this["code"] = 401
                this["msg"] = "请先初始化"
            })
            return
        }
        val uuid:String =  if (options != null && options.containsKey("uuid")) {
            options.getString("uuid")
        }else ""
        val jsObj = JSONObject()
        if(uuid.isNotEmpty()){
            draftManager.onDeleteDraft(uuid)
            jsObj.apply {
                this["code"] = 200
                this["msg"] = "删除草稿成功"
            }
        }else{
            jsObj.apply {
                this["code"] = 201
                this["msg"] = "请传入uuid"
            }
        }
        callback.invoke(jsObj)
    }


    @UniJSMethod(uiThread = true)
    fun uploadMp4(options: JSONObject,callback: UniJSCallback)
    {
        val filePath =  options.getString("filePath")
        val ak = options.getString("ak")
        val sk = options.getString("sk")
        val tk = options.getString("tk")
        val spaceName = options.getString("spaceName")
        val fileName = options.getString("fileName")
        val debug = options.getBooleanValue("debug")
        // bigFile and metaAsync default to 1 when absent. debug defaults to false, because
        // fastjson's getBooleanValue returns false for a missing key.
        val bigFile = if(options.containsKey("bigFile")) options.getIntValue("bigFile") else 1;
        val metaAsync = if(options.containsKey("metaAsync")) options.getIntValue("metaAsync") else 1;

        try {
            val bdVideoUploader = BDVideoUploader();
            bdVideoUploader.setPathName(filePath)
            bdVideoUploader.setTopAccessKey(ak)
            bdVideoUploader.setTopSecretKey(sk)
            bdVideoUploader.setTopSessionToken(tk)
            bdVideoUploader.setSpaceName(spaceName)
            bdVideoUploader.setFileName(fileName)
            bdVideoUploader.setEnableBigFile(bigFile)
            bdVideoUploader.setEnableLogCallBack(debug)
            bdVideoUploader.setGetMetaMode(metaAsync); //设置视频信息异步获取
            // Upload events are streamed to the same kept-alive callback. Notify events use code
            // 201, network checks 203; a log event's own code replaces its 202.
            bdVideoUploader.setListener(object : BDVideoUploaderListener {

                // what and info pass through unchanged beside the overriding code.
                override fun onLog(what: Int, code: Int, info: String) {
                    val obj = JSONObject()
                    obj["code"] = 202
                    obj["what"] = what
                    obj["code"] = code
                    obj["info"] = info
                    callback.invokeAndKeepAlive(obj)
                }

                // Always returns 0 to the uploader after reporting, so the page only observes each
                // network check and cannot change its outcome.
                override fun videoUploadCheckNetState(errorCode: Int, tryCount: Int): Int {
                    val obj = JSONObject()
                    obj["code"] = 203
                    obj["errorCode"] = errorCode
                    obj["tryCount"] = tryCount
                    callback.invokeAndKeepAlive(obj)
                    return 0;
                }

                override fun getStringFromExtern(key: Int): String {
                    return "";
                }

                // Stage progress is not forwarded to the page.
                override fun onUploadVideoStage(stage: Int, progress: Long) {

                }

                override fun onNotify(what: Int, parameter: Long, bdVideoInfo: BDVideoInfo) {
                    val obj = JSONObject()
                    obj["code"] = 201
                    obj["what"] = what
                    obj["parameter"] = parameter
                    // bdVideoInfo is sent as a JSON string rather than a nested object, so the
                    // page has to parse it a second time.
                    obj["bdVideoInfo"] = JSONObject.toJSONString(bdVideoInfo)
                    callback.invokeAndKeepAlive(obj)
                }
            })
            bdVideoUploader.start()
        } catch (e: Exception) {
            e.printStackTrace()
            // Answered like the uploader's own failure notify (201, what 2), which the page knows.
            callback.invoke(JSONObject().apply {
                this["code"] = 201
                this["what"] = 2
                this["parameter"] = -1
                this["bdVideoInfo"] = JSONObject.toJSONString(mapOf("error" to (e.message ?: e.toString())))
            })
        }
    }

    /**
     * mycallback is answered only when data is non-null, the request code is 20001 or 30001, and
     * resultCode is RESULT_OK. Any other return, including an activity that finishes without data,
     * sends nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("sadsadasas","sadasd-->"+data)
        if(data==null) return;

        Log.d("sadsadasas","sadasd-->"+requestCode)
        if (requestCode == 20001 ||
            requestCode == 30001) {
            Log.d("sadsadasas","sadasd-->获取编辑页合成后的视频")
            // 获取合成后的视频
            if (resultCode == Activity.RESULT_OK) {
                Log.d("sadsadasas","sadasd-->RESULT_OK")
                // Missing extras become empty strings. An empty video path takes the else branch
                // and is answered with code 201 "cancel", even though resultCode was RESULT_OK.
                val extra = data.getStringExtra("extra_compile_video_path") ?: ""
                val cover = data.getStringExtra("COVER_PATH") ?: ""
                val draftId = data.getStringExtra("draftId") ?: ""
                val stickerId = data.getStringExtra("stickerId") ?: ""
                val stickerName = data.getStringExtra("stickerName") ?: ""
                Log.d("sadsadasas","sadasd-->"+extra)

                if(extra.isNotEmpty()){
                    val objec = JSONObject()
                    objec["code"] = 200
                    objec["msg"] = "success"
                    objec["data"] = extra
                    objec["cover"] = cover
                    objec["draftId"] = draftId
                    objec["stickerId"] = stickerId
                    objec["stickerName"] = stickerName
                    Log.d("sadsadasas","sadasd-->"+objec)
                    // invoke rather than invokeAndKeepAlive makes this the final answer to the
                    // callback that start, startSame or openDraft stored.
                    mycallback?.invoke(objec);
                }else{
                    val objec = JSONObject()
                    objec["code"] = 201
                    objec["msg"] = "cancel"
                    mycallback?.invoke(objec);
                }
            }
        }
    }

}
