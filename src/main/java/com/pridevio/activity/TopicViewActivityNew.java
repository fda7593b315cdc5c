/*
 * Shows topic records as swipeable pages and lets the user preview their images, change their
 * tags, knowledge points and error count, and share, forward, delete or ask for help on the page
 * in view. initViews takes the list from the "topics" extra or asks DataManager.loadTopics for it.
 * Handler message 0 builds one page view per topic through TopicAdapter, and message 1 attaches
 * TopicPagerAdapter and asks for the opened topic's details with a type-3 GiftTask. Server replies
 * reach onResult and are passed to the handler under the same numeric codes. Replies from child
 * screens come back through onActivityResult and are written into the CreateTopicInfo and view
 * holder tagged on the current page. The state shared across these steps is topicList, pageViews,
 * currentIndex and currentTopic.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uikit.contact_selector.activity.ContactSelectActivity;
import com.uikit.session.activity.P2PMessageActivity;
import com.uikit.session.extension.TopicAttachment;
import com.pridevio.adapter.TopicAdapter;
import com.pridevio.adapter.TopicAdapter.TopicViewHolder;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.HelpInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.log.Logger;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GiftTask;
import com.pridevio.request.HelpTopicTask;
import com.pridevio.common.SubjectManager;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.utils.BitmapUtils;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.utils.ImageMerger;
import com.pridevio.utils.VoiceRecorder;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.BottomSelectDialog;
import com.pridevio.view.CustomAlertDialog;
import com.pridevio.view.ShareDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * This screen shows one page per topic in a ViewPager. Each page view carries its CreateTopicInfo
 * under R.id.tag_first and its TopicViewHolder under R.id.tag_second. Every edit below reads and writes
 * through these tags on the current page.
 */
@SuppressWarnings("deprecation")
public class TopicViewActivityNew extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the edit screen opened from the more menu. A RESULT_OK reply reloads the
     * whole topic list and rebuilds every page through topicListCallback.
     */
    public static final int REQUEST_EDIT_TOPIC = 101;
    /**
     * Intent extra key read in initViews. When it is true, the pager's images skip the disk cache,
     * previews are told to load network images, the more button is hidden and the similarity
     * screen gets the same flag.
     */
    public static final String EXTRA_FROM_TIMIAOSHA = "isFromTiMiaoSha";
    /**
     * PAGE_FIRST, PAGE_SECOND and PAGE_THIRD index the up to three comma-separated keys in
     * mTopUrlKey or mAnswerUrlKey that previewTopicImage and previewAnswerImage pick from.
     */
    private static final int PAGE_FIRST = 0;
    private static final int PAGE_SECOND = 1;
    private static final int PAGE_THIRD = 2;
    /**
     * Delay in milliseconds before the first amplitude sample and between later samples of
     * volumePoller.
     */
    private static final int POLL_DELAY_MS = 300;

    /**
     * Intent extra key read in checkNetwork and passed to topicAdapter.setHideBottom. Unlike its
     * neighbours it is not final.
     */
    public static String EXTRA_HIDE_BOTTOM = "isHideBottom";
    /**
     * Intent extra key. When it is true, the similarity screen is opened with isFromTiMiaoSha set
     * to true even if this screen's own flag is false.
     */
    public static final String EXTRA_GET_ALL_SIMILAR_TOPIC = "getAllSimilartyTopic";

    private SubjectInfo subjectInfo;
    private ViewPager viewPager;
    /**
     * Page views in pager order. TopicPagerAdapter.getCount returns its size, so the list must be
     * fully built before the adapter is attached in message 1, and its indexes match topicList
     * after a build.
     */
    private ArrayList<View> pageViews;
    private TextView backButton;
    private LinearLayout progressLayout;
    private ImageView progressImage;
    /**
     * Set by startProgressAnimation and cancelled by handler messages 1 and 114 if it is still
     * running.
     */
    private ObjectAnimator loadingAnimator = null;
    private TopicAdapter topicAdapter;
    private DataManager topicDao;
    private ImageCache imageCache;
    /**
     * Topic the screen should open on. It comes from the topicInfo extra or is matched against
     * helpInfo.topicUrl, and onResult 201 copies detail fields into it. getCurrentTopic does not
     * read this field; it returns the current page's tag.
     */
    private CreateTopicInfo currentTopic;
    private TopicPagerAdapter pagerAdapter;
    /**
     * Stays -1 when no page matches currentTopic. In that case message 1 leaves the pager on its
     * first page and sends no detail request.
     */
    private int currentIndex = -1;
    private TextView titleView;
    private TextView moreButton;
    /**
     * Set just before the edit screen opens. Together with topicDeleted it makes the back button
     * and onBackPressed return isDataUpdate.
     */
    private boolean topicEdited = false;
    /**
     * One-shot flag from the needShare extra. onResume clears it before sharing, so the share flow
     * runs once per launch.
     */
    private boolean needShare = false;
    /**
     * Replaced by every new TopicPagerAdapter and used for every image load in instantiateItem.
     */
    DisplayImageOptions displayOptions;
    /**
     * Resizes each loaded ImageView to the screen width while keeping the bitmap's aspect ratio.
     */
    private ImageLoadingListener imageLoadListener = new ImageSizeListener();

    /**
     * Menu entries shown by getMoreDialog. moreMenuListener handles their positions 0, 1 and 2 as
     * edit, delete and dismiss, so the order here must match that switch.
     */
    private List<String> moreMenuItems = Arrays.asList("编辑","删除","取消");

    /**
     * Backing list handed to topicAdapter. It is filled from the intent, from loadTopics, or from
     * a GiftTask reply for result 113.
     */
    private List<CreateTopicInfo> topicList;
    /**
     * Receives topics from DataManager.loadTopics. A non-empty list triggers a page rebuild
     * through message 0. An empty one asks the server instead, if a subject is known.
     */
    private TopicListCallback topicListCallback = new TopicListCallback() {
        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> topicInfos) {
            topicList = topicInfos;
            // When helpInfo is set, the loop does not break, so the last topic whose mTopUrlKey
            // equals helpInfo.topicUrl, ignoring case, becomes currentTopic.
            if(topicInfos.size() > 0){
                if(helpInfo != null){
                    for(int i=0; i<topicInfos.size(); i++){
                        CreateTopicInfo topicInfo = topicInfos.get(i);
                        if(topicInfo.mTopUrlKey.equalsIgnoreCase(helpInfo.topicUrl)){
                            currentTopic =  topicInfo;
                        }
                    }
                }
                handler.sendEmptyMessage(0);
            }
            else{
                // No local topics: a type-0 GiftTask is sent for this subject. A result of type
                // 113 then reads the topics out of the GiftTask and rebuilds the pages through
                // message 0.
                if (subjectInfo != null) {
                    GiftTask giftTask = new GiftTask(TopicViewActivityNew.this, userInfo.pupilId,
                            subjectInfo.subjectType, 0);
                    dispatchRequest(giftTask, TopicViewActivityNew.this);
                }
            }
        }
    };

    private BottomSelectDialog moreDialog;
    private HelpInfo helpInfo;
    private boolean isFromTiMiaoSha;
    private boolean autoSort;
    private boolean fetchAllSimilar;
    private UserInfo userInfo;
    private boolean topicDeleted = false;
    /**
     * The message codes match the result types forwarded from onResult. Codes 0 and 1 are the
     * local two-step page build.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (topicList != null && helpInfo != null) {
                        for (int i = 0; i < topicList.size(); i++) {
                            CreateTopicInfo topicInfo = topicList.get(i);
                            if (topicInfo.mTopUrlKey
                                    .equalsIgnoreCase(helpInfo.topicUrl)) {
                                currentTopic = topicInfo;
                            }
                        }
                    }
                        // The old adapter is detached first. Page views are then built in a task
                        // posted to the main thread, and currentIndex is set to the page whose image
                        // key equals currentTopic's. Message 1 then attaches the adapter once every
                        // page exists.
                        viewPager.setAdapter(null);
                        // Cleared so that page indexes restart at 0 and match topicList for the
                        // rebuild below.
                        pageViews.clear();
                        topicAdapter.setTopics(topicList);
                        pagerAdapter = new TopicPagerAdapter();
                        // The size is captured now, so the posted task builds exactly this many
                        // pages.
                        final int size = topicList.size();

                        // The posted task runs on a later turn of the handler's looper, after this
                        // message has returned.
                        handler.post(new Runnable() {
                            public void run() {
                                for (int i = 0; i < size; i++) {
                                    // TopicAdapter.getView(i) returns a page already carrying its
                                    // two tags, which the match below reads.
                                    View view = topicAdapter.getView(i);
                                    pageViews.add(view);
                                    CreateTopicInfo t = (CreateTopicInfo) view
                                            .getTag(R.id.tag_first);
                                    if(currentTopic != null && t != null
                                            && currentTopic.mTopUrlKey != null && t.mTopUrlKey != null){
                                        // No break, so with duplicate image keys the last matching
                                        // page wins.
                                        if (currentTopic.mTopUrlKey.equals(t.mTopUrlKey) ) {
                                            currentIndex = i;
                                        }
                                    }
                                }
                                handler.sendEmptyMessage(1);
                            }
                        });
                    break;
                case 1:
                    // Message 1 finishes both build paths: it hides the progress bar and stops its
                    // animation, which could otherwise keep running for up to 9 s (three runs of
                    // 3000 ms).
                    progressLayout.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        ObjectAnimator.clearAllAnimations();
                    }
                    // Attached only now, after the posted build has filled pageViews, so getCount
                    // and instantiateItem see the complete list.
                    viewPager.setAdapter(pagerAdapter);
                    if (currentIndex >= 0) {
                        // The detail request uses currentTopic's subject and id when it is set,
                        // else helpInfo's. Its reply comes back through onResult as 201.
                        viewPager.setCurrentItem(currentIndex, true);

                        if(currentTopic != null){
                            GiftTask gt = new GiftTask(TopicViewActivityNew.this, userInfo.pupilId, currentTopic.mSubjectType, 3);
                            gt.setTopicId(String.valueOf(currentTopic.id));
                            dispatchRequest(gt, TopicViewActivityNew.this);
                        }else if(helpInfo != null){
                            GiftTask gt = new GiftTask(TopicViewActivityNew.this, userInfo.pupilId, helpInfo.subjectType, 3);
                            gt.setTopicId(String.valueOf(helpInfo.topicId));
                            dispatchRequest(gt, TopicViewActivityNew.this);
                        }

                    }
                    break;
                // Result 114: stops the loading indicator and tells the user there is no topic
                // data yet.
                case 114:
                    progressLayout.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        ObjectAnimator.clearAllAnimations();
                    }
                    Toast.makeText(TopicViewActivityNew.this, "还没有错题数据,请拍照上传错题",
                            Toast.LENGTH_SHORT).show();
                    break;
                // Request timed out: the blocking loading dialog is closed and a network hint is
                // shown.
                case 122:
                    dismissLoadingDialog();
                    Toast.makeText(TopicViewActivityNew.this, "请求超时,请检查网络连接",
                            Toast.LENGTH_SHORT).show();
                    break;
                // Result 185 is handed to SubjectManager.handleFailure with this activity.
                case 185:
                    SubjectManager.getInstance().handleFailure(
                            TopicViewActivityNew.this);
                    break;
                // msg.obj holds the error text that onResult took from the HelpTopicTask.
                case 189:
                    String result = (String) msg.obj;
                    Toast.makeText(TopicViewActivityNew.this, result, Toast.LENGTH_SHORT).show();
                    break;
                case 190:
                    Toast.makeText(TopicViewActivityNew.this, "添加成功", Toast.LENGTH_SHORT).show();
                    break;
                case 201:
                    if(currentTopic != null || (currentTopic.microCourses != null && currentTopic.microCourses.size() > 0)
                            || (currentTopic.studyPlanInfos != null && currentTopic.studyPlanInfos.size() > 0)
                            || currentTopic.similarTopicCount > 1){
                        // A fresh view for the current index picks up the study plans, micro
                        // courses and similar count that onResult 201 just copied. It replaces the
                        // old page at the same index. Because getItemPosition returns
                        // POSITION_NONE, notifyDataSetChanged makes the pager instantiate the
                        // pages again.
                        View view = topicAdapter.getView(currentIndex);
                        pageViews.remove(currentIndex);
                        pageViews.add(currentIndex, view);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    break;
                // The server confirmed the delete. The current page's topic is removed from
                // topicList and pageViews, deleted from the local store, and a broadcast is sent
                // if it was created today.
                case 311:
                    dismissLoadingDialog();
                    int position = viewPager.getCurrentItem();
                    View scrapView = pageViews.get(position);
                    CreateTopicInfo topicInfo = (CreateTopicInfo) scrapView.getTag(R.id.tag_first);
                    // List.remove(Object) drops the first element that equals this topic, which
                    // keeps topicList in step with pageViews.
                    topicList.remove(topicInfo);
                    pageViews.remove(position);
                    topicDeleted = true;
                    topicDao.deleteTopic(TopicViewActivityNew.this, topicInfo,
                            false);
                    notifyDeleteIfToday(topicInfo.mCreateTime);
                    // This steps back from the deleted page's position by one but never below 0.
                    // For example, deleting page 2 selects page 1, and deleting page 0 stays on
                    // page 0.
                    currentIndex = position;
                    if(currentIndex >= 1){
                        currentIndex = currentIndex -1;
                    }
                    // When the last page is gone, the screen finishes with RESULT_OK instead of
                    // showing an empty pager.
                    if (pageViews.size() > 0) {
                        pagerAdapter.notifyDataSetChanged();
                        if(currentIndex >=0 && pageViews.size() > 0){
                            viewPager.setCurrentItem(currentIndex, true);
                        }
                    }else{
                        pageViews.clear();
                        topicList.clear();
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                // Delete failed: only the loading dialog is closed; the page and local data stay
                // as they were.
                case 312:
                    dismissLoadingDialog();
                    Toast.makeText(TopicViewActivityNew.this, "删除失败",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 语音发送
     */
    private View popupView;
    /**
     * Hint layouts of the voice popup. showVoicePanel, setRecordingVisible and
     * showRecordingTooShort switch them on and off.
     */
    private LinearLayout loadingHintLayout;
    private LinearLayout recordingHintLayout;
    private LinearLayout tooShortHintLayout;
    private ImageView micImage;
    private LinearLayout cancelHintLayout;
    private ImageView volumeImage;
    /**
     * Stays null until initVoiceRecorder runs. startRecording and stopVoiceRecording depend on it,
     * and onDestroy checks for null before stopping.
     */
    private VoiceRecorder voiceRecorder;
    /**
     * Samples the recorder's amplitude, updates the volume icon and posts itself again every 300
     * ms until stopVoiceRecording removes it.
     */
    private Runnable volumePoller = new Runnable() {
        @Override
        public void run() {
            double amp = voiceRecorder.getAmplitude();
            updateVolumeIcon(amp);
            handler.postDelayed(volumePoller, POLL_DELAY_MS);
        }
    };
    /**
     * Stops the recording when run. stopVoiceRecording removes any pending posting of it, so it
     * cannot fire after a manual stop.
     */
    private Runnable stopRecordingTask = new Runnable() {
        @Override
        public void run() {
            stopVoiceRecording();
        }
    };
    /**
     * Shared by showLoadingDialog, dismissLoadingDialog and onResume. dismissLoadingDialog sets it
     * to null, so the next show builds a new dialog.
     */
    private Dialog loadingDialog;
    /**
     * Last "result" list returned by a child screen, joined into a comma string in
     * onActivityResult.
     */
    private List<String> selectedItems;
    /**
     * Sent to the knowledge point selector as the knowledge_point extra.
     */
    private List<TreeNode> knowledgePoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_topic_activity);
        // initViews must run first because checkNetwork uses topicAdapter and moreButton, which
        // initViews creates.
        initViews();
        checkNetwork();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is not read, so the pages and extras from the first launch remain in use.
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        // Handles clicks on title bar buttons and on page views. instantiateItem registers this
        // activity as the listener on every page it adds.
        switch (v.getId()) {
            case R.id.btn_back:
                // An update flag is returned only when a topic was deleted or the edit screen was
                // opened; otherwise the result is left as it is.
                if (topicDeleted || topicEdited) {
                    Intent data = new Intent();
                    data.putExtra("isDataUpdate", true);
                    setResult(RESULT_OK, data);
                }
                this.finish();
                break;
            case R.id.topic_view: {
                previewTopicImage(PAGE_FIRST);
                break;
            }
            case R.id.btn_common: {
                getMoreDialog().show();
                break;
            }
            case R.id.topic_view1: {
                previewTopicImage(PAGE_SECOND);
                break;
            }
            case R.id.topic_view2: {
                previewTopicImage(PAGE_THIRD);
                break;
            }
            case R.id.picture_answer_content1:
                previewAnswerImage(PAGE_SECOND);
                break;
            case R.id.picture_answer_content2:
                previewAnswerImage(PAGE_THIRD);
                break;
            // Opens the single-choice list built from R.array.single_options. The reply, request
            // 36, is joined with commas and stored as the page's mTextAnswer.
            case R.id.text_answer_container:
                Intent intent0 = new Intent(this, SchoolSelectActivity.class);
                ArrayList<String> items0 = new ArrayList<String>();
                String[] options0 = getResources()
                        .getStringArray(R.array.single_options);
                for (int i = 0; i < options0.length; i++) {
                    items0.add(options0[i]);
                }
                intent0.putStringArrayListExtra("select_items", items0);
                startActivityForResult(intent0, 36);
                overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                break;
            case R.id.picture_answer_content:
                previewAnswerImage(PAGE_FIRST);
                break;
            // The topic type, fault analysis, importance and tag containers all open TagActivity
            // with the same six fields of the current page's topic. They differ only in request
            // code (21, 23, 24, 54), and one shared branch in onActivityResult handles all four
            // replies.
            case R.id.topic_type_container: {
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                Intent intent = new Intent(this, TagActivity.class);
                intent.putExtra("subject", info.mSubjectType);
                intent.putExtra("custom_tag", info.topicTag);
                intent.putExtra("errorAnalyse", info.mFaultAnilysis);
                intent.putExtra("topicSource", info.topicSource);
                intent.putExtra("topicType", info.mTopicType);
                intent.putExtra("importance", info.mImportance);
                startActivityForResult(intent, 21);
                overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                break;
            }
            // Sends the current page's topic, the subject and knowledgePoints. The reply, request
            // 22, becomes the page's mKnowledgePoint.
            case R.id.knowledge_point_container: {
                Intent intent = new Intent(this,
                        KnowledgePointSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("knowledge_point",
                        (Serializable) knowledgePoints);
                bundle.putSerializable("subjectInfo", subjectInfo);
                bundle.putSerializable("topicInfo", getCurrentTopic());
                intent.putExtras(bundle);
                startActivityForResult(intent, 22);
                overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                break;
            }
            case R.id.fault_anilysis_container: {
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                Intent intent = new Intent(this, TagActivity.class);
                intent.putExtra("subject", info.mSubjectType);
                intent.putExtra("custom_tag", info.topicTag);
                intent.putExtra("errorAnalyse", info.mFaultAnilysis);
                intent.putExtra("topicSource", info.topicSource);
                intent.putExtra("topicType", info.mTopicType);
                intent.putExtra("importance", info.mImportance);
                startActivityForResult(intent, 23);
                overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                break;
            }
            case R.id.importance_container: {
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                Intent intent = new Intent(this, TagActivity.class);
                intent.putExtra("subject", info.mSubjectType);
                intent.putExtra("custom_tag", info.topicTag);
                intent.putExtra("errorAnalyse", info.mFaultAnilysis);
                intent.putExtra("topicSource", info.topicSource);
                intent.putExtra("topicType", info.mTopicType);
                intent.putExtra("importance", info.mImportance);
                startActivityForResult(intent, 24);
                overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                break;
            }
            // The int values of R.array.wish_condition_value are offered as strings. The reply,
            // request 25, is parsed back with Integer.parseInt.
            case R.id.error_num_container: {
                Intent intent = new Intent(this, SchoolSelectActivity.class);
                ArrayList<String> items = new ArrayList<String>();
                int[] values = getResources().getIntArray(
                        R.array.wish_condition_value);
                for (int i = 0; i < values.length; i++) {
                    items.add("" + values[i]);
                }
                intent.putStringArrayListExtra("select_items", items);
                startActivityForResult(intent, 25);
                overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                break;
            }
            case R.id.topic_tag_container: {
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                Intent intent = new Intent(this, TagActivity.class);
                intent.putExtra("subject", info.mSubjectType);
                intent.putExtra("custom_tag", info.topicTag);
                intent.putExtra("errorAnalyse", info.mFaultAnilysis);
                intent.putExtra("topicSource", info.topicSource);
                intent.putExtra("topicType", info.mTopicType);
                intent.putExtra("importance", info.mImportance);
                startActivityForResult(intent, 54);
                overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                break;
            }
            // Does nothing when no page exists. is_hide_smart_sort is passed on from this screen's
            // intent and defaults to true.
            case R.id.similarity_container:{
                if (pageViews.size() > 0) {
                    int position = viewPager.getCurrentItem();
                    View scrapview = pageViews.get(position);
                    CreateTopicInfo topic = (CreateTopicInfo) scrapview.getTag(R.id.tag_first);
                    if (topic != null) {
                        Intent similarIntent = new Intent(this, SimilarityActivity.class);
                        if(getIntent() != null){
                            similarIntent.putExtra("is_hide_smart_sort", getIntent().getBooleanExtra("is_hide_smart_sort", true));
                        }
                        if(isFromTiMiaoSha) {
                            similarIntent.putExtra("isFromTiMiaoSha", true);
                        }
                        if (fetchAllSimilar) {
                            similarIntent.putExtra("isFromTiMiaoSha", true);
                        }
                        similarIntent.putExtra("info", topic);
                        startActivity(similarIntent);
                    }
                }
                break;
            }
            // Opens a single-choice contact picker. Its reply, request 2, sends the current topic
            // as a custom IM message to the chosen account.
            case R.id.tv_send_topic_to_friend:{
                //forward topic to friend
                Intent intent = new Intent(TopicViewActivityNew.this, ContactSelectActivity.class);
                ContactSelectActivity.Option option = new ContactSelectActivity.Option();
                option.multi = false;
                option.title = "选择好友";
                option.maxSelectNum = 1;
                option.showContactSelectArea = false;
                option.isShowDialog = true;
                option.dialogContent = "是否发送错题";
                intent.putExtra("EXTRA_DATA", option);
                TopicViewActivityNew.this.startActivityForResult(intent, 2);

                break;
            }
            case R.id.add_help: {
                showHelpDialog();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Splits mTopUrlKey on commas and opens the key at index which. For example "a,b" gives keys
     * {"a","b"}, and which = 1 previews "b". which must be below the key count; a null key leaves
     * three null entries.
     */
    private void previewTopicImage(int which) {
        int currentPos = viewPager.getCurrentItem();
        View currentView = pageViews.get(currentPos);
        CreateTopicInfo info = (CreateTopicInfo) currentView
                .getTag(R.id.tag_first);
        String[] keys = { null, null, null };
        if (info.mTopUrlKey != null) {
            if (info.mTopUrlKey.contains(",")) {
                keys = info.mTopUrlKey.split(",");
            } else {
                keys = new String[]{ info.mTopUrlKey };
            }
        }
        Intent intent = new Intent(this, LargeImagePreviewActivity.class);
        intent.putExtra("image_url", keys[which]);
        intent.putExtra("image_dir", imageCache.getCacheDir());
        if (isFromTiMiaoSha) {// 题喵啥跳转过来的,需要动态加载图片
            intent.putExtra("loadNetworkImage", true);
        }
        startActivity(intent);
    }

    /**
     * Same as previewTopicImage but reads mAnswerUrlKey, the answer image keys.
     */
    public void previewAnswerImage(int which) {
        int currentPos = viewPager.getCurrentItem();
        View currentView = pageViews.get(currentPos);
        CreateTopicInfo info = (CreateTopicInfo) currentView
                .getTag(R.id.tag_first);
        String[] keys = { null, null, null };
        if (info.mAnswerUrlKey != null) {
            if (info.mAnswerUrlKey.contains(",")) {
                keys = info.mAnswerUrlKey.split(",");
            } else {
                keys = new String[]{ info.mAnswerUrlKey };
            }
        }
        Intent intent = new Intent(this, LargeImagePreviewActivity.class);
        intent.putExtra("image_url", keys[which]);
        intent.putExtra("image_dir", imageCache.getCacheDir());
        if (isFromTiMiaoSha) {// 题喵啥跳转过来的,需要动态加载图片
            intent.putExtra("loadNetworkImage", true);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the back button, so the system back key and the title bar button
        // report updates the same way.
        if (topicDeleted || topicEdited) {
            Intent data = new Intent();
            data.putExtra("isDataUpdate", true);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies change anything; a cancelled child screen leaves the page
        // untouched.
        if (resultCode == RESULT_OK) {
            // Contact picker reply: the first account in RESULT_DATA receives a P2P custom message
            // wrapping the current page's topic in a TopicAttachment, and then the chat with that
            // account opens.
            if(requestCode == 2){
                ArrayList<String> selected = (ArrayList<String>) data.getSerializableExtra("RESULT_DATA");
                if (!selected.isEmpty()) {
                    int currentPos = viewPager.getCurrentItem();
                    View currentView = pageViews.get(currentPos);
                    CreateTopicInfo createTopicInfo = (CreateTopicInfo) currentView.getTag(R.id.tag_first);
                    String selectedAccount = selected.get(0);
                    TopicAttachment attachment = new TopicAttachment(createTopicInfo);
                    IMMessage message = MessageBuilder.createCustomMessage(selectedAccount, SessionTypeEnum.P2P, attachment);
                    message.setPushContent("推荐错题");
                    Logger.debug("----------account = "+selectedAccount);
                    NIMClient.getService(MsgService.class).sendMessage(message, false);
                    P2PMessageActivity.start(this, selectedAccount);
                }
                return;
            }
            // Joins the "result" list with commas, e.g. ["A","B","C"] gives "A,B,C". A missing
            // extra or an empty list leaves tag as "".
            String tag = "";
            if (data != null) {
                selectedItems = (List<String>) data
                        .getSerializableExtra("result");
                if (selectedItems != null) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (i == 0) {
                            tag += selectedItems.get(i);
                        } else {
                            tag += ("," + selectedItems.get(i));
                        }
                    }
                }
            }
            // The edit screen may have changed the stored topic, so the list is loaded again for
            // the subject ("" when no subject is known) and topicListCallback rebuilds every page.
            if (requestCode == REQUEST_EDIT_TOPIC) {
                topicDao.loadTopics(this, subjectInfo == null ? "" : subjectInfo.subjectType,
                        topicListCallback);
            }
            // Writes the joined choice into both the answer text view and the topic's mTextAnswer.
            // Both objects are changed in place, so setting the tags again stores the same
            // references.
            if (requestCode == 36) {// 单选题选项
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                TopicViewHolder viewHolder = (TopicViewHolder) currentView
                        .getTag(R.id.tag_second);
                CreateTopicInfo topicInfo = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                if (viewHolder != null) {
                    viewHolder.answerText.setText(tag);
                    topicInfo.mTextAnswer = tag;
                    currentView.setTag(R.id.tag_first, topicInfo);
                    currentView.setTag(R.id.tag_second, viewHolder);
                }
            } else if (requestCode == 22) {// 知识点
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                TopicViewHolder viewHolder = (TopicViewHolder) currentView
                        .getTag(R.id.tag_second);
                if (viewHolder != null) {
                    info.mKnowledgePoint = tag;
                    currentView.setTag(R.id.tag_first, info);
                    currentView.setTag(R.id.tag_second, viewHolder);
                    fillKnowledgeViews(viewHolder.knowledgeGroup, info);
                    if(TextUtils.isEmpty(info.mKnowledgePoint)){
                        viewHolder.knowledgeDivider.setVisibility(View.VISIBLE);
                    }
                }
            } else if (requestCode == 54 || requestCode == 21
                    || requestCode == 23 || requestCode == 24) {// 自定义标签
                String errorAnalyse = data.getStringExtra("errorAnalyse");
                String customTag = data.getStringExtra("custom_tag");
                String importance = data.getStringExtra("importance");
                String topicType = data.getStringExtra("topicType");
                String topicSource = data.getStringExtra("topicSource");
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                TopicViewHolder viewHolder = (TopicViewHolder) currentView
                        .getTag(R.id.tag_second);
                if (viewHolder != null) {
                    viewHolder.tagType.setText(customTag != null ? customTag
                            : "");
                    info.topicTag = customTag != null ? customTag : "";
                    info.mTopicType = topicType != null ? topicType : "";
                    info.mFaultAnilysis = errorAnalyse != null ? errorAnalyse : "";
                    info.topicSource = topicSource != null ? topicSource : "";
                    // The rating is found by position: if the returned label equals
                    // importances[i], the bar gets importance_values[i]. For example, a match at
                    // index 2 uses the third value. With no match the rating is left as it was.
                    String[] importances = getResources().getStringArray(
                            R.array.topic_importances);
                    int[] importance_values = getResources().getIntArray(
                            R.array.topic_importances_value);
                    String importance_text = importance != null ? importance
                            : "";
                    for (int i = 0; i < importances.length; i++) {
                        if (importance_text.equals(importances[i])) {
                            viewHolder.importanceRating
                                    .setRating(importance_values[i]);
                        }
                    }
                    info.mImportance = importance != null ? importance : "";
                    fillTagViews(viewHolder.allTagGroup, info);
                    currentView.setTag(R.id.tag_first, info);
                    currentView.setTag(R.id.tag_second, viewHolder);
                }
            } else if (requestCode == 25) {// 错误重做次数
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                TopicViewHolder viewHolder = (TopicViewHolder) currentView
                        .getTag(R.id.tag_second);
                if (viewHolder != null) {
                    int error_num = Integer.parseInt(tag);
                    viewHolder.errorNum.setText(String.format(getResources()
                            .getString(R.string.topic_error_num), error_num));
                    info.mErrorNum = Integer.parseInt(tag);
                    currentView.setTag(R.id.tag_first, info);
                    currentView.setTag(R.id.tag_second, viewHolder);
                }
            } else if (requestCode == 24) {// 重要程度
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                TopicViewHolder viewHolder = (TopicViewHolder) currentView
                        .getTag(R.id.tag_second);
                if (viewHolder != null) {
                    String[] importances = getResources().getStringArray(
                            R.array.topic_importances);
                    int[] importance_values = getResources().getIntArray(
                            R.array.topic_importances_value);
                    for (int i = 0; i < importances.length; i++) {
                        if (tag.equals(importances[i])) {
                            viewHolder.importanceRating
                                    .setRating(importance_values[i]);
                        }
                    }
                    info.mImportance = tag;
                    currentView.setTag(R.id.tag_first, info);
                    currentView.setTag(R.id.tag_second, viewHolder);
                }
            } else if (requestCode == 23) {// 错因分析
                String dataExtra = data.getStringExtra("errorAnalyse");

                String errorAnalyse = dataExtra == null ? "" : dataExtra;
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                TopicViewHolder viewHolder = (TopicViewHolder) currentView
                        .getTag(R.id.tag_second);
                if (viewHolder != null) {
                    info.mFaultAnilysis = errorAnalyse;
                    currentView.setTag(R.id.tag_first, info);
                    currentView.setTag(R.id.tag_second, viewHolder);
                }
            } else if (requestCode == 21) {// 题型
                int currentPos = viewPager.getCurrentItem();
                View currentView = pageViews.get(currentPos);
                CreateTopicInfo info = (CreateTopicInfo) currentView
                        .getTag(R.id.tag_first);
                TopicViewHolder viewHolder = (TopicViewHolder) currentView
                        .getTag(R.id.tag_second);
                if (viewHolder != null) {
                    info.mTopicType = tag;
                    currentView.setTag(R.id.tag_first, info);
                    currentView.setTag(R.id.tag_second, viewHolder);
                }
            }
        }
    }

    /**
     * Collects chip texts in a fixed order: topicSource, then the comma-separated parts of
     * mFaultAnilysis, mTopicType and topicTag. For example source "S", analysis "a,b", type "" and
     * tag "t" give S, a, b, t. Each chip is a CheckBox that cannot be clicked and has no button
     * image.
     */
    private void fillTagViews(AutoLineRadioGroup allTagGroup,
                              CreateTopicInfo createTopicInfo) {
        List<String> tags = new ArrayList<String>();
        if (!TextUtils.isEmpty(createTopicInfo.topicSource)) {
            tags.add(createTopicInfo.topicSource);
        }
        if (!TextUtils.isEmpty(createTopicInfo.mFaultAnilysis)) {
            if (createTopicInfo.mFaultAnilysis.contains(",")) {
                String[] faultAnilysises = createTopicInfo.mFaultAnilysis
                        .split(",");
                for (int i = 0; i < faultAnilysises.length; i++) {
                    tags.add(faultAnilysises[i]);
                }
            } else {
                tags.add(createTopicInfo.mFaultAnilysis);
            }
        }
        if (!TextUtils.isEmpty(createTopicInfo.mTopicType)) {
            if (createTopicInfo.mTopicType.contains(",")) {
                String[] topicTypes = createTopicInfo.mTopicType.split(",");
                for (int i = 0; i < topicTypes.length; i++) {
                    tags.add(topicTypes[i]);
                }
            } else {
                tags.add(createTopicInfo.mTopicType);
            }
        }
        if (!TextUtils.isEmpty(createTopicInfo.topicTag)) {
            if (createTopicInfo.topicTag.contains(",")) {
                String[] topicTags = createTopicInfo.topicTag.split(",");
                for (int i = 0; i < topicTags.length; i++) {
                    tags.add(topicTags[i]);
                }
            } else {
                tags.add(createTopicInfo.topicTag);
            }
        }
        // Old chips are removed first, so calling this again after an edit does not add the tags
        // twice.
        allTagGroup.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(tags.get(i));
            checkBox.setButtonDrawable(new ColorDrawable(0));
            // CommonUtils.dip2px turns the 8 and 4 density-independent units into pixels, giving
            // the chip wider side padding than top and bottom padding.
            checkBox.setPadding(CommonUtils.dip2px(8),
                    CommonUtils.dip2px(4), CommonUtils.dip2px(8),
                    CommonUtils.dip2px(4));
            checkBox.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
            checkBox.setClickable(false);
            checkBox.setTextSize(12.0f);
            checkBox.setTextColor(getResources()
                    .getColor(R.color.tag_text_color));
            allTagGroup.addView(checkBox);
        }
    }

    /**
     * Draws one chip per comma-separated knowledge point, with 13sp text instead of the 12sp used
     * for tag chips. An empty or null string leaves the group empty after clearing.
     */
    private void fillKnowledgeViews(AutoLineRadioGroup knowledgeGroup,
                                    CreateTopicInfo createTopicInfo) {
        knowledgeGroup.removeAllViews();
        String knowledgePoint = createTopicInfo.mKnowledgePoint;
        if (!TextUtils.isEmpty(knowledgePoint)) {
            if (knowledgePoint.contains(",")) {
                // split drops trailing empty strings, so "a,b," gives two chips, while "a,,b"
                // gives an empty middle chip.
                List<String> points = Arrays.asList(knowledgePoint.split(","));
                for (int i = 0; i < points.size(); i++) {
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(points.get(i));
                    checkBox.setButtonDrawable(new ColorDrawable(0));
                    checkBox.setPadding(CommonUtils.dip2px(8),
                            CommonUtils.dip2px(4), CommonUtils.dip2px(8),
                            CommonUtils.dip2px(4));
                    checkBox.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
                    checkBox.setClickable(false);
                    checkBox.setTextSize(13.0f);
                    checkBox.setTextColor(getResources()
                            .getColor(R.color.tag_text_color));
                    knowledgeGroup.addView(checkBox);
                }
            } else {
                CheckBox checkBox = new CheckBox(this);
                checkBox.setText(knowledgePoint);
                checkBox.setButtonDrawable(new ColorDrawable(0));
                checkBox.setPadding(CommonUtils.dip2px(8),
                        CommonUtils.dip2px(4), CommonUtils.dip2px(8),
                        CommonUtils.dip2px(4));
                checkBox.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
                checkBox.setClickable(false);
                checkBox.setTextSize(13.0f);
                checkBox.setTextColor(getResources()
                        .getColor(R.color.tag_text_color));
                knowledgeGroup.addView(checkBox);
            }
        }
    }

    @Override
    public void onResult(int type, ApiRequest request) {
        // Most result types are only passed on to the handler under the same code, which does the
        // UI work on its looper thread.
        switch (type) {
            case 311: {
                handler.sendEmptyMessage(311);
                break;
            }

            case 113:
                // Replaces topicList with the topics carried by the GiftTask. Message 0 then
                // matches helpInfo again and rebuilds the pages.
                topicList = ((GiftTask) request).getTopics();
                handler.sendEmptyMessage(0);
                break;
            case 201: {
                // Detail reply: each list entry whose id equals the returned id gets the returned
                // study plans (with states worked out first) and micro courses, and the same
                // values go to currentTopic, which must be non-null here.
                CreateTopicInfo topic = ((GiftTask)request).getTopicInfo();
                for(int i=0; i<topicList.size(); i++){
                    CreateTopicInfo temp = topicList.get(i);
                    if(temp.id == topic.id){
                        updateStudyPlanStates(topic.studyPlanInfos);
                        temp.studyPlanInfos = topic.studyPlanInfos;
                        currentTopic.studyPlanInfos = topic.studyPlanInfos;
                        temp.microCourses = topic.microCourses;
                        currentTopic.microCourses = topic.microCourses;
                        // The similar-topic count is copied from the reply only when the screen
                        // was not opened from auto sort. currentTopic then mirrors the entry's
                        // count either way.
                        if(!autoSort){
                            temp.similarTopicCount = topic.similarTopicCount;
                            if(temp.similarTopicCount < 1 && topic.similarTopicCount > 1){
                                temp.similarTopicCount = topic.similarTopicCount;
                            }
                        }
                        Logger.debug("tester----------------topicInfo.similarTopicCount:"+temp.similarTopicCount);
                        currentTopic.similarTopicCount = temp.similarTopicCount;
                    }
                }

                handler.sendEmptyMessage(201);
                break;
            }

            case 114:
                handler.sendEmptyMessage(114);
                break;
            case 202: {
                handler.sendEmptyMessage(202);
                break;
            }

            case 122:
                handler.sendEmptyMessage(122);
                break;
            case 185:
                handler.sendEmptyMessage(185);
                break;
            case 312: {
                handler.sendEmptyMessage(312);
                break;
            }

            case 190:
                handler.sendEmptyMessage(190);
                break;
            // Only a HelpTopicTask's failure is reported, and its error text travels to the
            // handler in msg.obj.
            case 189:
                if (request instanceof HelpTopicTask) {
                    Message msg = new Message();
                    msg.what = 189;
                    msg.obj = ((HelpTopicTask) request).getErrorMsg();
                    handler.sendMessage(msg);
                }

                break;

            default:
                break;
        }

    }

    /**
     * 更新学案的状态
     */
    private void updateStudyPlanStates(List<StudyPlanInfoForNew> studyPlanInfos) {
        // Sets each plan's state from its fields. Not submitted: "outOfDate" once now is past a
        // positive endTime, else "undeal"; a non-positive endTime counts as "outOfDate".
        // Submitted: "comment" if teacherFeedback is non-empty, else "uncomment". For example, an
        // unsubmitted plan with endTime one second ahead becomes "undeal". endTime is compared
        // with System.currentTimeMillis, so it is epoch milliseconds.
        if(studyPlanInfos != null){
            long currentTimeMillis = System.currentTimeMillis();
            for(int i=0; i<studyPlanInfos.size(); i++){
                StudyPlanInfoForNew studyPlanInfo = studyPlanInfos.get(i);
                if(studyPlanInfo.submitFlag == 0){
                    if(studyPlanInfo.endTime > 0){
                        if(currentTimeMillis > studyPlanInfo.endTime){
                            studyPlanInfo.state = "outOfDate";
                        }else{
                            studyPlanInfo.state = "undeal";
                        }
                    }else{
                        studyPlanInfo.state = "outOfDate";
                    }
                }else{
                    if(!TextUtils.isEmpty(studyPlanInfo.teacherFeedback)){
                        studyPlanInfo.state = "comment";
                    }else{
                        studyPlanInfo.state = "uncomment";
                    }

                }
            }
        }
    }

    public SubjectInfo getSubjectInfo() {
        return subjectInfo;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            subjectInfo = (SubjectInfo) intent.getSerializableExtra("subjectInfo");
            // The topicInfo extra is either a HelpInfo or a CreateTopicInfo; any other
            // serializable type would fail the cast in the else branch.
            Serializable s = intent.getSerializableExtra("topicInfo");
            if(s instanceof HelpInfo){
                helpInfo = (HelpInfo) s;
            }else{
                currentTopic = (CreateTopicInfo) s;
            }
            needShare = intent.getBooleanExtra("needShare", false);
            isFromTiMiaoSha = intent.getBooleanExtra(EXTRA_FROM_TIMIAOSHA, false);
            autoSort = intent.getBooleanExtra("isFormAutoSort", false);
            fetchAllSimilar = intent.getBooleanExtra(EXTRA_GET_ALL_SIMILAR_TOPIC, false);
            // The topics extra is read as an Object[] whose elements are CreateTopicInfo.
            // currentIndex is worked out here because the intent-list build path below does not
            // look for the matching page again.
            Object[] topics = (Object[]) intent.getSerializableExtra("topics");
            if(topics != null && topics.length > 0){
                for(int i=0; i<topics.length; i++){
                    if(topicList == null){
                        topicList = new ArrayList<>();
                    }
                    topicList.add((CreateTopicInfo) topics[i]);
                    if(currentTopic != null && (CreateTopicInfo) topics[i] != null
                            && currentTopic.mTopUrlKey != null && ((CreateTopicInfo) topics[i]).mTopUrlKey != null){
                        if (currentTopic.mTopUrlKey.equals(((CreateTopicInfo) topics[i]).mTopUrlKey) ) {
                            currentIndex = i;
                        }
                    }
                }
            }
         }

        topicDao = ClientApplication.getInstance().getDataManager();
        // userInfo provides pupilId for GiftTask and is passed to every TopicUploadRequest.
        userInfo = topicDao.getUserInfo(this);

        // 语音发送
        popupView = findViewById(R.id.rcChat_popup);
        recordingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        loadingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        micImage = (ImageView) findViewById(R.id.img1);
        cancelHintLayout = (LinearLayout) findViewById(R.id.del_re);
        volumeImage = (ImageView) findViewById(R.id.volume);

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        imageCache = new ImageCache(this);
        // Images and voice recordings for topics share Event.TOPIC_INFO_CACHE_DIR.
        imageCache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);
        progressLayout = (LinearLayout) findViewById(R.id.gif_progress_layout);
        progressImage = (ImageView) findViewById(R.id.progress_2);

        // 错题本
        pageViews = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.myviewpager);
        topicAdapter = new TopicAdapter(this, imageCache);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        if (subjectInfo != null) {
            titleView.setText(subjectInfo.subjectName);
        } else {
            titleView.setText(R.string.my_wrong_topic);
        }
        moreButton = (TextView) findViewById(R.id.btn_common);
        moreButton.setText("更多");
        moreButton.setOnClickListener(this);
        // With no list from the intent, topics are loaded through topicListCallback, which leads
        // to message 0. Otherwise the pages are built right away from the given list and message 1
        // attaches them.
        if (topicList == null) {
            startProgressAnimation();
            topicDao.loadTopics(this, subjectInfo == null ? "" : subjectInfo.subjectType,
                    topicListCallback);
        } else {
            startProgressAnimation();
            pageViews.clear();
            topicAdapter.setTopics(topicList);
            pagerAdapter = new TopicPagerAdapter();
            final int size = topicList.size();

            // Posted from onCreate, so this runs after onCreate, and therefore after checkNetwork,
            // returns. TopicAdapter flags set in checkNetwork are in place before getView builds
            // the pages.
            handler.post(new Runnable() {
                public void run() {
                    for (int i = 0; i < size; i++) {
                        View view = topicAdapter.getView(i);
                        pageViews.add(view);
                    }
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    private void startProgressAnimation() {
        progressLayout.setVisibility(View.VISIBLE);
        // scaleX steps from 0 to 1 in eleven values while pivotX is fixed at 0, so the image grows
        // from its left edge like a progress bar.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 0f,
                0.1f, 0.2f, 0.3f, 0.4f, 0.5f,
                0.6f, 0.7f, 0.8f, 0.9f, 1f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("pivotX", 0f);
        loadingAnimator = ObjectAnimator.ofPropertyValuesHolder(progressImage, p1, p2);
        loadingAnimator.setDuration(3000);
        // A repeat count of 2 means three runs in total: 3 × 3000 ms = 9 s before the animation
        // stops by itself.
        loadingAnimator.setRepeatCount(2);
        loadingAnimator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Share flow for a screen opened with needShare: the cached bitmaps of currentTopic's
        // image keys become one picture, are saved as a JPEG and are offered in a ShareDialog.
        if (needShare) {
            needShare = false;
            if (currentTopic != null) {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                loadingDialog = DialogUtils.createLoadingDialog(TopicViewActivityNew.this);
                loadingDialog.show();
                collectTopicImages(currentTopic.mTopUrlKey, bitmaps);
                Bitmap bitmap = null;
                // One bitmap is shared as it is, two or three are merged by ImageMerger.merge with
                // mode 1, and any other count leaves bitmap null so nothing is shared.
                if (bitmaps.size() == 1) {
                    bitmap = bitmaps.get(0);
                } else if (bitmaps.size() == 2) {
                    bitmap = ImageMerger.merge(1,
                            bitmaps.get(0), bitmaps.get(1));
                } else if (bitmaps.size() == 3) {
                    bitmap = ImageMerger.merge(1,
                            bitmaps.get(0), bitmaps.get(1), bitmaps.get(2));
                }
                dismissLoadingDialog();
                if (bitmap != null) {
                    // The file name includes the current time in milliseconds, e.g.
                    // topicSaveAndShare_<millis>.jpg, so repeated shares write separate files.
                    String share_file = Event.SHARE_FILES_DIR
                            .concat("topicSaveAndShare_")
                            .concat(String.valueOf(System.currentTimeMillis()))
                            .concat(".jpg");
                    File file1 = new File(share_file);
                    if (!file1.exists()) {
                        try {
                            BitmapUtils.saveBitmap(share_file, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Checked again after saving, because saveBitmap errors are only printed; the
                    // dialog opens only if a file was actually written.
                    if (new File(share_file).exists()) {
                        ShareDialog dialog = new ShareDialog(this, this,
                                R.style.shareDialogTheme, share_file);
                        dialog.setMode(0);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * s must be non-null. Each comma-separated key adds the ImageCache bitmap for that key in the
     * same order, so result gets one entry per key.
     */
    private void collectTopicImages(String s, ArrayList<Bitmap> result) {
        List<String> keys = new ArrayList<String>();
        if (s.contains(",")) {
            String[] split = s.split(",");
            for (int i = 0; i < split.length; i++) {
                keys.add(split[i]);
            }
        } else {
            keys.add(s);
        }
        for (int i = 0; i < keys.size(); i++) {
            Bitmap large = imageCache.getBitmap(keys.get(i));
            result.add(large);
        }
    }

    private void notifyDeleteIfToday(long createTime) {
        long todayStart = getTodayStartMillis();
        // 86399999 is 24 × 60 × 60 × 1000 − 1, the last millisecond of today. For example, with
        // midnight at T, a topic created at T + 3,600,000 (01:00) triggers the broadcast, while T
        // − 1 does not.
        if (todayStart <= createTime && createTime <= todayStart + 86399999){
            sendBroadcast(new Intent("delete_topic_success"));
        }
    }

    private long getTodayStartMillis() {
        // The Calendar uses the default time zone, so the start of today is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Opens the voice popup with the loading hint. After 300 ms it switches to the recording hint
     * unless loading is true. The microphone image is shown and the cancel hint hidden right away.
     */
    public void showVoicePanel(final boolean loading) {
        popupView.setVisibility(View.VISIBLE);
        loadingHintLayout.setVisibility(View.VISIBLE);
        recordingHintLayout.setVisibility(View.GONE);
        tooShortHintLayout.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loading) {
                    loadingHintLayout.setVisibility(View.GONE);
                    recordingHintLayout.setVisibility(View.VISIBLE);
                }

            }
        }, 300);
        micImage.setVisibility(View.VISIBLE);
        cancelHintLayout.setVisibility(View.GONE);
    }

    public void setCurrentTopic(CreateTopicInfo topic){
        // Only sets the field; the pager does not move and getCurrentTopic is unaffected.
        this.currentTopic = topic;
    }

    public CreateTopicInfo getCurrentTopic(){
        // Reads the tag of the page in view rather than the currentTopic field, so pageViews must
        // hold at least one page.
        int currentPos = viewPager.getCurrentItem();
        return (CreateTopicInfo) pageViews.get(currentPos).getTag(R.id.tag_first);
    }

    /**
     * Must run before startRecording or stopVoiceRecording, which call the recorder without a null
     * check.
     */
    public void initVoiceRecorder() {
        voiceRecorder = new VoiceRecorder();
        voiceRecorder.setOutputDir(Event.TOPIC_INFO_CACHE_DIR);
    }

    public void startRecording(String targetFile) {
        voiceRecorder.start(targetFile);
        // Starts amplitude polling 300 ms after recording begins. The poller reschedules itself
        // until stopVoiceRecording removes it.
        handler.postDelayed(volumePoller, POLL_DELAY_MS);
    }

    private void updateVolumeIcon(double amp) {
        // The amplitude is cut to an int and each pair of levels maps to one image: 0–1 amp1, 2–3
        // amp2, up to 10–11 amp6. Everything else, including 12 and above or negative values,
        // shows amp7. For example 5.9 becomes 5 and shows amp3.
        switch ((int) amp) {
            case 0:
            case 1:
                volumeImage.setImageResource(R.drawable.amp1);
                break;

            case 2:
            case 3:
                volumeImage.setImageResource(R.drawable.amp2);
                break;

            case 4:
            case 5:
                volumeImage.setImageResource(R.drawable.amp3);
                break;

            case 6:
            case 7:
                volumeImage.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volumeImage.setImageResource(R.drawable.amp5);
                break;

            case 10:
            case 11:
                volumeImage.setImageResource(R.drawable.amp6);
                break;

            default:
                volumeImage.setImageResource(R.drawable.amp7);
                break;
        }
    }

    public void setRecordingVisible(boolean visible) {
        recordingHintLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Returns whether the recording was written (see VoiceRecorder.stop). */
    public boolean stopVoiceRecording() {
        // Pending callbacks are removed before the recorder stops, so the poller does not sample a
        // stopped recorder or reschedule itself.
        handler.removeCallbacks(stopRecordingTask);
        handler.removeCallbacks(volumePoller);
        boolean written = voiceRecorder.stop();
        // Resets the volume icon to its lowest level for the next recording.
        volumeImage.setImageResource(R.drawable.amp1);
        return written;
    }

    /**
     * Shows the too-short hint for 500 ms. It then closes the whole voice popup and clears the
     * adapter's too-short flag.
     */
    public void showRecordingTooShort() {
        loadingHintLayout.setVisibility(View.GONE);
        recordingHintLayout.setVisibility(View.GONE);
        tooShortHintLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tooShortHintLayout.setVisibility(View.GONE);
                popupView.setVisibility(View.GONE);
                topicAdapter.setRecordTooShort(false);
            }
        }, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only closes the more menu if it exists and is showing; other dialogs are left alone.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the screen clears the loose files of TEMP_DIR and ROOT_DIR; clearDirectory keeps the
        // topic cache below ROOT_DIR, where voice recordings are written.
        ImageCache.clearDirectory(Event.TEMP_DIR);
        ImageCache.clearDirectory(Event.ROOT_DIR);
        // Releases the image cache and the adapter's player after the directories are cleared. A
        // recording is stopped only if a recorder was created.
        imageCache.release();
        topicAdapter.releasePlayer();
        if (voiceRecorder != null) {
            stopVoiceRecording();
        }
    }

    @Override
    public void checkNetwork() {
        // Applies launch flags to the adapter and the title bar: the isFromTiMiaoSha mode hides
        // the more button, and the hide-bottom extra goes to topicAdapter.
        if (isFromTiMiaoSha) {
            topicAdapter.setFromTiMiaoSha(true);
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }

        if (getIntent() != null) {
            boolean isHideBottom = getIntent().getBooleanExtra(EXTRA_HIDE_BOTTOM, false);
            topicAdapter.setHideBottom(isHideBottom);
        }
    }

    /**
     * Serves the prebuilt views in pageViews instead of inflating pages, and loads each page's
     * images when the pager adds it.
     */
    class TopicPagerAdapter extends PagerAdapter {
        public TopicPagerAdapter() {
            // Both option sets skip the memory cache, show placeholder images while loading and on
            // failure, and round corners with radius 10. They differ only in the disk cache, which
            // is off in the isFromTiMiaoSha mode.
            if (isFromTiMiaoSha)
                displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                        .cacheOnDisk(false).considerExifParams(true).showImageOnFail(R.drawable.topic_load_fail).showImageOnLoading(R.drawable.topic_loading)
                        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
            else
                displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                        .showImageOnFail(R.drawable.topic_load_fail).showImageOnLoading(R.drawable.topic_loading)
                        .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
                        .build();
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            CreateTopicInfo topic = (CreateTopicInfo) page.getTag(R.id.tag_first);

            TopicViewHolder holder = (TopicViewHolder) page.getTag(R.id.tag_second);
            // Question image URLs are ServerConfig.downloadUrlPrefix plus
            // ImageCache.getFileName(key). A list of two keys fills topicImage and topicImage1;
            // three keys also fill topicImage2. A list of any other size with a comma loads
            // nothing here.
            if (topic != null && !TextUtils.isEmpty(topic.mTopUrlKey) && holder != null) {
                if (topic.mTopUrlKey.contains(",")) { // 多张
                    String[] splits = topic.mTopUrlKey.split(",");
                    if (splits.length == 2) { // 两张
                        String url0 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[0]);
                        ImageLoader.getInstance().displayImage(url0, holder.topicImage, displayOptions, imageLoadListener);
                        holder.topicImage.setVisibility(View.VISIBLE);
                        String url1 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[1]);
                        ImageLoader.getInstance().displayImage(url1, holder.topicImage1, displayOptions, imageLoadListener);
                        holder.topicImage1.setVisibility(View.VISIBLE);
                    } else if (splits.length == 3) { // 三张
                        String url0 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[0]);
                        ImageLoader.getInstance().displayImage(url0, holder.topicImage, displayOptions, imageLoadListener);
                        holder.topicImage.setVisibility(View.VISIBLE);
                        String url1 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[1]);
                        ImageLoader.getInstance().displayImage(url1, holder.topicImage1, displayOptions, imageLoadListener);
                        holder.topicImage1.setVisibility(View.VISIBLE);
                        String url2 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[2]);
                        ImageLoader.getInstance().displayImage(url2, holder.topicImage2, displayOptions, imageLoadListener);
                        holder.topicImage2.setVisibility(View.VISIBLE);
                    }
                } else { // 一张
                    String url0 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(topic.mTopUrlKey);
                    ImageLoader.getInstance().displayImage(url0, holder.topicImage, displayOptions, imageLoadListener);
                    holder.topicImage.setVisibility(View.VISIBLE);
                }
            }
            // Answer images follow the same rule, but fill answerPicture1 to answerPicture3.
            if (!TextUtils.isEmpty(topic.mAnswerUrlKey)) {
                if (topic.mAnswerUrlKey.contains(",")) {
                    String[] splits = topic.mAnswerUrlKey.split(",");
                    if (splits.length == 2) { // 两张
                        String url0 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[0]);
                        ImageLoader.getInstance().displayImage(url0, holder.answerPicture1, displayOptions, imageLoadListener);
                        holder.answerPicture1.setVisibility(View.VISIBLE);
                        String url1 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[1]);
                        ImageLoader.getInstance().displayImage(url1,holder.answerPicture2,displayOptions, imageLoadListener);
                        holder.answerPicture2.setVisibility(View.VISIBLE);
                    } else if (splits.length == 3) { // 三张
                        String url0 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[0]);
                        ImageLoader.getInstance()
                                .displayImage(url0,holder.answerPicture1,
                                        displayOptions, imageLoadListener);
                        holder.answerPicture1.setVisibility(View.VISIBLE);
                        String url1 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[1]);
                        ImageLoader.getInstance()
                                .displayImage(url1, holder.answerPicture2,
                                        displayOptions, imageLoadListener);
                        holder.answerPicture2.setVisibility(View.VISIBLE);
                        String url2 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(splits[2]);
                        ImageLoader.getInstance()
                                .displayImage(url2, holder.answerPicture3,
                                        displayOptions, imageLoadListener);
                        holder.answerPicture3.setVisibility(View.VISIBLE);
                    }
                } else { // 一张
                    String url0 = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(topic.mAnswerUrlKey);
                    ImageLoader.getInstance()
                            .displayImage(url0, holder.answerPicture1,
                                    displayOptions, imageLoadListener);
                    holder.answerPicture1.setVisibility(View.VISIBLE);
                }
            }
            // Listeners are set every time a page is added, so a page rebuilt by message 201 or
            // 311 gets its click and check handlers again.
            if(holder != null){
                holder.sendToFriend.setOnClickListener(TopicViewActivityNew.this);
                holder.similarityContainer.setOnClickListener(TopicViewActivityNew.this);
                holder.addHelp.setOnClickListener(TopicViewActivityNew.this);
                holder.faultAgainGroup.setOnCheckedChangeListener(TopicViewActivityNew.this);
                holder.topicImage.setOnClickListener(TopicViewActivityNew.this);
                holder.topicImage1.setOnClickListener(TopicViewActivityNew.this);
                holder.topicImage2.setOnClickListener(TopicViewActivityNew.this);
                holder.answerPicture1.setOnClickListener(TopicViewActivityNew.this);
                holder.answerPicture2.setOnClickListener(TopicViewActivityNew.this);
                holder.answerPicture3.setOnClickListener(TopicViewActivityNew.this);
            }
            // The page view itself is returned as the key object, which isViewFromObject compares
            // by identity.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // After a delete, the pager can ask to destroy a position that no longer exists in
            // pageViews, so the view passed in is removed directly. When the list is empty, every
            // child is removed from the container.
            View page = (View) view;
            ((ViewPager) container).removeView(page);
            if(getCount() <= 0){
                ((ViewPager)container).removeAllViews();
            }

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marking every item as changed makes notifyDataSetChanged destroy and add all pages
            // again. This is how replaced or removed entries in pageViews reach the screen.
            return POSITION_NONE;
        }

        /**
         * The View-based finishUpdate, restoreState and startUpdate are left empty, and saveState
         * returns null, so the pager keeps no adapter state.
         */
        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * After a load, sets the view's width to the screen width minus 56 dp and scales the height by
     * the bitmap's aspect ratio. For example, a 1080 px screen at density 3 gives 1080 − 168 =
     * 912, and a 600 × 400 bitmap then gets height 912 / 600 × 400 = 608.
     */
    private static class ImageSizeListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if(bitmap != null){
                ImageView v = (ImageView) view;
                if (v != null) {
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    layoutParams.width = ClientApplication.getScreenWidth()
                            - (int) (CommonUtils.density * 56);
                    layoutParams.height = (int) (((float) layoutParams.width)
                            / bitmap.getWidth() * bitmap.getHeight());
                    v.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public BottomSelectDialog getMoreDialog() {
        // Created on first use and reused afterwards, so its listener is attached once.
        if (moreDialog == null) {
            moreDialog = new BottomSelectDialog(this, moreMenuItems);
            moreDialog.setListener(moreMenuListener);
        }
        return moreDialog;
    }

    /**
     * Position 0 opens the edit screen for the current page, position 1 asks to confirm a delete
     * and position 2 closes the menu.
     */
    private BottomSelectDialog.ItemSelectListener moreMenuListener = new BottomSelectDialog.ItemSelectListener() {
        @Override
        public void onItemSelected(View view, int position) {
            switch (position) {
                case 0: {
                    int currentPos = viewPager.getCurrentItem();
                    View currentView = pageViews.get(currentPos);
                    CreateTopicInfo topicInfo = (CreateTopicInfo) currentView
                            .getTag(R.id.tag_first);
                    Intent editIntent = new Intent(TopicViewActivityNew.this,
                            EditTopicViewActivity.class);
                    // The edit screen gets the topic with fromDraft and notSaveDraft both true.
                    // topicEdited is set before it starts, so leaving this screen reports an
                    // update even if the edit was cancelled.
                    editIntent.putExtra("topicCategory", topicInfo.mTopicCategory);
                    editIntent.putExtra("topicSubject", topicInfo.mSubjectType);
                    editIntent.putExtra("fromDraft", true);
                    editIntent.putExtra("notSaveDraft", true);
                    editIntent.putExtra("topicInfo", topicInfo);
                    topicEdited = true;
                    startActivityForResult(editIntent, REQUEST_EDIT_TOPIC);
                    break;
                }
                case 1:{
                    confirmDeleteTopic();
                    break;
                }

                case 2: {
                    moreDialog.dismiss();
                    break;
                }
            }

        }
    };
    /**
     * Does nothing when there are no pages. The topic is captured when the dialog is built, so
     * swiping before confirming does not change which topic is deleted.
     */
    public void confirmDeleteTopic() {
        int currentPos = viewPager.getCurrentItem();
        if (pageViews.size() > 0) {
            View scrapview = pageViews.get(currentPos);
            final CreateTopicInfo  topic;
            topic = (CreateTopicInfo) scrapview.getTag(R.id.tag_first);
            CustomAlertDialog.AlertBuilder build = new CustomAlertDialog.AlertBuilder(
                    TopicViewActivityNew.this);
            build.setTitle("警告")
                    .setMessage("点击确定后会永久删除本道题!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming shows the loading dialog and sends a TopicUploadRequest
                            // with operation 4. onResult passes the outcome to the handler as 311
                            // on success or 312 on failure.
                            showLoadingDialog();
                            TopicUploadRequest deleteRequest = new TopicUploadRequest(
                                    TopicViewActivityNew.this, topic, userInfo

                            );
                            deleteRequest
                                    .setOperation(4);
                            dispatchRequest(deleteRequest,
                                    TopicViewActivityNew.this);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        }
    }

    /**
     * The topic id is taken from the locally stored topic with the same image key, when one
     * exists. When subjectInfo is set, its name is part of the prompt. The request's
     * reply arrives as 189 or 190.
     */
    public void showHelpDialog() {
        int currentPos = viewPager.getCurrentItem();
        if (pageViews.size() > 0) {
            View scrapview = pageViews.get(currentPos);
            final CreateTopicInfo  topic;
            topic = (CreateTopicInfo) scrapview.getTag(R.id.tag_first);
            CreateTopicInfo oldTopic = topicDao.findTopicByUrlKey(
                    TopicViewActivityNew.this, topic.mTopUrlKey);
            if (oldTopic != null) {
                // The id is written into the page's own CreateTopicInfo, so later requests for
                // this page also use the stored id.
                topic.id = oldTopic.id;
            }
            String message = "需要加入教师的 \" "+(subjectInfo == null ? "" : subjectInfo.subjectName)+" \" 学科班级，教师才能收到求助，是否发起求助？";
            CustomAlertDialog.AlertBuilder build = new CustomAlertDialog.AlertBuilder(
                    this);
            build.setTitle("求助")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The help request is sent with the topic id and the value 1, and the
                            // dialog closes right after dispatch without waiting for the reply.
                            HelpTopicTask helpReq = new HelpTopicTask(
                                    topic.id,
                                    1);
                            dispatchRequest(helpReq, TopicViewActivityNew.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Acts only when error_yes becomes checked; RadioGroup calls this when the checked button
        // changes. The count goes up by one, is sent with a TopicUploadRequest operation 2, is
        // shown in the page's label and is saved in the local store.
        if (checkedId == R.id.error_yes) {// 再错一次
            int currentPos = viewPager.getCurrentItem();
            View currentView = pageViews.get(currentPos);
            CreateTopicInfo topicInfo = (CreateTopicInfo) currentView
                    .getTag(R.id.tag_first);
            topicInfo.mErrorNum++;
            TopicUploadRequest request = new TopicUploadRequest(this,
                    topicInfo, userInfo);
            request.setOperation(2);
            dispatchRequest(request, this);
            currentView.setTag(R.id.tag_first, topicInfo);
            TopicViewHolder viewHolder = (TopicViewHolder) currentView
                    .getTag(R.id.tag_second);
            if (viewHolder != null) {
                viewHolder.errorNum.setText(String.format(getResources()
                                .getString(R.string.topic_error_num),
                        topicInfo.mErrorNum));
                currentView.setTag(R.id.tag_second, viewHolder);
            }
            // The local store is updated after the request has been dispatched and the page
            // updated, with the same incremented count.
            topicDao.updateTopic(this, topicInfo, false);
        }
    }

    public void showLoadingDialog() {
        // Creates and shows a dialog only when none is held, so repeated calls do not stack
        // dialogs.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this);
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Setting the field to null lets the next showLoadingDialog create a new dialog instead of
        // finding the dismissed one and showing nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
