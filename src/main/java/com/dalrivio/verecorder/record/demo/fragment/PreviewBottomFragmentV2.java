/*
 * Bottom control panel of a camera preview screen, driving a recorder for segmented video and
 * photo capture. inject must supply the camera capture, recorder and preview model before the view
 * is created, because init calls into the recorder and model without null checks. Shutter taps go
 * through clickCircleStart, which either starts a countdown or acts at once: a two-phase photo
 * capture, or takeVideo, which toggles between STOP and Recording. While recording, a polling
 * runnable and the recorder's timestamp callbacks both update the clock and stop at the limit.
 * Each stop adds a thumbnail and a progress mark per segment; goEditorActivity renames the
 * segments and opens the editor. State flows out through the shared view model and LiveDataBus
 * events.
 */
package com.dalrivio.verecorder.record.demo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.ttve.model.VEFrame;
import com.ss.android.dalrivio.VECameraCapture;
import com.ss.android.dalrivio.VECameraSettings;
import com.ss.android.dalrivio.VECommonCallback;
import com.ss.android.dalrivio.VEFrameAvailableListener;
import com.ss.android.dalrivio.VEGetFrameSettings;
import com.ss.android.dalrivio.VEImageUtils;
import com.ss.android.dalrivio.VEInfo;
import com.ss.android.dalrivio.VEListener;
import com.ss.android.dalrivio.VERecorder;
import com.ss.android.dalrivio.VESize;
import com.ss.android.dalrivio.VEUtils;
import com.ss.android.dalrivio.model.VEPrePlayParams;
import com.dalrivio.verecorder.R;
import com.dalrivio.verecorder.record.LiveDataBus;
import com.dalrivio.verecorder.record.PreviewFragmentV2;
import com.dalrivio.verecorder.record.demo.DefaultCameraValue;
import com.dalrivio.verecorder.record.demo.PreviewViewModel;
import com.dalrivio.verecorder.record.demo.PreviewViewModelKt;
import com.dalrivio.verecorder.record.demo.adapter.VideoAdapter;
import com.dalrivio.verecorder.record.demo.struct.RecordMode;
import com.dalrivio.verecorder.record.demo.view.CircularProgressView;
import com.dalrivio.verecorder.record.demo.view.CountDownDialog;
import com.dalrivio.verecorder.record.demo.view.CustomLinearLayout;
import com.dalrivio.verecorder.record.event.CKRecordEvent;
import com.dalrivio.verecorder.record.preview.model.CountDown;
import com.dalrivio.verecorder.record.preview.model.PreviewConfig;
import com.dalrivio.verecorder.record.preview.viewmodel.PreviewModel;
import com.dalrivio.verecorder.record.utils.CommonUtils;
import com.dalrivio.verecorder.record.utils.FileUtil;
import com.dalrivio.verecorder.record.utils.ToastUtils;
import com.volcengine.ck.logkit.LogKit;
import com.volcengine.ckbase.singleton.AppSingleton;
import com.volcengine.ckbase.utils.AppUtils;
import com.volcengine.ckbase.utils.FileUtils;
import com.volcengine.ckbase.utils.SizeUtil;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PreviewBottomFragmentV2
        extends Fragment
        implements CountDownDialog.Callback {
    private static final String TAG = "PreviewBottom";

    /** timeRunnable's period in ms (with 0 it re-posted itself at once, keeping the main thread busy). */
    public static final int TIME_DELAY = 50;
    /**
     * Values posted to the bottom feature event when the filter, beauty (effect) or sticker rows
     * are tapped.
     */
    public static final String TAG_FILTER = "filter";
    public static final String TAG_EFFECT = "effect";
    public static final String TAG_STICKER = "sticker";
    /**
     * Circular shutter button. In video mode its selected state follows recording. In picture mode
     * it marks a captured photo awaiting back, save or a second tap. It also draws per-segment
     * marks and the progress against maxDuration.
     */
    private CircularProgressView btStart;

    /**
     * Where the last captured photo is written. Save copies it, back deletes it, and a second
     * shutter tap sends it to the editor.
     */
    private String tempPicPath;
    private String savePicPath;
    private RecyclerView segmentRecyclerView;
    private ImageButton goEditorButton;
    /**
     * One thumbnail per recorded segment, in recording order, shared with the adapter. When it is
     * empty after a delete, the recording session is left.
     */
    private List<Bitmap> mVideoItemList;
    private LinearLayout llLeft;
    private LinearLayout llBottom1;
    private VECameraCapture capture;
    private VERecorder recorder;
    private LinearLayout llBeauty;
    private RelativeLayout bottomLayout;
    private CustomLinearLayout customLayout;
    /**
     * Last total length reported while recording. takeVideo refuses to start a new segment while
     * the recorder's total length is at or above maxDuration in a limited mode.
     */
    private long recordTime = 0;
    private TextView cameraTimeLimitView;

    /**
     * Set once an editor launch begins and never cleared in this class, so any later call to
     * goEditorActivity returns at once.
     */
    private boolean isGoingToEditorActivity = false;
    /**
     * Set from the refactored recorder's stop until its callback; an editor launch asked for
     * meanwhile (editorAfterStop) waits for that callback, so no segment is renamed unfinished.
     */
    private boolean recordStopPending = false;
    /**
     * Copied from recordStopPending by goEditorActivity; the refactored recorder's stop callback
     * reads it to finish the postponed editor launch.
     */
    private boolean editorAfterStop = false;
    /**
     * Stops a second player launch; onResume clears it after returning from the player.
     */
    private boolean isGoingToPlayerActivity = false;
    private CountDownDialog countDownDialog;
    /**
     * Created only on the first inject, so repeated injects never register a second countdown
     * observer.
     */
    private Observer<CountDown> countDownObserver;
    /**
     * Main-looper handler for both timer runnables and for UI work posted from recorder callbacks.
     * Because all of them share it, takeVideo can cancel them with removeCallbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoAdapter adapter;
    private TextView tvEditor;
    /**
     * Set after the photo has been sent to the editor once. From then on, a tap with the button
     * selected captures a new photo instead of sending again.
     */
    private boolean isToEditor = false;
    private PreviewModel mPreviewModel;
    private TextView tvPicBack;
    private TextView tvPicSave;
    private CameraStatus mCurrentStatus = CameraStatus.STOP;
    private PreviewViewModel previewViewModel;
    /**
     * Duration mode: TIME_free disables every limit check; TIME_CUSTOM_LIMIT is set only by
     * updateTalneNorConstraints and also gates the editor button and the limit text.
     */
    private CustomLinearLayout.TimeStatus mCurrentTime = CustomLinearLayout.TimeStatus.TIME_15;
    /**
     * Limit in milliseconds, the host's (PreviewBottomFragment.maxDuration): recording starts limited
     * to it. It is only read in a limited status, and every path that chooses one also sets this field.
     */
    private int maxDuration = PreviewBottomFragment.maxDuration;
    /**
     * Speed given to startRecord for the next segment. It is taken from the duration bar even in
     * duet, where only the duration is locked.
     */
    private float currentSpeed = 1.f;

    /**
     * Arguments stay empty; the collaborators arrive through inject instead.
     */
    public static PreviewBottomFragmentV2 newInstance() {
        Bundle args = new Bundle();
        PreviewBottomFragmentV2 fragment = new PreviewBottomFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recorder_fragment_bottom_v2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets segment taps open the player again after coming back from it.
        isGoingToPlayerActivity = false;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initObserver();
        init(view);
    }

    /**
     * The view model is obtained for the host activity. Mode changes swap the shutter background
     * and show or hide the duration bar through refreshFeature.
     */
    private void initObserver() {
        previewViewModel = PreviewViewModelKt.getPreviewViewModel(requireActivity());
        previewViewModel.getRecordMode().observe(getViewLifecycleOwner(), new Observer<RecordMode>() {
            @Override
            public void onChanged(RecordMode mode) {
                refreshFeature(mode);
            }
        });
    }

    /**
     * Polling loop started by takeVideo. It reposts itself every TIME_DELAY ms while unlimited or
     * below the limit. On reaching the limit it does not repost and calls takeVideo, which stops
     * the segment. Example: with maxDuration 15000, the first poll that reads 15000 or more ends
     * the loop.
     */
    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            long totalDuration = recorder.getEndFrameTime();
            LogKit.INSTANCE.d("DALRIVIO_DEMO----" , "run--------" + totalDuration);
            String playDurationString = FileUtil.stringForTime((int) totalDuration);
            previewViewModel.getShowTimeEvent().setValue( playDurationString);
            if (mCurrentTime!=CustomLinearLayout.TimeStatus.TIME_free){
                btStart.setMaxDuration(maxDuration);
                btStart.setProgress((int) totalDuration);
                if (totalDuration >= maxDuration){//到达最大时长
                    LogKit.INSTANCE.d("DALRIVIO_DEMO----" , "run record duration--------" + totalDuration);
                    // From Recording this stops the segment. In duet the editor follows; with the
                    // refactored recorder, goEditorActivity waits for the stop callback before
                    // renaming.
                    takeVideo();
                    if (previewViewModel.isDuet()){
                        //跳转编辑页
                        goEditorActivity();
                    }

                }else {
                    mHandler.postDelayed(this , TIME_DELAY);
                }
            }else{
                mHandler.postDelayed(this , TIME_DELAY);
            }
        }
    };


    /**
     * Posted from the recorder's info callback so updateRecordTime runs on the main looper,
     * whatever thread the callback comes on.
     */
    private final Runnable updateRecordTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateRecordTime();
        }
    };

    /**
     * Wires the views and listeners. It reads recorder and mPreviewModel directly, so inject has
     * to have run before onViewCreated.
     */
    protected void init(View view) {
        RelativeLayout rlBottomMenuContainer = view.findViewById(R.id.rl_bottom_menu_container);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.GONE);
        goEditorButton = view.findViewById(R.id.ib_go_editor);
        goEditorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEditorActivity();
            }
        });
        llBottom1 = view.findViewById(R.id.ll_bottom1);
        btStart = view.findViewById(R.id.progress);
        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that CommonUtils judges to come within 700 ms of the previous one is
                // dropped.
                if (CommonUtils.isFastClick(700)) {
                    return;
                }
                clickCircleStart();
            }
        });
        tvEditor = view.findViewById(R.id.tv_editor);
        tvPicBack = view.findViewById(R.id.tv_pic_back);
        // Back and save are synchronized on the fragment, so the two handlers never interleave on
        // the temp photo.
        tvPicBack.setOnClickListener((v) -> onBackClickSync());
        tvPicSave = view.findViewById(R.id.tv_pic_save);
        tvPicSave.setOnClickListener((v) -> onSaveClickSync());
        tvPicBack.setVisibility(View.GONE);
        tvPicSave.setVisibility(View.GONE);
        tvEditor.setVisibility(View.GONE);
        LinearLayout llSticker = view.findViewById(R.id.ll_sticker);
        llSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewViewModel.getBottomFeatureEvent().setValue(TAG_STICKER);
            }
        });
        LinearLayout llFilter = view.findViewById(R.id.ll_filter);
        llFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewViewModel.getBottomFeatureEvent().setValue(TAG_FILTER);
            }
        });
        llLeft = view.findViewById(R.id.ll_left);

        llBeauty = view.findViewById(R.id.ll_beauty);
        llBeauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewViewModel.getBottomFeatureEvent().setValue(TAG_EFFECT);
            }
        });

        cameraTimeLimitView = view.findViewById(R.id.tv_camera_time_limit);

        customLayout = view.findViewById(R.id.customLayout);
        customLayout.setVisibility(View.INVISIBLE);
        // Duration arrives in seconds and is stored in milliseconds, e.g. 15 becomes 15000. In
        // duet the limit stays the duet video's length.
        customLayout.setonClick(new CustomLinearLayout.OnCustomClickItem() {
            @Override
            public void onClick(int duration, float speed, CustomLinearLayout.TimeStatus status, CustomLinearLayout.SpeedStatus speedStatus) {
                currentSpeed = speed;
                // 合唱时不能修改时长
                if (!previewViewModel.isDuet()){
                    mCurrentTime = status;
                    maxDuration = duration * 1000;
                }

            }
        });

        //初始化recyclerView
        segmentRecyclerView = view.findViewById(R.id.bottom_recycler);
        //创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppSingleton.instance);
        //水平方向
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Horizontal strip of segment thumbnails built from mVideoItemList.
        segmentRecyclerView.setLayoutManager(layoutManager);

        mVideoItemList = new ArrayList<>();

        //创建适配器
        adapter = new VideoAdapter(mVideoItemList);
        //设置适配器
        segmentRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onDeleteIconClick(View view, int position) {
                // Runs once pre-play is stopped, or at once when it is not configured. The UI work
                // is posted to the activity's thread and is dropped if the fragment is detached.
                // The recorder always drops its last fragment, while the progress button removes
                // the mark at the tapped position.
                checkPrePlay(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recorder.deleteLastFrag();
                                btStart.removeSegment(position);
                                mPreviewModel.setVideoPartChange(true);

                                updateRecordTime();
                                updateNextEnable();
                                //关闭页面
                                if (mVideoItemList.size() == 0) {
                                    exitRecord();
                                }
                            }
                        });


                    }
                });
            }

            @Override
            public void onItemClick(View view, int position) {
                // Positions outside the recorder's current path array are only logged; valid ones
                // open that segment in an external player.
                int partSize = recorder.getRecordedVideoPaths().length;
                if (position >= 0 && position < partSize) {
                    String outputVideoPath = recorder.getRecordedVideoPaths()[position];
                    previewExportVideo(outputVideoPath);
                } else {
                    LogKit.INSTANCE.w(TAG, "onItemClick index out of bound p:" + position + "len:" + partSize);
                }
            }
        });

        // A bus "start" event acts like a shutter tap but skips the fast-click guard.
        LiveDataBus.getInstance().with("start", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                clickCircleStart();
            }
        });

        // Clears thumbnails and progress marks and leaves recording, but only when a thumbnail
        // exists. The Boolean value itself is not read.
        LiveDataBus.getInstance().with("EVENT_RECORD_CLEAN", Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isClean) {
                if (!mVideoItemList.isEmpty()) {
                    mVideoItemList.clear();
                    updateVideoParts();
                    btStart.cleanSegment();
                    exitRecord();
                }
            }
        });

        // Only clip-timestamp info refreshes the clock and limit check; every other info type is
        // ignored.
        recorder.setOnInfoListener(new VECommonCallback() {
            @Override
            public void onCallback(int errorType, int extra, float extraInfo, String msg) {
                switch (errorType) {
                    case VEInfo.TE_RECORD_INFO_RECORDING_CLIP_TIMESTAMP:
                        mHandler.post(updateRecordTimeRunnable);
                        break;
                    default:
                        break;
                }
            }
        });
        updateNextEnable();
        if (previewViewModel.isDuet()){
            // 获取合唱视频时长，设置初始时长为合唱视频时长 禁用时长修改
            maxDuration = (int) VEUtils.getVideoFileInfo(previewViewModel.getDuetConfig().getDuetVideoPath()).duration;
            LogKit.INSTANCE.d("DALRIVIO_DEMO----" , "maxDuration:"+maxDuration);
            customLayout.setDurationHide(true);
            mCurrentTime = CustomLinearLayout.TimeStatus.TIME_15;
        }

        // UI style 1 hides the filter and bottom rows, pushes sticker and beauty 63 dp from the
        // edges, and applies an optional bottom margin from the preview config.
        if (mPreviewModel.getUIStyle() == 1) {
            llFilter.setVisibility(View.GONE);
            llBottom1.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llSticker.getLayoutParams();
            layoutParams.leftMargin = SizeUtil.INSTANCE.dp2px(63F);

            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) llBeauty.getLayoutParams();
            layoutParams2.rightMargin = SizeUtil.INSTANCE.dp2px(63F);

            if (mPreviewModel.getPreviewConfig().getPreViewBottomConfig() != null) {
                ViewGroup.MarginLayoutParams bottomLayoutParams = (ViewGroup.MarginLayoutParams) rlBottomMenuContainer.getLayoutParams();
                bottomLayoutParams.bottomMargin = SizeUtil.INSTANCE.dp2px(mPreviewModel.getPreviewConfig().getPreViewBottomConfig().getBottomMenuBottomMargin());
            }
        }
    }

    /**
     * Copies the temp photo to the DCIM path from the model, asks the media scanner to index it,
     * and toasts the path. A missing temp file is only logged.
     */
    private synchronized void onSaveClickSync() {
        //copy pic to DCIM
        if (!isFileExists(tempPicPath)) {
            LogKit.INSTANCE.e(TAG, "picSave tempPicPath:" + tempPicPath + " do not exists", null);
            return;
        }
        savePicPath = mPreviewModel.getDCIMSavePath();
        FileUtils.INSTANCE.copyFile(tempPicPath, savePicPath);
        sendNotice(savePicPath);
        ToastUtils.show(getString(R.string.ck_save_success) + savePicPath);
    }

    /**
     * Undoes onShotSuccess: the panel comes back and flipping the selection returns the button to
     * unselected, so the next tap captures again. The preview restarts before the temp photo is
     * deleted.
     */
    private synchronized void onBackClickSync() {
        tvPicBack.setVisibility(View.GONE);
        tvPicSave.setVisibility(View.GONE);
        tvEditor.setVisibility(View.GONE);
        llBeauty.setVisibility(View.VISIBLE);
        llLeft.setVisibility(View.VISIBLE);
        previewViewModel.getShowFeatureEvent().setValue(false);
        btStart.setSelected(!btStart.isSelected());
        capture.startPreview();
        //delete cache pic
        FileUtils.INSTANCE.deleteFile(tempPicPath);
    }

    private boolean isFileExists(String path) {
        return com.ss.android.medialib.FileUtils.checkFileExists(path);
    }

    /**
     * From API 24 a content URI from the FileProvider is used, because file URIs can no longer be
     * shared with other apps there. The intent grants the viewer read access to that URI.
     */
    private void previewExportVideo(String videoPath) {
        if (isGoingToPlayerActivity) {
            return;
        }
        isGoingToPlayerActivity = true;
        Uri uri;
        File file = new File(videoPath);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(requireContext() , AppUtils.INSTANCE.getFileProviderAuthority() , file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent mediaPlayIntent = new Intent(Intent.ACTION_VIEW);
        mediaPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mediaPlayIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mediaPlayIntent.setDataAndType(uri, "video/*");
        startActivity(mediaPlayIntent);
    }

    /**
     * Keeps the collaborators used by every other method. The countdown observer is tied to the
     * fragment's own lifecycle, not the view's.
     */
    public void inject(VECameraCapture capture, VERecorder recorder, PreviewModel previewModel) {
        this.capture = capture;
        this.recorder = recorder;
        this.mPreviewModel = previewModel;
        if (countDownObserver == null) {
            countDownObserver = new Observer<CountDown>() {
                @Override
                public void onChanged(CountDown countDown) {
                    if (countDown != null) {
                        startDialogCountDown(countDown.delay);
                    }
                }
            };
            previewModel.countDown.observe(this, countDownObserver);
        }
    }

    //开始延时有可能是视频拍摄
    private void clickCircleStart() {
        if (previewViewModel.isPicMode()) {
            if (mPreviewModel.getCountDown().delay != 0
                    && !btStart.isSelected()) {
                mPreviewModel.delayRecord();
            } else {
                startTakePic();
            }
        } else if (previewViewModel.isVideoMode()) {
            if (mPreviewModel.getCountDown().delay != 0
                    && mCurrentStatus != CameraStatus.Recording) {
                mPreviewModel.delayRecord();
            } else {
                takeVideo();
            }
        }
    }


    /**
     * Opens the editor with all segments, a running one ended first, each renamed first with one
     * shared millisecond suffix, e.g. seg0 and seg1 become seg0_123 and seg1_123 when the clock
     * reads 123.
     */
    private void goEditorActivity() {
        if (isGoingToEditorActivity) {
            return;
        }
        // A running segment is stopped first. With the refactored recorder that stop is
        // asynchronous and sets recordStopPending.
        if (mCurrentStatus == CameraStatus.Recording) {
            takeVideo();
        }
        // While a stop is pending, the launch is remembered and returns. The stop callback calls
        // back here once recordStopPending is false.
        editorAfterStop = recordStopPending;
        if (editorAfterStop) {
            return;
        }
        isGoingToEditorActivity = true;
        ArrayList<String> editVideoList = new ArrayList<>();
        // A single timestamp is read so that all segments of one launch share the same suffix.
        long renameTime = System.currentTimeMillis();
        for (String videoPath : recorder.getRecordedVideoPaths()) {
            String newName = videoPath + "_" + renameTime;
            LogKit.INSTANCE.d("DALRIVIO_DEMO----" , "slot path newName:" + newName);
            editVideoList.add(newName);
            new File(videoPath).renameTo(new File(newName));
        }
        Intent intent = new Intent();
        intent.setPackage(requireActivity().getPackageName());
        intent.setAction("record_sdk_action_ve");
        intent.putExtra("extra_key_from_type", 2);
        intent.putExtra("extra_media_type", 3);
        intent.putStringArrayListExtra("extra_video_path", editVideoList);
        intent.putExtra("StickerId", DefaultCameraValue.INSTANCE.getStickerId());
        intent.putExtra("StickerName", DefaultCameraValue.INSTANCE.getStickerName());
        // Uses the same request code 20001 as the photo path.
        requireActivity().startActivityForResult(intent, 20001);
        // The event label is the resolution width or 720, plus "P", e.g. width 1080 gives "1080P".
        CKRecordEvent.goEditorEvent(1, (mPreviewModel.getResolution() != null ? mPreviewModel.getResolution().width : 720) + "P");
    }

    /**
     * Two-phase capture: the first tap shoots a photo, and the second tap, with the button
     * selected, sends the temp photo to the editor once.
     */
    private void startTakePic() {
        if (btStart.isSelected() && !isToEditor) {
            Intent intent = new Intent();
            intent.setPackage(requireActivity().getPackageName());
            intent.setAction("record_sdk_action_ve");
            intent.putExtra("extra_key_from_type", 2);
            intent.putExtra("extra_media_type", 1);
            ArrayList<String> picList = new ArrayList<>();
            picList.add(tempPicPath);
            intent.putStringArrayListExtra("extra_video_path", picList);
            requireActivity().startActivityForResult(intent, 20001);

            CKRecordEvent.goEditorEvent(0, (mPreviewModel.getResolution() != null ? mPreviewModel.getResolution().width : 720) + "P");
            isToEditor = true;
            return;
        }
        // Falls back to 720 by 1280 when the model has no resolution.
        int shotHeight = 1280;
        int shotWidth = 720;
        if (mPreviewModel.getResolution() != null) {
            shotWidth = mPreviewModel.getResolution().width;
            shotHeight = mPreviewModel.getResolution().height;
        }
        // The torch follows the flash toggle during capture; both capture paths switch it off
        // again once the frame arrives or fails.
        boolean isChecked = Boolean.TRUE.equals(previewViewModel.isFlashOn().getValue());
        capture.switchFlashMode(isChecked ? VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_TORCH : VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_OFF);
        tempPicPath = mPreviewModel.getTempSavePath(requireContext());

        // Style 1 takes a camera still rendered through the recorder's effects; the others grab
        // the rendered preview and then show the back and save controls.
        if (mPreviewModel.getUIStyle() == 1) {
            takePhoto(tempPicPath, shotWidth, shotHeight, 0, false);
        } else {
            shotScreen(tempPicPath, shotWidth, shotHeight);
        }
    }

    /**
     * Runs 300 ms later on the view's queue and does nothing if the view is gone. A null bitmap is
     * logged and leaves the flash and the UI unchanged.
     */
    private void shotScreen(final String imagePath, final int shotWidth, final int shotHeight) {
        View view = getView();
        if (view == null) {
            return;
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                recorder.shotScreen(
                        shotWidth,
                        shotHeight,
                        false,
                        true,
                        new VERecorder.IBitmapShotScreenCallback() {
                            @Override
                            public void onShotScreen(Bitmap bitmap, int retCode) {
                                if (bitmap == null) {
                                    LogKit.INSTANCE.w(TAG, "onShotScreen bitmap is null! ret:" + retCode);
                                    return;
                                }
                                // onShotSuccess touches views, so it is posted to the main looper,
                                // while the JPEG (quality 80) and the bus posts go through
                                // postValue.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onShotSuccess();
                                    }
                                });

                                capture.switchFlashMode(VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_OFF);

                                VEImageUtils.compressToJPEG(bitmap, 80, imagePath);

                                LiveDataBus.getInstance().with("fragment", Bitmap.class).postValue(bitmap);
                                LiveDataBus.getInstance().with("EVENT_SHOT_SUCCESS", String.class).postValue(imagePath);

                            }
                        },
                        false);
            }
        }, 300);
    }

    /**
     * startTakePic always passes realTime false and rotation 0. The true branch grabs an HD
     * preview frame; the false branch takes a camera still and renders it with effects in picture
     * mode. Both write a quality-100 JPEG and announce the path.
     */
    private void takePhoto(final String imagePath, final int realWidth, final int realHeight, final int rotation, boolean realTime) {
        if (realTime) {
            VEGetFrameSettings.IGetFrameCallback mIGetFrameCallback = new VEGetFrameSettings.IGetFrameCallback() {
                @Override
                public void onResult(int[] data, int w, int h) {
                    Log.d(TAG, "takePhoto onResult:");
                    Bitmap bitmap = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
                    VEImageUtils.compressToJPEG(bitmap, 100, imagePath);
                    LiveDataBus.getInstance().with("EVENT_SHOT_SUCCESS", String.class).postValue(tempPicPath);
                }
            };
            Log.d(TAG, "takePhoto start getPreviewFrame");
            VERecorder.VERecorderState veRecorderState = recorder.getPreviewFrame(
                    new VEGetFrameSettings.Builder()
                            .setGetFrameType(VEGetFrameSettings.VEGetFrameType.HD_GET_FRAME_MODE)
                            .setEffectType(VEGetFrameSettings.VEGetFrameEffectType.SOME_EFFECT)
                            .setFitMode(VEGetFrameSettings.VEGetFrameFitMode.CENTER_CROP)
                            .setTargetResolution(new VESize(realWidth, realHeight))
                            .setRotation(rotation)
                            .setGetFrameCallback(mIGetFrameCallback)
                            .build());
            Log.d(TAG, "takePhoto getPreviewFrame rect:" + veRecorderState);
        } else {
            capture.takePicture(new VECameraSettings.PictureCallback() {
                @Override
                public void onPictureTaken(VEFrame frame) {
                    capture.switchFlashMode(VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_OFF);
                    VEGetFrameSettings.IGetFrameCallback mIGetFrameCallback = new VEGetFrameSettings.IGetFrameCallback() {
                        @Override
                        public void onResult(int[] data, int w, int h) {
                            Bitmap bitmap = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
                            VEImageUtils.compressToJPEG(bitmap, 100, imagePath);
                            Log.d(TAG, "takePhoto takePicture imagePath = " + imagePath);
                            LiveDataBus.getInstance().with("EVENT_SHOT_SUCCESS", String.class).postValue(imagePath);
                        }
                    };
                    VEGetFrameSettings vegetFrameSettings = new VEGetFrameSettings.Builder()
                            .setGetFrameType(VEGetFrameSettings.VEGetFrameType.RENDER_PICTURE_MODE)
                            .setEffectType(VEGetFrameSettings.VEGetFrameEffectType.SOME_EFFECT)
                            .setFitMode(VEGetFrameSettings.VEGetFrameFitMode.CENTER_CROP)
                            .setTargetResolution(new VESize(realWidth, realHeight))
                            .setRotation(rotation)
                            .setGetFrameCallback(mIGetFrameCallback)
                            .build();
                    recorder.renderFrame(frame, vegetFrameSettings);
                }

                @Override
                public void onTakenFail(Exception e) {
                    capture.switchFlashMode(VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_OFF);
                    Log.i(TAG, "takePhoto takePicture onTakenFail: " + e);
                }
            });
        }
    }


    /**
     * Asks the media scanner to index the saved file so it shows up in gallery apps.
     */
    private void sendNotice(String path) {
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri localUri = Uri.fromFile(new File(path));
        localIntent.setData(localUri);
        requireActivity().sendBroadcast(localIntent);
    }


    /**
     * Countdown finished: runs the action that clickCircleStart postponed, by the current mode.
     */
    @Override
    public void onFinish() {
        if (previewViewModel.isPicMode()) {
            startTakePic();
        } else if (previewViewModel.isVideoMode()) {
            takeVideo();
        }
    }

    /**
     * Toggles recording. From STOP it refuses once a limited mode's length is reached, otherwise
     * starts a segment after pre-play stops. From Recording it cancels both timers, stops the
     * segment and records its thumbnail and mark.
     */
    public void takeVideo() {
        if (!previewViewModel.isVideoMode()) {
            ToastUtils.show(getString(R.string.ck_tips_please_click_video_btn));
            return;
        }
        boolean isChecked = Boolean.TRUE.equals(previewViewModel.isFlashOn().getValue());
        if (mCurrentStatus == CameraStatus.STOP) {
            //视频拍摄状态
            if (mCurrentTime != CustomLinearLayout.TimeStatus.TIME_free && recorder.getEndFrameTime() >= maxDuration) {
                //拍摄时间大于最大时长
                LogKit.INSTANCE.d("DALRIVIO_DEMO----" , "run record duration--------recordTime" + recordTime);
                ToastUtils.show(getString(R.string.ck_tips_reached_recording_time));
                return;
            }
            // Bus record states used here: 1 when a segment starts, 2 when it stops, 4 on
            // exitRecord.
            LiveDataBus.getInstance().with("EVENT_RECORD_STATE" , Integer.class).postValue(1);
            capture.switchFlashMode(isChecked ? VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_TORCH : VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_OFF);
            customLayout.showBottom();
            hideVideoFeature(true);
            btStart.setSelected(true);
            btStart.setBackgroundResource(R.drawable.bt_video_selector_restart);
            checkPrePlay(new Runnable() {
                @Override
                public void run() {
                    if (mPreviewModel.enableAudioRecorder()) {
                        recorder.enableAudioRecorder(true);
                    }
                    recorder.startRecord(currentSpeed);
                    // Status becomes Recording only inside the runnable, after startRecord, so a
                    // stopPrePlay that completes late delays the switch as well.
                    mCurrentStatus = CameraStatus.Recording;
                    updateNextEnable();
                    mHandler.postDelayed(timeRunnable, TIME_DELAY);
                }
            });


        } else if (mCurrentStatus == CameraStatus.Recording) {
            LiveDataBus.getInstance().with("EVENT_RECORD_STATE" , Integer.class).postValue(2);
            capture.switchFlashMode(isChecked ? VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_ON : VECameraSettings.CAMERA_FLASH_MODE.CAMERA_FLASH_OFF);
            //从录制状态进入非录制状态
            mHandler.removeCallbacks(updateRecordTimeRunnable);
            mHandler.removeCallbacks(timeRunnable);
            long totalDuration = recorder.getEndFrameTime();
            LogKit.INSTANCE.d("DALRIVIO_DEMO----" , "totalDuration:" + totalDuration);

            btStart.setSelected(false);
            if (mPreviewModel.enableAudioRecorder()) {
                recorder.enableAudioRecorder(false);
            }

            // With the refactored recorder the stop completes in a callback, so onRecordSuccess
            // runs there; otherwise stopRecord returns after the split and onRecordSuccess runs at
            // once.
            if (mPreviewModel.isRefactorRecorder()) {
                recordStopPending = true;
                recorder.stopRecord(new VEListener.VECallListener() {
                    @Override
                    public void onDone(int ret) {
                        recordStopPending = false;
                        onRecordSuccess();
                        if (editorAfterStop) {
                            goEditorActivity();
                        }
                    }
                });
            } else {
                recorder.stopRecord();                                    // stop record to split video as parts
                onRecordSuccess();
            }

            // Status returns to STOP immediately, even while an asynchronous stop is still
            // pending.
            mCurrentStatus = CameraStatus.STOP;
            hideVideoFeature(false);

            // These late checks only log; nothing follows them.
            if (recorder == null) {
                LogKit.INSTANCE.e("PreviewBottomFragment", "recorder == null", null);
                return;
            }

            final String[] fileSlice = recorder.getRecordedVideoPaths();
            if (fileSlice == null || fileSlice.length <= 0) {
                LogKit.INSTANCE.e("PreviewBottomFragment", "recorder.getRecordedVideoPaths() is empty", null);
                return;
            }

        }
    }

    /**
     * Decodes frame 0 of the newest segment into a thumbnail. If a limited mode's length is
     * reached, it resets recordTime and posts EVENT_RECORD_SUCCESS. A mark at the recorder's total
     * end time is added, e.g. segments of 4000 and 6000 ms give marks at 4000 and 10000.
     */
    private void onRecordSuccess() {
        final String[] fileSlice = recorder.getRecordedVideoPaths();
        if (fileSlice.length == 0) {
            LogKit.INSTANCE.e(TAG, "onRecordSuccess RecordedVideoPaths is empty!", null);
            return;
        }
        final String videoPath = fileSlice[fileSlice.length - 1];
        VEUtils.getVideoFrames2(videoPath , new int[]{0} , 0 , 0 , false , new VEFrameAvailableListener() {  // get first frame from last part as thumbnail
            @Override
            public boolean processFrame(ByteBuffer frame , int width , int height , int rotation) {
                Bitmap btm = Bitmap.createBitmap(width , height , Bitmap.Config.ARGB_8888);
                // The frame buffer is rewound to 0 so copyPixelsFromBuffer reads it from the
                // start.
                btm.copyPixelsFromBuffer(((Buffer) frame).position(0));
                mVideoItemList.add(btm);           //update ui
                updateVideoParts();
                return true;
            }
        });
        if (mCurrentTime != CustomLinearLayout.TimeStatus.TIME_free && recorder.getEndFrameTime() >= maxDuration) {
            recordTime = 0;
            LiveDataBus.getInstance().with("EVENT_RECORD_SUCCESS", Boolean.class).postValue(true);
        }
        btStart.addSegment(recorder.getEndFrameTime());
        mPreviewModel.setVideoPartChange(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        LogKit.INSTANCE.d("DALRIVIO_DEMO----" , "bottomFragment onPause....");
        // Leaving the screen ends an active segment, so recording does not go on in the
        // background.
        if (previewViewModel.isVideoMode()
                && mCurrentStatus == CameraStatus.Recording) {
            LogKit.INSTANCE.d("DALRIVIO_DEMO----" , "bottomFragment onPause1111111....");
            takeVideo();
        }
    }

    public enum CameraStatus {//录制状态
        STOP,//静止
        Recording//录制
    }

    /**
     * Hidden controls use INVISIBLE where their space must be kept. llBottom1 is only hidden here;
     * exitRecord shows it again.
     */
    private void hideVideoFeature(boolean hide) {
        bottomLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
        llLeft.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        llBeauty.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        if (hide) {
            llBottom1.setVisibility(View.GONE);
            previewViewModel.getHideFeatureEvent().setValue(true);
        } else {
            previewViewModel.getShowFeatureEvent().setValue(true);
        }
    }


    /**
     * 倒计时 dialog
     */
    public void startDialogCountDown(int delayTime) {
        // A new dialog is made per countdown; its finish comes back to onFinish through the
        // fragment's Callback.
        countDownDialog = new CountDownDialog(requireContext());
        countDownDialog.show();
        countDownDialog.start(delayTime);
        countDownDialog.setCallBack(PreviewBottomFragmentV2.this);
    }


    /**
     * Modes other than VIDEO and PIC leave the views unchanged.
     */
    public void refreshFeature(RecordMode mode) {
        if (mode == RecordMode.VIDEO) {
            btStart.setBackgroundResource(R.drawable.bt_video_selector);
            customLayout.setVisibility(View.VISIBLE);
        } else if (mode == RecordMode.PIC) {
            btStart.setBackgroundResource(R.drawable.bt_pic_selector);
            customLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // A visible dialog is stopped and dismissed before the view goes, so its window does not
        // outlive the fragment's view.
        if (countDownDialog != null && countDownDialog.isShowing()) {
            countDownDialog.stop();
            countDownDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Does nothing when the fragment is detached, so posted work is dropped rather than run on a
     * missing activity.
     */
    public void runOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Switches to the custom-limit mode with the given limit in ms, cast to int (e.g. 30000 stays
     * 30000). It then refreshes the editor button, which stays disabled until that length is
     * recorded.
     */
    public void updateTalneNorConstraints(int width, int height, long maxDuration) {
        this.mCurrentTime = CustomLinearLayout.TimeStatus.TIME_CUSTOM_LIMIT;
        this.maxDuration = (int) maxDuration;

        updateNextEnable();
    }

    /**
     * Rebinds the whole list, scrolls to the newest thumbnail, and refreshes the editor button.
     */
    private void updateVideoParts() {
        adapter.setList(mVideoItemList);
        adapter.notifyDataSetChanged();
        segmentRecyclerView.scrollToPosition(mVideoItemList.size() - 1);
        updateNextEnable();
    }

    /**
     * Only the custom-limit mode keeps the button disabled until the recorded length reaches the
     * limit; the others until something is recorded or recording. The null check covers calls
     * before init().
     */
    private void updateNextEnable() {
        if (goEditorButton == null) {
            return;
        }

        if (mCurrentTime == CustomLinearLayout.TimeStatus.TIME_CUSTOM_LIMIT) {
            goEditorButton.setEnabled(recorder.getEndFrameTime() >= maxDuration);
        } else {
            goEditorButton.setEnabled(recorder.getEndFrameTime() > 0 || mCurrentStatus == CameraStatus.Recording);
        }
    }

    /**
     * A full pick disables the shutter; calls before init are ignored.
     */
    public void updatePickFull(boolean full) {
        if (btStart == null) {
            return;
        }
        btStart.setEnabled(!full);
    }

    /**
     * Restarts configured pre-play, posts state 4 and resets the bottom layout by UI style. It
     * then hands off to the parent, which this cast requires to be a PreviewFragmentV2.
     */
    private void exitRecord() {
        checkStopPlay();
        LiveDataBus.getInstance().with("EVENT_RECORD_STATE" , Integer.class).postValue(4);
        if (mPreviewModel.getUIStyle() == 1) {
            llBottom1.setVisibility(View.GONE);
            cameraTimeLimitView.setVisibility(View.GONE);
        } else {
            llBottom1.setVisibility(View.VISIBLE);
        }
        bottomLayout.setVisibility(View.GONE);
        btStart.setBackgroundResource(R.drawable.bt_video_selector);
        final PreviewFragmentV2 previewFragment = ((PreviewFragmentV2) getParentFragment());
        previewFragment.exitRecord();
        mPreviewModel.setVideoPartChange(true);
    }

    /**
     * Runs the action once. It runs after stopPrePlay reports done, at once if stopPrePlay returns
     * nonzero, or at once when the config does not ask to stop pre-play.
     */
    private void checkPrePlay(Runnable stopPrePlayComplete) {
        PreviewConfig previewConfig = mPreviewModel.getPreviewConfig();
        if (previewConfig != null && previewConfig.getStopPrePlay()) {
            if (recorder.stopPrePlay(new VEListener.VECallListener() {
                @Override
                public void onDone(int ret) {
                    stopPrePlayComplete.run();
                }
            }) != 0) {
                stopPrePlayComplete.run();
            }
        } else {
            stopPrePlayComplete.run();
        }
    }

    /**
     * Counterpart to checkPrePlay: pre-play is restarted only under the same config flag that
     * stops it.
     */
    private void checkStopPlay() {
        PreviewConfig previewConfig = mPreviewModel.getPreviewConfig();
        if (previewConfig != null && previewConfig.getStopPrePlay()) {
            recorder.startPrePlay(new VEPrePlayParams(-1, true, 1));   //是否要开启loop预播放
        }
    }

    /**
     * In styles other than 1, selects the button so the next tap sends the photo to the editor,
     * and swaps the panel for the back, save and editor controls.
     */
    private void onShotSuccess() {
        if (mPreviewModel.getUIStyle() != 1) {
            btStart.setSelected(!btStart.isSelected());
            tvPicBack.setVisibility(View.VISIBLE);
            tvPicSave.setVisibility(View.VISIBLE);
            tvEditor.setVisibility(View.VISIBLE);
            llBeauty.setVisibility(View.GONE);
            llLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the recorder's length, shows it as limit text in custom-limit mode and through the
     * parent otherwise, then applies the limit. The Recording check keeps a late timestamp after a
     * stop from calling takeVideo in STOP, which would only show the limit toast.
     */
    private void updateRecordTime() {
        recordTime = recorder.getEndFrameTime();
        String totalDurationString = FileUtil.stringForTime((int) recordTime);
        if (mCurrentTime == CustomLinearLayout.TimeStatus.TIME_CUSTOM_LIMIT) {
            cameraTimeLimitView.setVisibility(View.VISIBLE);
            updateTimeLimit(recordTime);
        } else {
            PreviewFragmentV2 previewFragment = ((PreviewFragmentV2) getParentFragment());
            if (previewFragment != null) {
                previewFragment.showTime(totalDurationString);
            } else {
                LogKit.INSTANCE.w(TAG, "getParentFragment is null !");
            }
        }


        if (mCurrentTime != CustomLinearLayout.TimeStatus.TIME_free) {
            btStart.setMaxDuration(maxDuration);
            btStart.setProgress((int) recordTime);
            if (recordTime >= maxDuration && mCurrentStatus == CameraStatus.Recording) {
                //计时停在最大时长
                takeVideo();
                if (previewViewModel.isDuet()) {
                    goEditorActivity();
                }
            }
        }
    }

    /**
     * Shows elapsed seconds, capped at the limit, against the limit in seconds. Example:
     * maxDuration 15000 and currentTime 7500 give 7.5 and 15.0; 16200 is capped to 15.0.
     */
    private void updateTimeLimit(long currentTime) {
        float seconds = maxDuration / 1000.0f;
        float remainSeconds = Math.min(currentTime / 1000.0f, seconds);
        cameraTimeLimitView.setText(String.format(getString(R.string.format_time_limit), remainSeconds, seconds));
    }
}
