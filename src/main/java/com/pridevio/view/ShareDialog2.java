/*
 * Shows a bottom sheet dialog with a grid of share targets, WeChat at position 0 and QQ at
 * position 1, and shares the page described by a ShareInfo to the one tapped. onCreate sets up the
 * views, then creates the WeChat API object and registers the app key, then creates the Tencent
 * instance used for QQ. initViews reads itemClickListener only once, so a custom listener must be
 * set before the dialog is first created; without one the default listener dispatches by grid
 * position. The default listener does nothing, and leaves the dialog open, until setShareInfo has
 * given it a ShareInfo.
 */
package com.pridevio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog2 extends Dialog {

    private AdapterView.OnItemClickListener itemClickListener;

    private IWXAPI wxApi;

    private Tencent tencent;

    private ShareInfo shareInfo;

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * 仅支持WeChat和QQ的分享
     */
    public static class ShareInfo {
        /**
         * Used only for QQ shares; when null the dialog's logging listener receives the result.
         */
        public IUiListener listener;

        public String title;

        public String summary;

        public String targetUrl;

        /**
         * imageUrl and localImage are used only for QQ; localImage chooses whether imageUrl is
         * sent as a local path or as a remote URL.
         */
        public String imageUrl;

        /**
         * Used only for WeChat, as the compressed thumbnail.
         */
        public Bitmap thumb;
        /**
         * 是否是本地图片
         */
        public boolean localImage;

        @Override
        public String toString() {
            return "ShareInfo{" +
                    "listener=" + listener +
                    ", title='" + title + '\'' +
                    ", summary='" + summary + '\'' +
                    ", targetUrl='" + targetUrl + '\'' +
                    ", imgUrl='" + imageUrl + '\'' +
                    ", thumb=" + thumb +
                    ", isLocalImg=" + localImage +
                    '}';
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ShareDialog2(Context context, int theme) {
        super(context, theme);
        // The context is kept because QQ sharing casts it to Activity and the window width is read
        // from it.
        this.context = context;
    }

    public ShareDialog2(Context context) {
        this(context, R.style.shareDialogTheme);
    }

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_select);
        initViews();
        // The same app key resource is used to create the API object and to register the app.
        wxApi = WXAPIFactory.createWXAPI(context, context.getString(R.string.wx_app_key));
        wxApi.registerApp(context.getString(R.string.wx_app_key));
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getContext());
    }

    private void initViews() {
        GridView gridView = (GridView) findViewById(R.id.bottom_select_gridview);
        // The choice between the caller's listener and the default one is made here, once; a later
        // setOnItemClickListener has no effect on this grid.
        gridView.setOnItemClickListener(itemClickListener == null ? this.defaultItemClickListener : itemClickListener);
        TextView cancel = (TextView) findViewById(R.id.bottom_select_cancel);
        List<ShareOption> shareDialog2List = createShareOptions();
        // The adapter order from createShareOptions must match the positions the default listener
        // switches on.
        gridView.setAdapter(new ShareOptionAdapter(getContext(), shareDialog2List));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full screen width, combined with bottom gravity, makes the dialog span the bottom edge.
        lp.width = CommonUtils.getScreenWidth(context);
        getWindow().setAttributes(lp);
    }

    private AdapterView.OnItemClickListener defaultItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both share calls pass false for the last flag: QQ shares are not limited to Qzone
            // and WeChat goes to a chat session, not the timeline. The dialog is dismissed right
            // after the request is sent, and also for any other position.
            if (shareInfo != null) {
                switch (position) {
                    case 0:
                        shareUrlToWX(shareInfo.targetUrl, shareInfo.thumb, shareInfo.title, shareInfo.summary, false);
                        break;
                    case 1:
                        shareToQQ(shareInfo.listener, shareInfo.title, shareInfo.summary, shareInfo.targetUrl, shareInfo.imageUrl, shareInfo.localImage, false);
                        break;
                    default:
                        break;
                }
                dismiss();
            }
        }
    };


    /**
     * Fallback QQ listener used when ShareInfo carries none; it only logs the outcome.
     */
    private IUiListener uiListener = new IUiListener() {

        @Override
        public void onError(UiError uiError) {
            Logger.debug("BottomDialog-BaseUiListener----uiError=" + uiError.errorDetail + ",errorMessage=" + uiError.errorMessage + ",errorCode=" + uiError.errorCode);
        }

        @Override
        public void onComplete(Object o) {
            Logger.debug("BottomDialog-BaseUiListener----onComplete--o=" + o);
        }

        @Override
        public void onCancel() {
            Logger.debug("BottomDialog-BaseUiListener----onCancel");
        }

    };

    private void shareToQQ(IUiListener listener, String title, String summary, String targetUrl, String imgUrl, boolean isLocalImg, boolean onlyShareToQzone) {
        Bundle params = new Bundle();
        // The request bundle uses the QQ SDK's key names; req_type and cflag are passed as fixed
        // numbers, with cflag 1 when onlyShareToQzone is set and 2 otherwise.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        Logger.debug("--shareTextToQQ----isLocalImg=" + isLocalImg + ",imgUrl=" + imgUrl);
        if (isLocalImg) {
            params.putString("imageLocalUrl", imgUrl);
        } else {
            params.putString("imageUrl", imgUrl);
        }
        params.putString("appName", "错题会");
        if (onlyShareToQzone) {
            params.putInt("cflag", 1);
        } else {
            params.putInt("cflag", 2);
        }
        // Needs the dialog's context to be an Activity, or the cast throws.
        tencent.shareToQQ((Activity) context, params, listener == null ? this.uiListener : listener);
    }

    private void shareUrlToWX(String targetUrl, Bitmap thumb, String title, String description, boolean timeLine) {
        // Sends a webpage message: the URL goes into a WXWebpageObject, and title and description
        // go onto the message wrapping it.
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = targetUrl;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        wxMediaMessage.title = title;
        wxMediaMessage.description = description;
        Logger.debug("shareUrlToWX---description=" + description);
        if (thumb != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The first pass encodes at full quality; the loop below only re-encodes if that
            // result is over the limit.
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 90;
            // Re-encodes at quality 90, 80 and so on, down to 0 at the lowest, until the size in
            // whole kilobytes is 32 or less. For example, 33,791 bytes gives 32 and stops, while
            // 33,792 gives 33 and goes on.
            while (baos.toByteArray().length / 1024 > 32 && options >= 0) { //判断如果图片大于32k,则继续压缩
                baos.reset();
                thumb.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;
            }
            baos.toByteArray();
            // When no thumb is given, thumbData stays unset and the message is sent without a
            // thumbnail.
            wxMediaMessage.thumbData = baos.toByteArray();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction ids are the type followed by the current time in milliseconds, so two
        // requests in the same millisecond get the same id.
        req.transaction = buildTransactionId("webpage");
        req.message = wxMediaMessage;
        // timeLine true posts to the timeline, false sends to a chat session.
        req.scene = timeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private String buildTransactionId(String type) {
        // A null type gives the milliseconds alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @android.support.annotation.NonNull
    private List<ShareOption> createShareOptions() {
        List<ShareOption> options = new ArrayList<ShareOption>();
        ShareOption option = new ShareOption();
        option.label = "微信";
        option.iconResId = R.drawable.logo_wechat;
        options.add(option);
        option = new ShareOption();
        option.label = "QQ";
        option.iconResId = R.drawable.logo_qq;
        options.add(option);
        return options;
    }

    class ShareOptionAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        List<ShareOption> options;

        public ShareOptionAdapter(Context context, List<ShareOption> options) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.options = options;
        }

        @Override
        public int getCount() {
            if (options == null) {
                return 0;
            } else {
                return options.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for every call and tags it with its ShareOption.
            View itemView = inflater.inflate(R.layout.item_bottom_select_dialog, null, false);
            TextView itemTextView = (TextView) itemView.findViewById(R.id.item_bottom_select_content);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_bottom_select_imageview);
            ShareOption option = options.get(position);
            itemTextView.setText(option.label);
            imageView.setImageResource(option.iconResId);
            itemView.setTag(option);
            return itemView;
        }
    }

    public static class ShareOption {
        public String label;
        public int iconResId;
    }
}
