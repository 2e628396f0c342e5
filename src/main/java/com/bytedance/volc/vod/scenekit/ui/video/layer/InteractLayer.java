/*
 * Builds an overlay on the video with buttons, counts, titles, an avatar, a spinning bottom image,
 * an ad card, a sticker row and a location row. It fills them from a JSON object. Every tap, and
 * every click, double click or long click on the video, goes to
 * videoView.interactAble.InteractBtnClick as a string tag plus the JSON text. onBindExtInfo stores
 * that object in extInfo, the gesture handlers add click coordinates to it, and sendCallBack
 * serializes it. Images download on their own threads and reach the views through a Handler, with
 * the view tag used to drop stale results. Binding a new data source shows the layer and clears
 * the like and collect selection.
 */
package com.bytedance.volc.vod.scenekit.ui.video.layer;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bytedance.playerkit.player.playback.VideoView;
import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.volc.vod.scenekit.R;
import com.bytedance.volc.vod.scenekit.ui.base.RoundImageView;
import com.bytedance.volc.vod.scenekit.ui.video.layer.base.BaseLayer;
import com.bytedance.volc.vod.scenekit.ui.widgets.textview.ExpandableTextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractLayer extends BaseLayer {

    RelativeLayout btnHeader, btnPlus;
    RelativeLayout btnLike, btnComment, btnCollect, btnShare;
    TextView likeText, commentText, collectText, shareText;
    TextView titleText;
    ExpandableTextView subTitleText;
    TextView follow;
    ImageView headerImage, bottomImage;
    LinearLayout adLayout;
    RoundImageView adImage;
    TextView adTitle;
    TextView specialName,addressName,addressNum;
    LinearLayout locationLayout,specialLayout;
    TextView adContent;
    TextView adBtn;
    /**
     * The object last passed to onBindExtInfo, shared by every callback. The gesture handlers
     * write ClickX and ClickY into it, so those keys stay in later callbacks until the next bind
     * replaces the object.
     */
    JSONObject extInfo;

    @Override
    protected View createView(ViewGroup parent) {
        FrameLayout container;
        // The cast needs the layout's root to be a FrameLayout. attachToRoot is false because the
        // container is returned to BaseLayer rather than added to parent here.
        container = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.vevod_interaction, parent, false);

        btnHeader = container.findViewById(R.id.btn_header);
        btnPlus = container.findViewById(R.id.btn_plus);
        btnLike = container.findViewById(R.id.btn_like);
        btnComment = container.findViewById(R.id.btn_comment);
        btnCollect = container.findViewById(R.id.btn_collect);
        btnShare = container.findViewById(R.id.btn_share);

        likeText = container.findViewById(R.id.btn_like_txt);
        commentText = container.findViewById(R.id.btn_comment_txt);
        collectText = container.findViewById(R.id.btn_collect_txt);
        shareText = container.findViewById(R.id.btn_share_txt);

        titleText = container.findViewById(R.id.inter_title);
        subTitleText = container.findViewById(R.id.inter_sub_title);
        headerImage = container.findViewById(R.id.btn_header_img);
        bottomImage = container.findViewById(R.id.btn_bottom_img);

        adLayout = container.findViewById(R.id.adLayout);
        adImage = container.findViewById(R.id.adImage);
        adTitle = container.findViewById(R.id.adTitle);
        adContent = container.findViewById(R.id.adContent);
        adBtn = container.findViewById(R.id.adBtn);
        follow = container.findViewById(R.id.follow);
        adLayout = container.findViewById(R.id.adLayout);
        locationLayout = container.findViewById(R.id.locationLayout);

        specialName = container.findViewById(R.id.specialName);
        addressNum = container.findViewById(R.id.addressNum);
        addressName = container.findViewById(R.id.addressName);
        specialLayout = container.findViewById(R.id.specialLayout);
        // One full turn takes 5000 ms. The linear interpolator keeps the speed constant across the
        // 360-to-0 restart, so the spin shows no pause. It spins while the layer is in a window.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomImage, "rotation", 0f, 360);
        animator.setDuration(5 * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        // The animator has explicit start and end values, so each reattach starts again from 0
        // degrees rather than from where cancel left it.
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                animator.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });

        btnHeader.setOnClickListener(v -> sendCallBack("headerClick"));
        // Both the plus button and the follow text send "plusClick" and then hide themselves. They
        // become visible again only when a later bind finds hasPlus true.
        btnPlus.setOnClickListener(v -> {
            sendCallBack("plusClick");
            btnPlus.setVisibility(View.GONE);
        });
        bottomImage.setOnClickListener(v -> sendCallBack("bottomImageClick"));
        btnLike.setOnClickListener(v -> sendCallBack("like"));
        btnComment.setOnClickListener(v -> sendCallBack("comment"));
        btnCollect.setOnClickListener(v -> sendCallBack("collect"));
        btnShare.setOnClickListener(v -> sendCallBack("share"));
        adBtn.setOnClickListener(v -> sendCallBack("adClick"));
        locationLayout.setOnClickListener(v -> sendCallBack("locationClick"));
        specialLayout.setOnClickListener(v -> sendCallBack("specialClick"));
        follow.setOnClickListener(v -> {
            sendCallBack("plusClick");
            follow.setVisibility(View.GONE);
        });
        return container;
    }


    @Override
    public void onBindExtInfo(JSONObject extInfo){
        Log.d("sadsadasd","asdasda"+extInfo);
        try {
            Log.d("sadsadasd","asdasda"+extInfo);
            this.extInfo = extInfo;
            // Once likeCount is present, the keys commentCount, sharCount, label and description
            // must also exist. For example, a missing sharCount throws before the title, the plus
            // button and the ad card are updated.
            if (extInfo.has("likeCount")) {
                likeText.setText(extInfo.getString("likeCount"));
                commentText.setText(extInfo.getString("commentCount"));
                collectText.setText(extInfo.getString("collectCount"));
                shareText.setText(extInfo.getString("sharCount"));
                titleText.setText(extInfo.getString("label"));
                subTitleText.setContent(extInfo.getString("description"));
                subTitleText.setExpandOrContractClickListener(type->{sendCallBack("showMoreDescription");});
            }

            // An absent key counts the same as false and hides both the plus button and the follow
            // text.
            if (extInfo.has("hasPlus") && extInfo.getBoolean("hasPlus")) {
                btnPlus.setVisibility(View.VISIBLE);
                follow.setVisibility(View.VISIBLE);
            } else {
                btnPlus.setVisibility(View.GONE);
                follow.setVisibility(View.GONE);
            }
            // If hasLike is absent, the selection is left as reset() set it when the data source
            // was bound, which is false.
            if (extInfo.has("hasLike")) {
                btnLike.setSelected(extInfo.getBoolean("hasLike"));
            }
            if (extInfo.has("hasCollect")) {
                btnCollect.setSelected(extInfo.getBoolean("hasCollect"));
            }

            if (extInfo.has("headUrl")) {
                // Because setCircular is true, the 500 corner radius is superseded and the avatar
                // and bottom image are drawn as circles.
                setHeaderImage(extInfo.getString("headUrl"), headerImage, 500, true);
            }
            if (extInfo.has("bottomUrl")) {
                setHeaderImage(extInfo.getString("bottomUrl"), bottomImage, 500, true);
            }
            // The ad card is shown whenever the key exists, even if none of its four children have
            // their own keys.
            if(extInfo.has("ad")){
                JSONObject ad = extInfo.getJSONObject("ad");
                if(ad != null) {
                    if (ad.has("coverUrl")) {
                        adImage.setVisibility(View.VISIBLE);
                        // A radius of 0 with isCircular false draws the cover with square corners.
                        setHeaderImage(ad.getString("coverUrl"), adImage, 0, false);
                    } else {
                        adImage.setVisibility(View.GONE);
                    }

                    if (ad.has("lable")) {
                        adTitle.setVisibility(View.VISIBLE);
                        adTitle.setText(ad.getString("lable"));
                    } else {
                        adTitle.setVisibility(View.GONE);
                    }

                    if (ad.has("description")) {
                        adContent.setVisibility(View.VISIBLE);
                        adContent.setText(ad.getString("description"));
                    } else {
                        adContent.setVisibility(View.GONE);
                    }

                    if (ad.has("btnTxt")) {
                        adBtn.setVisibility(View.VISIBLE);
                        adBtn.setText(ad.getString("btnTxt"));
                    } else {
                        adBtn.setVisibility(View.GONE);
                    }
                }

                adLayout.setVisibility(View.VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }
            if (extInfo.has("sticker_name")) {
                String sticker_name = extInfo.getString("sticker_name");
                // An empty sticker name hides the row the same way a missing key does.
                if(!sticker_name.isEmpty()){
                    specialLayout.setVisibility(View.VISIBLE);
                    specialName.setText(sticker_name);
                }else{
                    specialLayout.setVisibility(View.GONE);
                }
            }else{
                specialLayout.setVisibility(View.GONE);
            }
            if(extInfo.has("address_name")&&extInfo.has("distance")){
                String address_name = extInfo.getString("address_name");
                String distance = extInfo.getString("distance");
                // Both strings must be non-empty. For example, distance "1.2km" with address_name
                // "" hides the row.
                if(!(distance.isEmpty())&&!(address_name.isEmpty())){
                    addressNum.setText(distance);
                    addressName.setText(address_name);
                    locationLayout.setVisibility(View.VISIBLE);
                }else{
                    locationLayout.setVisibility(View.GONE);
                }
            }else{
                locationLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag is set before the thread starts, and the handler checks it on arrival. If
     * headerImage is bound to URL A and then to URL B before A finishes, A's bitmap arrives with
     * tag B and is discarded.
     */
    private void setHeaderImage(String imageUrl, final ImageView imageView,
                                final int radius,
                                final boolean isCircular) {
        // The no-argument Handler uses the looper of the thread that called this method, so
        // handleMessage touches the view there rather than on the download thread.
        final Handler bitmapHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!imageUrl.equals(imageView.getTag()))
                    return;
                RoundedBitmapDrawable drawable  = RoundedBitmapDrawableFactory.create(imageView.getResources(), (Bitmap) msg.obj);
                // The radius is in pixels. When isCircular is true, setCircular replaces it.
                drawable.setCornerRadius(radius);
                drawable.setAntiAlias(true);
                if (isCircular)
                    drawable.setCircular(isCircular);
                imageView.setImageDrawable(drawable);
            }
        };
        imageView.setTag(imageUrl);
        // Each call starts a new thread. Nothing cancels it when the view is rebound, so only the
        // tag check protects the view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    try (InputStream in = download(imageUrl)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    //下载失败时使用默认图片
                    bitmap = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.vevod_more_dialog_layer_not_interested_ic);
                }
                // handleMessage never reads the what value of 1; only obj, the bitmap, is used.
                Message msg = bitmapHandler.obtainMessage(1, bitmap);
                bitmapHandler.sendMessage(msg);
            }
        }).start();
    }

    private InputStream download(String url) throws MalformedURLException, IOException {
        // The cast relies on getContent returning a stream for the URL's content type. A
        // ClassCastException, like any other exception, is caught by the caller and leads to the
        // fallback image.
        return (InputStream) new URL(url).getContent();
    }

    @Override
    public void onVideoViewDoubleClick(VideoView videoView, int x, int y) {
        try {
            extInfo.put("ClickX",x);
            extInfo.put("ClickY",y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallBack("doubleClick");
    }

    @Override
    public void onVideoViewLongClick(VideoView videoView, int x, int y) {
        try {
            extInfo.put("ClickX",x);
            extInfo.put("ClickY",y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Passing extInfo explicitly does the same as the one-argument overload, which also sends
        // the field.
        sendCallBack("longClick",extInfo);
    }

    @Override
    public void onVideoViewClick(VideoView videoView, int x, int y) {
        try {
            extInfo.put("ClickX",x);
            extInfo.put("ClickY",y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendCallBack("click");
    }

    private void sendCallBack(String btn) {
        sendCallBack(btn,extInfo);
    }
    /**
     * If the layer has no VideoView, the callback is dropped silently. The JSON is serialized on
     * every call, so the receiver gets a snapshot string rather than the live object.
     */
    private void sendCallBack(String btn ,JSONObject extInfo) {
        VideoView videoView = videoView();
        if (videoView == null)
            return;
        videoView.interactAble.InteractBtnClick(btn,extInfo.toString());
    }

    /**
     * Only the like and collect selection is cleared. The null checks cover a call before
     * createView has assigned the views.
     */
    private void reset() {
        if (btnLike != null)
            btnLike.setSelected(false);
        if (btnCollect != null)
            btnCollect.setSelected(false);
    }

    @Override
    public void onVideoViewBindDataSource(MediaSource source) {
        show();
        reset();
    }

    @Override
    public String tag() {
        // The identifier under which BaseLayer code can look up this layer.
        return "interact";
    }
}
