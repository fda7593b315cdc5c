/*
 * Builds the rows of an editable list of topics, where each row shows the topic and answer images
 * and offers pickers, a summary field and voice record and play controls. Every row is inflated
 * fresh in getView, and its listeners capture that row's topic. Each picker first hands the topic
 * to the activity through setCurrentTopic and then starts a screen for a result, with a request
 * code that tells the outcome apart. Summary edits are written straight into the topic. Recording
 * goes through the activity's recorder, and on release the file name and length in seconds go into
 * the activity's current topic before the list is refreshed. One MediaPlayer and one Handler are
 * shared by all rows, so at most one voice plays and animates at a time, and releasePlayer ends
 * that player.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.KnowledgePointSelectActivity;
import com.pridevio.activity.SchoolSelectActivity;
import com.pridevio.activity.TagActivity;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.utils.StatisticsUtil;
import com.telbevio.cuotibenexam.ui.CreateSelfExamAnswerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the create-topic screen. It binds each CreateTopicInfo to a row with pickers, a
 * summary field and voice record and play controls. The context must be a CreateSelfExamAnswerActivity,
 * because the constructor casts it.
 */
public class CreateTopicAdapter extends BaseAdapter {

    /**
     * Held by reference, so the summary watcher and the recorder change the caller's topic objects
     * directly.
     */
    private List<CreateTopicInfo> topics;
    /**
     * The same object as context, cast in the constructor so the picker, recorder and
     * current-topic methods can be called on it.
     */
    private CreateSelfExamAnswerActivity activity;
    private Context context;
    /**
     * Shared with the caller, and its cache directory is switched in getView for each row that has
     * a topic image.
     */
    private ImageCache imageCache;
    // 录音时间不足1秒时置为true
    private boolean tooShort = false;
    // 语音开始时间
    private long recordStartTime;
    // 语音结束时间
    private long recordEndTime;
    private final LayoutInflater inflater;
    /**
     * Delay in milliseconds between frames of the voice animation, so one three-frame cycle takes
     * 900 ms.
     */
    private static final int animationDelay = 300;
    /**
     * Name of the file being recorded, set on press and copied into the current topic on release
     * only when the recording is long enough.
     */
    private String voiceFileName;
    // 1: 未录音, 2: 录音中
    private int recordState = 1;
    /** 用以计算语音条长度和秒数之间比例的因子 */
    private int voiceWidthFactor = 0;
    /**
     * A single player for the whole list: starting a voice in one row stops any voice already
     * playing in another.
     */
    private MediaPlayer player = new MediaPlayer();
    private UserInfo user;
    /**
     * Used only for the topic image, which it resizes to its aspect ratio; answer images are
     * loaded with no listener.
     */
    private ImageLoadingListener imageListener = new CoverImageListener();
    DisplayImageOptions imageOptions;

    /**
     * Reads the screen width, the current user and the image options once, so later changes to any
     * of them are not seen by this adapter.
     */
    public CreateTopicAdapter(Context context, List<CreateTopicInfo> topics, ImageCache imageCache) {
        super();
        this.topics = topics;
        this.context = context;
        this.imageCache = imageCache;
        activity = (CreateSelfExamAnswerActivity) context;
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels: a voice bar is this many pixels wide at 60 seconds and
        // proportionally narrower below.
        voiceWidthFactor = windowManager.getDefaultDisplay().getWidth();
        user = ClientApplication.getInstance().getDataManager().getUserInfo(this.context);
        // Rounded corners with radius 10, a fallback drawable when loading fails, memory and disk
        // caching, and EXIF rotation applied.
        imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.topic_load_fail).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

    }

    /**
     * The previous list is cleared before being replaced, so any other holder of that list sees it
     * emptied; the caller must still call notifyDataSetChanged to redraw.
     */
    public void updateTopics(List<CreateTopicInfo> topics) {
        if (this.topics != null) {
            this.topics.clear();
        }
        this.topics = topics;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list shows no rows instead of failing.
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int pos) {

        // Returns null when no list is set; getView reads the topic's fields without checking for
        // null.
        return topics != null ? topics.get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {

        // The position is the id, so ids are not stable when rows are inserted or removed.
        return pos;
    }

    /**
     * Lets the activity reset the flag that the recorder sets after a short recording; it is
     * passed to showRecordingPopup on the next press.
     */
    public void setTooShort(boolean tooShort) {
        this.tooShort = tooShort;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A new row and holder are made on every call and convertView is not reused, so no
        // listener or text watcher from an earlier binding stays attached to the views.
        final ViewHolder holder = new ViewHolder();
        final CreateTopicInfo topic = (CreateTopicInfo) getItem(pos);
        View view = inflater.inflate(R.layout.create_topic_item, parent, false);

        holder.topicImage = (ImageView) view.findViewById(R.id.topic_view);

        if (topic != null && !TextUtils.isEmpty(topic.mTopUrlKey)) {
            // The image directory is shared state in imageCache and the application, so it holds
            // whichever row was bound last. Drafts use the topic cache directory and all other
            // topics use the temp directory.
            if (topic.isDraft == 1) {
                imageCache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);
                ClientApplication.getInstance().setImageDir(Event.TOPIC_INFO_CACHE_DIR);
            } else {
                imageCache.setCacheDir(Event.TEMP_DIR);
                ClientApplication.getInstance().setImageDir(Event.TEMP_DIR);
            }
            Log.d("topic_debug", "---------------dir:" + imageCache.getCacheDir());
            Log.d("topic_debug", "---------------name:" + ImageCache.getFileName(topic.mTopUrlKey));
            // The download URL is the server prefix followed by the file name that ImageCache
            // derives from the topic's key.
            String imageUrl = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(topic.mTopUrlKey);
            ImageLoader.getInstance().displayImage(imageUrl, holder.topicImage, imageOptions, imageListener);
            holder.topicImage.setVisibility(View.VISIBLE);
        }

        holder.answerText = (TextView) view.findViewById(R.id.text_answer);
        holder.answerText.setText(topic.mTextAnswer);
        holder.answerImage = (ImageView) view.findViewById(R.id.picture_answer);
        // The answer image is shown only when the topic has an answer key; otherwise the view
        // keeps the visibility set in the layout.
        if (topic != null && !TextUtils.isEmpty(topic.mAnswerUrlKey)) {
            String imageUrl = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(topic.mAnswerUrlKey);
            ImageLoader.getInstance().displayImage(imageUrl, holder.answerImage, imageOptions, null);
            holder.answerImage.setVisibility(View.VISIBLE);
        }
        holder.subjectLayout = (RelativeLayout) view.findViewById(R.id.subject_select_layout);
        // Opens the subject picker as single choice, filled with the names of all known subjects;
        // when the subject list is null the picker starts without items.
        holder.subjectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SchoolSelectActivity.class);
                List<SubjectInfo> subjects = SubjectManager.getInstance().getSubjects();
                if (subjects != null) {
                    ArrayList<String> items = new ArrayList<String>();
                    for (int i = 0; i < subjects.size(); i++) {
                        items.add(subjects.get(i).subjectName);
                    }
                    intent.putExtra("multiple_choice", false);
                    Bundle b = new Bundle();
                    intent.putStringArrayListExtra("select_items", items);
                }
                // The current topic must be set before the result screen starts, so the result can
                // be stored in this row's topic.
                activity.setCurrentTopic(topic);
                // Request code 33 marks a subject result; the other pickers use 53, 22, 54, 21, 23
                // and 24.
                activity.startActivityForResult(intent, 33);
                activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
            }

        });
        holder.subjectText = (TextView) holder.subjectLayout.findViewById(R.id.topic_subject);
        // Looks up the display name for the stored subject type; if no subject matches, the label
        // keeps its layout text. The other pickers treat a non-empty label as a chosen subject.
        if (!TextUtils.isEmpty(topic.mSubjectType)) {
            List<SubjectInfo> subjects = SubjectManager.getInstance().getSubjects();
            for (int i = 0; i < subjects.size(); i++) {
                if (subjects.get(i).subjectType.equals(topic.mSubjectType)) {
                    holder.subjectText.setText(subjects.get(i).subjectName);
                }
            }
            holder.subjectText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            holder.subjectText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        holder.sourceLayout = (RelativeLayout) view.findViewById(R.id.topic_source_layout);
        // The source, type, analysis and importance pickers all open TagActivity with the same
        // extras, so only their request codes differ.
        holder.sourceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StatisticsUtil.onEvent(context, "count_cuoti_source_click");
                // A picker opens only when the subject label has text; otherwise a toast asks for
                // a subject first.
                if (holder.subjectText != null && !TextUtils.isEmpty(holder.subjectText.getText().toString())) {
                    Intent intent = new Intent(activity, TagActivity.class);
                    intent.putExtra("subject", topic.mSubjectType);
                    intent.putExtra("custom_tag", topic.topicTag);
                    intent.putExtra("errorAnalyse", topic.mFaultAnilysis);
                    intent.putExtra("topicSource", topic.topicSource);
                    intent.putExtra("topicType", topic.mTopicType);
                    intent.putExtra("importance", topic.mImportance);
                    activity.setCurrentTopic(topic);
                    // Request code 53 marks a source result.
                    activity.startActivityForResult(intent, 53);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                } else {
                    Toast.makeText(context, "请选择学科!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView sourceText = (TextView) view.findViewById(R.id.topic_source);
        if (!TextUtils.isEmpty(topic.topicSource)) {
            sourceText.setText(topic.topicSource);
            sourceText.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            sourceText.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        holder.knowledgeLayout = (RelativeLayout) view.findViewById(R.id.knowledge_select_layout);
        holder.knowledgeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StatisticsUtil.onEvent(context, "count_knowledge_point_click");
                if (holder.subjectText != null && !TextUtils.isEmpty(holder.subjectText.getText().toString())) {
                    Intent intent = new Intent(activity, KnowledgePointSelectActivity.class);
                    Bundle b = new Bundle();
                    // The activity's knowledge tree and subject are passed as serialized extras,
                    // so they must be Serializable.
                    b.putSerializable("knowledge_point", (Serializable) activity.getTreeNodes());
                    b.putSerializable("subjectInfo", activity.getSubjectInfo());
                    intent.putExtras(b);
                    activity.setCurrentTopic(topic);
                    // Request code 22 marks a knowledge point result.
                    activity.startActivityForResult(intent, 22);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                } else {
                    Toast.makeText(context, "请选择学科!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView knowledge = (TextView) holder.knowledgeLayout.findViewById(R.id.topic_knowledge);
        if (!TextUtils.isEmpty(topic.mKnowledgePoint)) {
            knowledge.setText(topic.mKnowledgePoint);
            knowledge.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            knowledge.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        holder.tagLayout = (RelativeLayout) view.findViewById(R.id.topic_tag_select_layout);
        holder.tagLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag picker needs a network connection and checks it before the subject
                // check, so with no network it only shows the network toast.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(holder.subjectText.getText().toString())) {
                    Intent intent = new Intent(activity, TagActivity.class);
                    intent.putExtra("subject", topic.mSubjectType);
                    intent.putExtra("custom_tag", topic.topicTag);
                    intent.putExtra("errorAnalyse", topic.mFaultAnilysis);
                    intent.putExtra("topicSource", topic.topicSource);
                    intent.putExtra("topicType", topic.mTopicType);
                    intent.putExtra("importance", topic.mImportance);
                    activity.setCurrentTopic(topic);
                    // Request code 54 marks a tag result.
                    activity.startActivityForResult(intent, 54);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                    StatisticsUtil.onEvent(context, "count_create_tag_click");
                } else {
                    Toast.makeText(context, "请至少填写错题所属科目!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView tag = (TextView) holder.tagLayout.findViewById(R.id.topic_tag);
        if (!TextUtils.isEmpty(topic.topicTag)) {
            tag.setText(topic.topicTag);
            tag.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            tag.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        holder.typeLayout = (RelativeLayout) view.findViewById(R.id.topic_type_select_layout);
        holder.typeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StatisticsUtil.onEvent(context, "count_cuoti_type_click");
                if (holder.subjectText != null && !TextUtils.isEmpty(holder.subjectText.getText().toString())) {
                    Intent intent = new Intent(activity, TagActivity.class);
                    intent.putExtra("subject", topic.mSubjectType);
                    intent.putExtra("custom_tag", topic.topicTag);
                    intent.putExtra("errorAnalyse", topic.mFaultAnilysis);
                    intent.putExtra("topicSource", topic.topicSource);
                    intent.putExtra("topicType", topic.mTopicType);
                    intent.putExtra("importance", topic.mImportance);
                    activity.setCurrentTopic(topic);
                    // Request code 21 marks a topic type result.
                    activity.startActivityForResult(intent, 21);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                } else {
                    Toast.makeText(context, "请选择学科!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView type = (TextView) holder.typeLayout.findViewById(R.id.topic_type);
        if (!TextUtils.isEmpty(topic.mTopicType)) {
            type.setText(topic.mTopicType);
            type.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            type.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        holder.analyseLayout = (RelativeLayout) view.findViewById(R.id.error_analyse_select_layout);
        holder.analyseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StatisticsUtil.onEvent(context, "count_cuoti_analysics_click");
                if (holder.subjectText != null && !TextUtils.isEmpty(holder.subjectText.getText().toString())) {
                    Intent intent = new Intent(activity, TagActivity.class);
                    intent.putExtra("subject", topic.mSubjectType);
                    intent.putExtra("custom_tag", topic.topicTag);
                    intent.putExtra("errorAnalyse", topic.mFaultAnilysis);
                    intent.putExtra("topicSource", topic.topicSource);
                    intent.putExtra("topicType", topic.mTopicType);
                    intent.putExtra("importance", topic.mImportance);
                    activity.setCurrentTopic(topic);
                    // Request code 23 marks an error analysis result.
                    activity.startActivityForResult(intent, 23);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                } else {
                    Toast.makeText(context, "请选择学科!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView analyse = (TextView) holder.analyseLayout.findViewById(R.id.topic_error_analyse);
        if (!TextUtils.isEmpty(topic.mFaultAnilysis)) {
            analyse.setText(topic.mFaultAnilysis);
            analyse.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            analyse.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }
        holder.importanceLayout = (RelativeLayout) view.findViewById(R.id.importance_select_layout);
        holder.importanceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StatisticsUtil.onEvent(context, "count_important_click");
                if (holder.subjectText != null && !TextUtils.isEmpty(holder.subjectText.getText().toString())) {
                    Intent intent = new Intent(activity, TagActivity.class);
                    intent.putExtra("subject", topic.mSubjectType);
                    intent.putExtra("custom_tag", topic.topicTag);
                    intent.putExtra("errorAnalyse", topic.mFaultAnilysis);
                    intent.putExtra("topicSource", topic.topicSource);
                    intent.putExtra("topicType", topic.mTopicType);
                    intent.putExtra("importance", topic.mImportance);
                    activity.setCurrentTopic(topic);
                    // Request code 24 marks an importance result.
                    activity.startActivityForResult(intent, 24);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, 0);
                } else {
                    Toast.makeText(context, "请选择学科!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView importance = (TextView) holder.importanceLayout.findViewById(R.id.topic_importance);
        if (!TextUtils.isEmpty(topic.mImportance)) {
            importance.setText(topic.mImportance);
            importance.setTextColor(activity.getResources().getColor(R.color.selected_topic_color));
        } else {
            importance.setTextColor(activity.getResources().getColor(R.color.create_topic_item_text));
        }

        holder.summaryInput = (EditText) view.findViewById(R.id.topic_summarize);
        holder.summaryInput.setText(topic.mSummarize);
        // The watcher is added after setText, so binding the stored summary does not trigger
        // afterTextChanged.
        holder.summaryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                StatisticsUtil.onEvent(context, "count_reflection_summary_click");
                // Clearing the field also clears the summary in the topic.
                if (!TextUtils.isEmpty(e.toString())) {
                    topic.mSummarize = e.toString();
                } else {
                    topic.mSummarize = "";
                }
            }
        });

        // 语音录音相关
        holder.bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        holder.recordButton = (TextView) view.findViewById(R.id.btn_rcd);
        holder.divider = view.findViewById(R.id.summarize_devider);
        holder.popButton = (ImageView) view.findViewById(R.id.ivPopUp);
        // When the activity reports itself dead, the record toggle, the bottom bar and the divider
        // are hidden, so no new recording can start from this row.
        if (activity.isActivityDead()) {
            holder.popButton.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        // All rows share one touch listener, which saves the recording into the activity's current
        // topic and not into the row that was touched.
        holder.recordButton.setOnTouchListener(recordTouchListener);
        holder.popButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the record button; showing it also makes this row's topic the current
                // one, which is why the recording lands in the right topic.
                if (holder.recordButton.isShown()) {
                    holder.recordButton.setVisibility(View.GONE);
                } else {
                    activity.setCurrentTopic(topic);
                    holder.recordButton.setVisibility(View.VISIBLE);
                    holder.recordButton.setText(R.string.press_to_record);
                }
            }
        });

        holder.messageInput = (EditText) view.findViewById(R.id.et_sendmessage);
        holder.voiceText = (TextView) view.findViewById(R.id.tv_voice_content);
        holder.voiceLayout = (RelativeLayout) view.findViewById(R.id.voice_content_layout);
        holder.timeText = (TextView) view.findViewById(R.id.tv_time);
        // A stored length means a voice exists, so the bar is shown and the hint changes from
        // recording to updating.
        if (!TextUtils.isEmpty(topic.mVoiceMsgTime)) {
            holder.voiceLayout.setVisibility(View.VISIBLE);
            holder.voiceText.setVisibility(View.VISIBLE);
            // Multiplying before dividing keeps the pixel width exact in integers: 15 seconds on a
            // 1080-pixel screen gives 15 * 1080 / 60 = 270.
            int width = Integer.parseInt(topic.mVoiceMsgTime) * voiceWidthFactor / 60;
            holder.voiceText.setWidth(width);
            holder.timeText.setText(topic.mVoiceMsgTime + "\"");
            holder.messageInput.setHint(R.string.txt_update_record_content);
        } else {
            holder.voiceText.setVisibility(View.GONE);
            holder.messageInput.setHint(R.string.record_hint);
        }

        holder.voiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row becomes the target of the frame animation and of the completion
                // listener when its playback starts.
                if (player.isPlaying()) {
                    // Stops the playing voice, halts the animation and resets the previous row's
                    // icon to its last frame.
                    player.stop();
                    messageHandler.removeCallbacks(animationRunnable);
                    currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.yuyin3, 0, 0, 0);
                    // Clicking the playing row stops it and ends there; clicking another row
                    // starts that row's voice.
                    if (currentVoiceView != holder.voiceText) {
                        currentVoiceView = holder.voiceText;
                        playVoice(Event.TEMP_DIR + topic.mVoiceMsgUrl);
                    }
                } else {
                    currentVoiceView = holder.voiceText;
                    // Voice files are read from the temp directory, joined with the file name
                    // stored in the topic.
                    playVoice(Event.TEMP_DIR + topic.mVoiceMsgUrl);
                }
            }
        });

        // The holder and the topic are stored as tags on the row, the topic under its own key, so
        // other code can get them back from the view.
        view.setTag(holder);
        view.setTag(R.id.tag_topic_type, topic);

        return view;
    }

    public View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        // Returning true on ACTION_DOWN is what lets this listener receive the later UP or CANCEL
        // event of the same touch.
        public boolean onTouch(View v, MotionEvent event) {
            StatisticsUtil.onEvent(context, "count_sound_recording_click");
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
                return false;
            }
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
                return false;
            }
            // A press starts recording only when idle, and a release acts only while recording, so
            // extra presses or releases are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
                    return false;
                }
                // The button switches to its pressed look and release text while the finger is
                // down.
                v.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                ((TextView) v).setText(R.string.release_to_end);
                // The popup is told whether the last recording was too short.
                activity.showRecordingPopup(tooShort);
                // The file name is pupilId plus the start time with ".amr" appended, so every new
                // press writes to a new file name.
                recordStartTime = System.currentTimeMillis();
                voiceFileName = user.pupilId + recordStartTime + ".amr";
                // The old recording is kept until the new one is long enough to replace it.

                // The recorder is initialised before startRecording is called; the new name is
                // stored in the current topic on release once the recording is long enough.
                activity.initRecorder();
                activity.startRecording(voiceFileName);
                recordState = 2;
            } else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
                // The button goes back to its normal look before the result is checked, so it is
                // reset even when the recording is thrown away.
                v.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                activity.setRecordingHintVisible(false);
                // The activity reports whether the file was written; a recording that was not
                // written is treated like one that was too short.
                boolean written = activity.stopRecording();
                recordEndTime = System.currentTimeMillis();
                recordState = 1;
                // The difference is truncated to whole seconds: 1999 ms gives 1, and anything
                // under 1000 ms gives 0, which counts as too short, as does a recording that was
                // never written.
                int time = (int) ((recordEndTime - recordStartTime) / 1000);
                // Returning false here leaves the topic unchanged and keeps its old voice.
                if (time < 1 || !written) {
                    tooShort = true;
                    activity.showTooShortHint();
                    return false;
                } else {
                    v.setVisibility(View.GONE);
                    // The old voice file is deleted only after the new one passes the length
                    // check, so a short retry never loses the existing voice.
                    if (!TextUtils.isEmpty(activity.getCurrentTopic().mVoiceMsgUrl)) {
                        imageCache.deleteFile(activity.getCurrentTopic().mVoiceMsgUrl);
                    }
                    // The new file name and length in seconds are stored in the activity's current
                    // topic, which the pop button set.
                    activity.getCurrentTopic().mVoiceMsgUrl = voiceFileName;
                    activity.getCurrentTopic().mVoiceMsgTime = time + "";
                    // Redraws the list so the row shows the new voice bar and duration.
                    notifyDataSetChanged();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled touch, for example when the list takes over the gesture, ends the
                // recording like a release and keeps it if it is long enough.
                v.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                activity.setRecordingHintVisible(false);
                boolean written = activity.stopRecording();
                recordEndTime = System.currentTimeMillis();
                recordState = 1;
                int time = (int) ((recordEndTime - recordStartTime) / 1000);
                if (time < 1 || !written) {
                    tooShort = true;
                    activity.showTooShortHint();
                    return false;
                } else {
                    v.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(activity.getCurrentTopic().mVoiceMsgUrl)) {
                        imageCache.deleteFile(activity.getCurrentTopic().mVoiceMsgUrl);
                    }
                    activity.getCurrentTopic().mVoiceMsgUrl = voiceFileName;
                    activity.getCurrentTopic().mVoiceMsgTime = time + "";
                    notifyDataSetChanged();
                }
            }
            // Returning true consumes the event, including moves, so the touch stays with the
            // button.
            return true;
        }
    };

    /**
     * Plays the file at the given path with the shared player, stopping any earlier voice first.
     */
    private void playVoice(String filePath) {
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            // reset returns the player to the idle state, in which setDataSource is accepted even
            // after an earlier playback.
            player.reset();
            player.setDataSource(filePath);
            // prepare is synchronous, so the file is loaded before start is called.
            player.prepare();
            player.start();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    messageHandler.post(animationRunnable);
                }
            });
            // When playback ends, the frame counter is cleared, the icon returns to its last frame
            // and the repeating animation is removed.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    animationFrame = 0;
                    currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.yuyin3, 0, 0, 0);
                    messageHandler.removeCallbacks(animationRunnable);
                }
            });
        } catch (Exception e) {
            // Any failure, such as a missing file, is printed and swallowed, so nothing plays and
            // no error reaches the user.
            e.printStackTrace();
        }
    }

    /**
     * After release the player cannot be used again, so this must be the last call on the
     * adapter's playback.
     */
    public void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

    /**
     * The row whose voice is playing; the animation and the completion listener draw their frames
     * on this view.
     */
    private TextView currentVoiceView;
    /**
     * Used only to post and remove animationRunnable on the main thread; handleMessage does
     * nothing.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
        };
    };
    /**
     * Index of the next animation frame, from 0 to 2.
     */
    int animationFrame = 0;

    /**
     * Draws one frame and posts itself again after animationDelay, so it repeats until
     * removeCallbacks is called.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            updateAnimationFrame(animationFrame);
            messageHandler.postDelayed(animationRunnable, animationDelay);
        }
    };

    /**
     * Frames 0 and 1 move the counter forward and frame 2 sets it back to 0, giving yuyin1,
     * yuyin2, yuyin3 and then yuyin1 again; any other index draws nothing.
     */
    private void updateAnimationFrame(int index) {
        switch (index) {
            case 0:
                animationFrame++;
                currentVoiceView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.yuyin1, 0, 0, 0);
                break;
            case 1:
                animationFrame++;
                currentVoiceView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.yuyin2, 0, 0, 0);
                break;
            case 2:
                animationFrame = 0;
                currentVoiceView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.yuyin3, 0, 0, 0);
                break;
        }
    }

    /**
     * Holds the views of one row; a new holder is made for each row and stored as the row's tag.
     */
    public class ViewHolder {

        public ImageView topicImage;//题目
        public TextView answerText;//答案文字
        public ImageView answerImage;//答案图片
        public ImageButton extraButton;
        public TextView subjectText;
        public RelativeLayout typeLayout;
        public RelativeLayout analyseLayout;
        public RelativeLayout subjectLayout;
        public RelativeLayout tagLayout;
        public RelativeLayout knowledgeLayout;
        public RelativeLayout importanceLayout;
        public RelativeLayout sourceLayout;
        public EditText summaryInput;
        public EditText messageInput;
        public TextView timeText;
        public RelativeLayout bottomLayout;
        public View divider;
        public TextView recordButton;
        public ImageView popButton;
        public TextView voiceText;
        public RelativeLayout voiceLayout;
    }

    /**
     * Sizes the topic image to the screen width less 56 dp and keeps the image's aspect ratio.
     */
    private static class CoverImageListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap or a null view leaves the layout size as it was.
            if (loadedImage != null) {
                ImageView iv = (ImageView) view;
                if (iv != null) {
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    // On a 1080-pixel screen with density 3 the width is 1080 - 168 = 912 pixels.
                    lp.width = ClientApplication.getScreenWidth() - (int) (56 * CommonUtils.density);
                    // Height is the width divided by the image width, times the image height: a
                    // 600 by 400 image at width 912 gives 912 / 600 * 400 = 608.
                    lp.height = (int) ((float) lp.width / loadedImage.getWidth() * loadedImage.getHeight());
                    iv.setLayoutParams(lp);
                }
            }
        }
    }
}
