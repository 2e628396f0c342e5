/*
 * Builds, in memory, a catalogue of face, reshape, body and makeup options as tab data. Each
 * option is a ComposerItem that pairs a drawable and a string resource with a ComposerNode. The
 * node holds a hex id and, depending on the entry, strings and a ZALLETECCameraValue type
 * constant. Constructing the class runs init, which puts one tab into items, filled from
 * createBeautyFace. createReshape, createBeautyBody and createMakeUp build their lists the same
 * way, and createMakeUp adds a second level in which a category item holds its own list of
 * variants. The builders share no state: each call allocates new lists and new items, and none of
 * them reads or writes a field.
 */
package com.dalrivio.verecorder.record.demo

import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.utils.ZALLETECCameraValue
import com.volcengine.ck.res.bean.ComposerItem
import com.volcengine.ck.res.bean.ComposerNode
import com.volcengine.ck.res.bean.ComposerTabItem

/**
 * Takes no constructor arguments and has no dependencies. All work happens during construction,
 * and the result is read afterwards through items.
 */
class ItemGetPresenter {
    /**
     * Public and mutable, so a caller can add, remove or reorder tabs after construction, and
     * every holder of this instance sees the change. Right after init it holds exactly one tab.
     */
    val items = mutableListOf<ComposerTabItem>()

    /**
     * Runs once per instance. Kotlin runs property initialisers and init blocks top to bottom in
     * declaration order, so this block depends on items being declared above it.
     */
    init {
        // The single tab pairs a literal title string, a string resource and the five entries
        // returned by createBeautyFace.
        items.add(ComposerTabItem("美颜", R.string.ck_tab_face_beautification, createBeautyFace()))
    }

    /**
     * Returns a new five-entry list on each call: a close entry first, then four effects. No entry
     * here passes isSelected = true, so every entry takes ComposerItem's default for that flag.
     */
    private fun createBeautyFace(): List<ComposerItem> {
        val list = mutableListOf<ComposerItem>()
        // Every close entry in this class is built from ComposerNode(-1) alone, with no strings or
        // type constant. Every other entry passes at least an id plus further arguments.
        list.add(ComposerItem(R.drawable.ic_beauty_close, R.string.ck_close, ComposerNode(-1)))
        // Effect entries pass four node arguments: a hex id, two strings and the
        // ZALLETECCameraValue constant for that effect. Smooth, whiten and sharpen share the same
        // first string and differ in id, key and constant.
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_smooth2,
                R.string.ck_beauty_face_smooth,
                ComposerNode(0x010100, "beauty_Android_lite", "smooth", ZALLETECCameraValue.TYPE_BEAUTY_FACE_SMOOTH)
            )
        )
        // Uses the same icon, string resource, id, strings and constant as the first effect in
        // createReshape. The two are separate objects, so editing this call leaves the
        // createReshape entry unchanged, and the reverse also holds.
        list.add(
            ComposerItem(
            R.drawable.ic_beauty_cheek_reshape,
            R.string.ck_beauty_reshape_face_overall,
            ComposerNode(0x020100, "reshape_lite", "Internal_Deform_Overall", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_FACE_OVERALL)
        ))
        // Whiten and the sharpen entry below follow the smooth pattern with ids 0x010200 and
        // 0x010300, so the three face ids run 0x010100, 0x010200, 0x010300 in list order.
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_whiten2,
                R.string.ck_beauty_face_whiten,
                ComposerNode(0x010200, "beauty_Android_lite", "whiten", ZALLETECCameraValue.TYPE_BEAUTY_FACE_WHITEN)
        ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_sharpen2,
                R.string.ck_beauty_face_sharpen,
                ComposerNode(0x010300, "beauty_Android_lite", "sharp", ZALLETECCameraValue.TYPE_BEAUTY_FACE_SHARPEN)
        ))
        // Returned typed as read-only List, although the object underneath is the MutableList
        // built above.
        return list
    }

    /**
     * Builds close plus eight reshaping entries, nine in all. Like every builder here, it
     * allocates new objects on each call.
     */
    private fun createReshape(): List<ComposerItem> {
        val list = mutableListOf<ComposerItem>()
        // Close is flagged isSelected = true here, as in createBeautyBody and createMakeUp, so in
        // these three lists the off entry is the one flagged at creation. It uses ic_none rather
        // than the ic_beauty_close drawable used by the face, body and makeup close entries.
        list.add(ComposerItem(R.drawable.ic_none, R.string.ck_close, ComposerNode(-1), isSelected = true))
        // The first five entries use the reshape_lite string and an Internal_Deform key. List
        // order is overall, eye, chin, nose, mouth, which is not the numeric order of their ids:
        // 0x020100, 0x020200, 0x020900, 0x020700, 0x020C00.
        list.add(
            ComposerItem(
            R.drawable.ic_beauty_cheek_reshape,
            R.string.ck_beauty_reshape_face_overall,
            ComposerNode(0x020100, "reshape_lite", "Internal_Deform_Overall", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_FACE_OVERALL)
        ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_eye_reshape,
                R.string.ck_beauty_reshape_eye,
                ComposerNode(0x020200, "reshape_lite", "Internal_Deform_Eye", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_EYE)
        ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_reshape_chin,
                R.string.ck_beauty_reshape_chin,
                ComposerNode(0x020900, "reshape_lite", "Internal_Deform_Chin", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_CHIN)
        ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_reshape_nose_lean,
                R.string.ck_beauty_reshape_nose_lean,
                ComposerNode(0x020700, "reshape_lite", "Internal_Deform_Nose", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_NOSE_LEAN)
            ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_reshape_mouth_zoom,
                R.string.ck_beauty_reshape_mouth_zoom,
                ComposerNode(0x020C00, "reshape_lite", "Internal_Deform_ZoomMouth", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_MOUTH_ZOOM)
            ))
        // The last three entries switch to the beauty_4Items string and BEF_BEAUTY_ keys. All
        // three reuse the ic_beauty_smooth drawable, so their string resources are the only
        // resource that differs between them.
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_smooth,
                R.string.ck_beauty_face_remove_pouch,
                ComposerNode(0x021200, "beauty_4Items", "BEF_BEAUTY_REMOVE_POUCH", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_REMOVE_POUCH)
            ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_smooth,
                R.string.ck_beauty_face_brighten_eye,
                ComposerNode(0x021100, "beauty_4Items", "BEF_BEAUTY_BRIGHTEN_EYE", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_BRIGHTEN_EYE)
            ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_smooth,
                R.string.ck_beauty_face_whiten_teeth,
                ComposerNode(0x021400, "beauty_4Items", "BEF_BEAUTY_WHITEN_TEETH", ZALLETECCameraValue.TYPE_BEAUTY_RESHAPE_WHITEN_TEETH)
            ))
        // Yields nine entries: index 0 is close, indices 1 to 5 are reshape_lite entries and
        // indices 6 to 8 are beauty_4Items entries.
        return list
    }

    /**
     * Builds close plus nine body entries, ten in all, with close flagged selected. Every body
     * node shares the body/allslim string and a BEF_BEAUTY_BODY_ key, and its constant comes from
     * the TYPE_BEAUTY_BODY_ group.
     */
    private fun createBeautyBody(): List<ComposerItem> {
        val list = mutableListOf<ComposerItem>()
        list.add(ComposerItem(R.drawable.ic_beauty_close, R.string.ck_close, ComposerNode(-1), isSelected = true))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_thin,
                R.string.ck_beauty_body_thin,
                ComposerNode(0x030100, "body/allslim", "BEF_BEAUTY_BODY_THIN", ZALLETECCameraValue.TYPE_BEAUTY_BODY_THIN)
            ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_long_leg,
                R.string.ck_beauty_body_long_leg,
                ComposerNode(0x030200, "body/allslim", "BEF_BEAUTY_BODY_LONG_LEG", ZALLETECCameraValue.TYPE_BEAUTY_BODY_LONG_LEG)
            ))
        // Ids do not follow list order. This third entry carries 0x030900, the highest body id,
        // while the other body entries run from 0x030100 to 0x030800 in list order.
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_shrink_head,
                R.string.ck_beauty_body_shrink_head,
                ComposerNode(0x030900, "body/allslim", "BEF_BEAUTY_BODY_SHRINK_HEAD", ZALLETECCameraValue.TYPE_BEAUTY_BODY_SHRINK_HEAD)
            ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_slim_leg,
                R.string.ck_beauty_body_leg_slim,
                ComposerNode(0x030300, "body/allslim", "BEF_BEAUTY_BODY_SLIM_LEG", ZALLETECCameraValue.TYPE_BEAUTY_BODY_SLIM_LEG)
            ))
        // Reuses the ic_beauty_body_thin drawable of the first body entry, so only the string
        // resource ck_beauty_body_waist_slim sets it apart among the resources.
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_thin,
                R.string.ck_beauty_body_waist_slim,
                ComposerNode(0x030400, "body/allslim", "BEF_BEAUTY_BODY_SLIM_WAIST", ZALLETECCameraValue.TYPE_BEAUTY_BODY_SLIM_WAIST)
        ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_enlarge_breast,
                R.string.ck_beauty_body_breast_enlarge,
                ComposerNode(0x030500, "body/allslim", "BEF_BEAUTY_BODY_ENLARGR_BREAST", ZALLETECCameraValue.TYPE_BEAUTY_BODY_ENLARGE_BREAST)
            ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_enhance_hip,
                R.string.ck_beauty_body_hip_enhance,
                ComposerNode(0x030600, "body/allslim", "BEF_BEAUTY_BODY_ENHANCE_HIP", ZALLETECCameraValue.TYPE_BEAUTY_BODY_ENHANCE_HIP)
        ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_enhance_neck,
                R.string.ck_beauty_body_neck_enhance,
                ComposerNode(0x030700, "body/allslim", "BEF_BEAUTY_BODY_ENHANCE_NECK", ZALLETECCameraValue.TYPE_BEAUTY_BODY_ENHANCE_NECK)
            ))
        list.add(
            ComposerItem(
                R.drawable.ic_beauty_body_slim_arm,
                R.string.ck_beauty_body_arm_slim,
                ComposerNode(0x030800, "body/allslim", "BEF_BEAUTY_BODY_SLIM_ARM", ZALLETECCameraValue.TYPE_BEAUTY_BODY_SLIM_ARM)
        ))
        // Index 0 is close and indices 1 to 9 are body effects, so a lookup by index stays stable
        // only while this insertion order is kept.
        return list
    }

    /**
     * Builds a two-level list: a selected close entry, then seven categories (blusher, lip,
     * facial, pupil, hair, eyeshadow, eyebrow). Each category passes a fourth ComposerItem
     * argument that holds its own list of variants.
     */
    private fun createMakeUp(): List<ComposerItem> {
        val list = mutableListOf<ComposerItem>()
        // This top-level close entry is flagged selected, while the close entry at the head of
        // each variant list is not.
        list.add(ComposerItem(R.drawable.ic_beauty_close, R.string.ck_close, ComposerNode(-1), isSelected = true))
        // Category nodes pass only the id and the named activeType. Each variant repeats its
        // category's id, here 0x040200, adds two strings and passes no activeType, so the type
        // constant sits on the parent and the strings sit on the children. Each variant list opens
        // with an unselected close entry and flags exactly one variant isSelected = true. For
        // blusher that is ck_blusher_richang at index 2 of eight entries.
        list.add(
            ComposerItem(
                R.drawable.ic_makeup_blusher,
                R.string.ck_makeup_blusher,
                ComposerNode(
                    0x040200,
                    activeType = ZALLETECCameraValue.TYPE_MAKEUP_BLUSHER
                ),
                listOf(
                    ComposerItem(R.drawable.ic_none, R.string.ck_close, ComposerNode(-1)),
                    ComposerItem(
                        R.drawable.ic_makeup_blusher,
                        R.string.ck_blusher_weixunfen,
                        ComposerNode(0x040200, "blush/weixun", "Internal_Makeup_Blusher")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_blusher,
                        R.string.ck_blusher_richang,
                        ComposerNode(0x040200, "blush/richang", "Internal_Makeup_Blusher"),
                        isSelected = true
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_blusher,
                        R.string.ck_blusher_mitao,
                        ComposerNode(0x040200, "blush/mitao", "Internal_Makeup_Blusher")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_blusher,
                        R.string.ck_blusher_tiancheng,
                        ComposerNode(0x040200, "blush/tiancheng", "Internal_Makeup_Blusher")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_blusher,
                        R.string.ck_blusher_qiaopi,
                        ComposerNode(0x040200, "blush/qiaopi", "Internal_Makeup_Blusher")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_blusher,
                        R.string.ck_blusher_xinji,
                        ComposerNode(0x040200, "blush/xinji", "Internal_Makeup_Blusher")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_blusher,
                        R.string.ck_blusher_shaishang,
                        ComposerNode(0x040200, "blush/shaishang", "Internal_Makeup_Blusher")
                    )
                )
            )
        )
        // Lip uses the same layout with id 0x040100: close plus ten shades, eleven entries in all,
        // each keyed Internal_Makeup_Lips. The preselected shade, ck_lip_xiyouse, sits at index 4.
        list.add(
            ComposerItem(
                R.drawable.ic_makeup_lip,
                R.string.ck_makeup_lip,
                ComposerNode(
                    0x040100,
                    activeType = ZALLETECCameraValue.TYPE_MAKEUP_LIP
                ),
                listOf(
                    ComposerItem(R.drawable.ic_none, R.string.ck_close, ComposerNode(-1)),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_fuguhong,
                        ComposerNode(0x040100, "lip/fuguhong", "Internal_Makeup_Lips")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_shaonvfen,
                        ComposerNode(0x040100, "lip/shaonvfen", "Internal_Makeup_Lips")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_yuanqiju,
                        ComposerNode(0x040100, "lip/yuanqiju", "Internal_Makeup_Lips")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_xiyouse,
                        ComposerNode(0x040100, "lip/xiyouse", "Internal_Makeup_Lips"),
                        isSelected = true
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_xiguahong,
                        ComposerNode(0x040100, "lip/xiguahong", "Internal_Makeup_Lips")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_sironghong,
                        ComposerNode(0x040100, "lip/sironghong", "Internal_Makeup_Lips")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_zangjuse,
                        ComposerNode(0x040100, "lip/zangjuse", "Internal_Makeup_Lips")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_meizise,
                        ComposerNode(0x040100, "lip/meizise", "Internal_Makeup_Lips")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_shanhuse,
                        ComposerNode(0x040100, "lip/shanhuse", "Internal_Makeup_Lips")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_lip,
                        R.string.ck_lip_doushafen,
                        ComposerNode(0x040100, "lip/doushafen", "Internal_Makeup_Lips")
                    )
                )
            )
        )
        // Facial has four variants keyed Internal_Makeup_Facial, whose path strings differ only in
        // the trailing number of facial/xiurong0N. The third variant, at index 3 after close, is
        // preselected.
        list.add(
            ComposerItem(
                R.drawable.ic_makeup_facial,
                R.string.ck_makeup_facial,
                ComposerNode(
                    0x040700,
                    activeType = ZALLETECCameraValue.TYPE_MAKEUP_FACIAL
                ),
                listOf(
                    ComposerItem(R.drawable.ic_none, R.string.ck_close, ComposerNode(-1)),
                    ComposerItem(
                        R.drawable.ic_makeup_facial,
                        R.string.ck_facial_1,
                        ComposerNode(0x040700, "facial/xiurong01", "Internal_Makeup_Facial")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_facial,
                        R.string.ck_facial_2,
                        ComposerNode(0x040700, "facial/xiurong02", "Internal_Makeup_Facial")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_facial,
                        R.string.ck_facial_3,
                        ComposerNode(0x040700, "facial/xiurong03", "Internal_Makeup_Facial"),
                        isSelected = true
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_facial,
                        R.string.ck_facial_4,
                        ComposerNode(0x040700, "facial/xiurong04", "Internal_Makeup_Facial")
                    )
                )
            )
        )
        // Pupil has close plus six variants under id 0x040300, all keyed Internal_Makeup_Pupil.
        // ck_pupil_kekezong, at index 2, is preselected.
        list.add(
            ComposerItem(
                R.drawable.ic_makeup_pupil,
                R.string.ck_makeup_pupil,
                ComposerNode(
                    0x040300,
                    activeType = ZALLETECCameraValue.TYPE_MAKEUP_PUPIL
                ),
                listOf(
                    ComposerItem(R.drawable.ic_none, R.string.ck_close, ComposerNode(-1)),
                    ComposerItem(
                        R.drawable.ic_makeup_pupil,
                        R.string.ck_pupil_hunxuezong,
                        ComposerNode(0x040300, "pupil/hunxuezong", "Internal_Makeup_Pupil")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_pupil,
                        R.string.ck_pupil_kekezong,
                        ComposerNode(0x040300, "pupil/kekezong", "Internal_Makeup_Pupil"),
                        isSelected = true
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_pupil,
                        R.string.ck_pupil_mitaofen,
                        ComposerNode(0x040300, "pupil/mitaofen", "Internal_Makeup_Pupil")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_pupil,
                        R.string.ck_pupil_shuiguanghei,
                        ComposerNode(0x040300, "pupil/shuiguanghei", "Internal_Makeup_Pupil")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_pupil,
                        R.string.ck_pupil_xingkonglan,
                        ComposerNode(0x040300, "pupil/xingkonglan", "Internal_Makeup_Pupil")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_pupil,
                        R.string.ck_pupil_chujianhui,
                        ComposerNode(0x040300, "pupil/chujianhui", "Internal_Makeup_Pupil")
                    )
                )
            )
        )
        // Hair has close plus three variants under id 0x040400. The first variant, at index 1, is
        // preselected, and each variant's string resource matches the last segment of its hair/
        // path.
        list.add(
            ComposerItem(
                R.drawable.ic_makeup_hair,
                R.string.ck_makeup_hair,
                ComposerNode(
                    0x040400,
                    activeType = ZALLETECCameraValue.TYPE_MAKEUP_HAIR
                ),
                listOf(
                    ComposerItem(R.drawable.ic_none, R.string.ck_close, ComposerNode(-1)),
                    ComposerItem(
                        R.drawable.ic_makeup_hair,
                        R.string.ck_hair_anlan,
                        ComposerNode(0x040400, "hair/anlan", ""),
                        isSelected = true
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_hair,
                        R.string.ck_hair_molv,
                        ComposerNode(0x040400, "hair/molv", "")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_hair,
                        R.string.ck_hair_shenzong,
                        ComposerNode(0x040400, "hair/shenzong", "")
                    )
                )
            )
        )
        // The eyeshadow category pairs the ck_makeup_eye resource with TYPE_MAKEUP_EYESHADOW. It
        // has close plus eight variants keyed Internal_Makeup_Eye, with ck_eye_qizhifen at index 4
        // preselected.
        list.add(
            ComposerItem(
                R.drawable.ic_makeup_eye,
                R.string.ck_makeup_eye,
                ComposerNode(
                    0x040500,
                    activeType = ZALLETECCameraValue.TYPE_MAKEUP_EYESHADOW
                ),
                listOf(
                    ComposerItem(R.drawable.ic_none, R.string.ck_close, ComposerNode(-1)),
                    ComposerItem(
                        R.drawable.ic_makeup_eye,
                        R.string.ck_eye_dadizong,
                        ComposerNode(0x040500, "eyeshadow/dadizong", "Internal_Makeup_Eye")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eye,
                        R.string.ck_eye_wanxiahong,
                        ComposerNode(0x040500, "eyeshadow/wanxiahong", "Internal_Makeup_Eye")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eye,
                        R.string.ck_eye_shaonvfen,
                        ComposerNode(0x040500, "eyeshadow/shaonvfen", "Internal_Makeup_Eye")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eye,
                        R.string.ck_eye_qizhifen,
                        ComposerNode(0x040500, "eyeshadow/qizhifen", "Internal_Makeup_Eye"),
                        isSelected = true
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eye,
                        R.string.ck_eye_meizihong,
                        ComposerNode(0x040500, "eyeshadow/meizihong", "Internal_Makeup_Eye")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eye,
                        R.string.ck_eye_jiaotangzong,
                        ComposerNode(0x040500, "eyeshadow/jiaotangzong", "Internal_Makeup_Eye")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eye,
                        R.string.ck_eye_yuanqiju,
                        ComposerNode(0x040500, "eyeshadow/yuanqiju", "Internal_Makeup_Eye")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eye,
                        R.string.ck_eye_naichase,
                        ComposerNode(0x040500, "eyeshadow/naichase", "Internal_Makeup_Eye")
                    )
                )
            )
        )
        // Eyebrow writes its ComposerNode on one line but passes the same id-plus-activeType pair
        // as the other categories. It has close plus four variants keyed Internal_Makeup_Brow, and
        // the eyebrow/BK02 variant at index 3 is preselected.
        list.add(
            ComposerItem(
                R.drawable.ic_makeup_eyebrow,
                R.string.ck_makeup_eyebrow,
                ComposerNode(0x040600, activeType = ZALLETECCameraValue.TYPE_MAKEUP_EYEBROW),
                listOf(
                    ComposerItem(R.drawable.ic_none, R.string.ck_close, ComposerNode(-1)),
                    ComposerItem(
                        R.drawable.ic_makeup_eyebrow,
                        R.string.ck_eyebrow_BRO1,
                        ComposerNode(0x040600, "eyebrow/BR01", "Internal_Makeup_Brow")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eyebrow,
                        R.string.ck_eyebrow_BKO1,
                        ComposerNode(0x040600, "eyebrow/BK01", "Internal_Makeup_Brow")
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eyebrow,
                        R.string.ck_eyebrow_BKO2,
                        ComposerNode(0x040600, "eyebrow/BK02", "Internal_Makeup_Brow"),
                        isSelected = true
                    ),
                    ComposerItem(
                        R.drawable.ic_makeup_eyebrow,
                        R.string.ck_eyebrow_BKO3,
                        ComposerNode(0x040600, "eyebrow/BK03", "Internal_Makeup_Brow")
                    )
                )
            )
        )

        // The returned list has eight top-level entries, close plus seven categories. The variants
        // are reachable only through each category's nested list.
        return list
    }
}
