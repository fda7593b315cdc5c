/*
 * Builds one full page per topic for a view that asks for pages by position through ItemSource,
 * and owns the voice-note player and hold-to-record button that all pages share. setTopics copies
 * the list. getView then inflates a fresh layout for the requested position and fills in text, tag
 * chips, rating, the voice row, and the micro-course and study-plan lists. It then hides sections
 * according to the flags set beforehand. Playback uses one MediaPlayer and one animation Runnable
 * for every page, with currentVoiceView pointing at the row last tapped. Recording goes through
 * the host TopicViewActivityNew, which the context must be, and its result is written into that
 * activity's current topic.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.StudyPlanActivityForNew;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.AutoLineRadioGroup;
import com.pridevio.view.CustomListView;
import com.pridevio.view.ItemSource;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pages are never recycled: each getView call inflates a new layout, so per-page references live
 * in a TopicViewHolder stored on the page as a tag.
 */
public class TopicAdapter implements ItemSource {

    /**
     * Interval between frames of the three-frame speaker animation, so one full cycle takes 900
     * ms.
     */
    private static final int VOICE_ANIM_DELAY_MS = 300;
    /**
     * recordState is STATE_IDLE between recordings and the literal 2 while one runs;
     * RecordTouchListener checks both values before acting on a touch.
     */
    private static final int STATE_IDLE = 1;
    private Context context;
    /**
     * The adapter's own list, filled only by setTopics; every position passed to getTopic, getView
     * and getItemInfo indexes into it.
     */
    private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();
    private LayoutInflater inflater;
    private ImageCache imageCache;
    /**
     * Target of message 1 on animHandler, together with subjectType; both must be set before that
     * message is handled.
     */
    private ImageView subjectIcon;
    private String subjectType;
    /**
     * Refreshed on every getCount call, so it holds the size last reported.
     */
    private int itemCount = 0;
    /**
     * The same object as context, cast in the constructor; it drives the recording panel and
     * supplies the topic that receives a new voice note.
     */
    private TopicViewActivityNew activity;

    /**
     * Holds the screen width taken in the constructor; voice rows get a width of seconds times
     * this value divided by 60.
     */
    private int pixelsPerSecond = 0;

    /**
     * Read once in the constructor; its pupilId is the prefix of every recording file name.
     */
    private UserInfo currentUser;
    /**
     * File name chosen on press; it is stored into the current topic only if the recording passes
     * the length check on release.
     */
    private String recordFileName;
    /**
     * Wall-clock millis at press and at release; their difference divided by 1000 is the recorded
     * length in whole seconds.
     */
    private long recordStartTime;
    private long recordEndTime;
    /**
     * One player shared by every page, so starting any voice note goes through the same instance
     * that may still be playing another.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Read only while a page is built; changing it later leaves pages already built as they are.
     */
    private boolean hideComments;
    private int recordState = STATE_IDLE;
    /**
     * Set after a recording fails the length check and handed to showVoicePanel on the next press;
     * in the code shown only setRecordTooShort clears it.
     */
    private boolean recordTooShort = false;
    /**
     * Row whose speaker icon the animation and the completion listener update; each tap on a voice
     * row replaces it.
     */
    private TextView currentVoiceView;
    private boolean hideSimilarity = false;
    private boolean fromTiMiaoSha = false;
    private boolean hideBottom = false;


    /**
     * Takes effect for pages built after the call.
     */
    public void setHideComments(boolean hide) {
        hideComments = hide;
    }

    public boolean getHideSimilarity() {
        return hideSimilarity;
    }

    /**
     * When true, getView hides the comment container as well as the similarity block.
     */
    public void setHideSimilarity(boolean hide) {
        hideSimilarity = hide;
    }

    /**
     * Topics found through search are not the pupil's own: their pages offer no "wrong again",
     * re-recording or help request.
     */
    public void setFromTiMiaoSha(boolean fromTiMiaoSha) {
        this.fromTiMiaoSha = fromTiMiaoSha;
    }

    /**
     * Hides the bottom actions of each page (send to a friend, ask for help, wrong again).
     */
    public void setHideBottom(boolean hideBottom) {
        this.hideBottom = hideBottom;
    }

    /**
     * The context must be a TopicViewActivityNew, or the cast below throws ClassCastException.
     */
    public TopicAdapter(Context context, ImageCache imageCache) {
        this.context = context;
        activity = (TopicViewActivityNew) context;
        // The user info is read once here, so the adapter keeps using this object for every
        // recording it names.
        currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(context);
        this.imageCache = imageCache;
        inflater = LayoutInflater.from(this.context);
        // The screen width in pixels is used as the width for a 60-second clip. See the width
        // calculation in getView.
        pixelsPerSecond = ClientApplication.getScreenWidth();
    }

    /**
     * Clears the internal list and then copies the element references, so later changes to the
     * caller's list are not seen until the next call.
     */
    public void setTopics(List<CreateTopicInfo> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
    }

    @Override
    public int getCount() {
        itemCount = topics.size();
        return itemCount;
    }

    public CreateTopicInfo getTopic(int position) {
        // Throws IndexOutOfBoundsException for any position outside zero to getCount minus one.
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Built with the constructor thread's looper, so the adapter must be created on a thread that
     * has one, such as the main thread; the voice animation Runnable is also posted here.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Loads the subject image through the cache, synchronized on the icon view, and
                // reveals the icon only when loadImage reports success.
                case 1:
                    synchronized (subjectIcon) {
                        if (imageCache.loadImage(subjectType, subjectIcon)) {
                            subjectIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    };

    public void setRecordTooShort(boolean recordTooShort) {
        this.recordTooShort = recordTooShort;
    }

    @Override
    public View getView(int position) {
        // A new holder and a newly inflated layout on every call; nothing is reused between pages.
        final TopicViewHolder holder = new TopicViewHolder();
        final CreateTopicInfo info = getTopic(position);
        holder.studyPlans = info.studyPlanInfos;
        holder.microCourses = info.microCourses;
        // Inflated without a parent, so the root's layout parameters from the XML are not applied
        // until the page is attached.
        View convertView = inflater.inflate(R.layout.topic_view_layout_new, null);

        holder.topicImage = (ImageView) convertView.findViewById(R.id.topic_view);
        holder.topicImage1 = (ImageView) convertView.findViewById(R.id.topic_view1);
        holder.topicImage2 = (ImageView) convertView.findViewById(R.id.topic_view2);
        // 加载新的 tag
        holder.allTagGroup = (AutoLineRadioGroup) convertView.findViewById(R.id.allTag_autoLineTag);
        holder.knowledgeGroup = (AutoLineRadioGroup) convertView.findViewById(R.id.knowledge_point_rg);
        holder.knowledgeDivider = convertView.findViewById(R.id.knowledge_point_divide_line);
        // Must run after both tag groups are looked up, because it adds chip views into them.
        bindTagViews(holder, info);

        // Both branches look up the same view; only a non-empty answer is written into it.
        if (!CommonUtils.isEmpty(info.mTextAnswer)) {
            holder.answerText = (TextView) convertView.findViewById(R.id.text_answer_content);
            holder.answerText.setText(info.mTextAnswer);

        } else {
            holder.answerText = (TextView) convertView.findViewById(R.id.text_answer_content);

        }
        holder.commentContainer = (LinearLayout) convertView.findViewById(R.id.comment_container);
        holder.expandButton = (ImageView) convertView.findViewById(R.id.examContextTwo);
        holder.expandButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.examContextTwo:
                        // isShown is false for a GONE or INVISIBLE container, so on a page built
                        // with comments hidden the first tap reveals them. Hiding uses INVISIBLE,
                        // which keeps the space the container takes.
                        if (holder.commentContainer.isShown()) {
                            holder.commentContainer.setVisibility(View.INVISIBLE);
                            Animation anim = AnimationUtils.loadAnimation(context,
                                    R.anim.comment_fade_out);
                            holder.commentContainer.startAnimation(anim);
                        } else {
                            holder.commentContainer.setVisibility(View.VISIBLE);
                            Animation anim = AnimationUtils
                                    .loadAnimation(context, R.anim.comment_fade_in);
                            holder.commentContainer.startAnimation(anim);
                        }
                        break;
                }
            }
        });
        holder.answerPicture1 = (ImageView) convertView
                .findViewById(R.id.picture_answer_content);
        holder.answerPicture2 = (ImageView) convertView.findViewById(R.id.picture_answer_content1);
        holder.answerPicture3 = (ImageView) convertView.findViewById(R.id.picture_answer_content2);
        holder.updateAnswerButton = (ImageView) convertView.findViewById(R.id.update_answer);
        holder.tagType = (TextView) convertView.findViewById(R.id.topic_tag_type);
        holder.tagType.setText(info.topicTag);
        holder.examIndex = (TextView) convertView.findViewById(R.id.examContext);
        // One-based page number: position 0 shows 1.
        holder.examIndex.setText("" + (position + 1));
        holder.examKnowledge = (TextView) convertView.findViewById(R.id.examknowledge);
        holder.importanceRating = (RatingBar) convertView.findViewById(R.id.rat_create_importance);
        // The rating is the one-based index of the first matching entry in topic_importances, so a
        // match at index 2 gives three stars. With no match the bar keeps its layout default.
        String[] importances = context.getResources().getStringArray(R.array.topic_importances);
        if (!CommonUtils.isEmpty(info.mImportance)) {
            for (int i = 0; i < importances.length; i++) {
                if (info.mImportance.equals(importances[i])) {
                    holder.importanceRating.setRating(i + 1);
                    break;
                }
            }
        } else {
            holder.importanceRating.setRating(0);
        }
        holder.errorNum = (TextView) convertView.findViewById(R.id.error_num_content);
        // mErrorNum is formatted into the topic_error_num template.
        holder.errorNum.setText(String.format(context.getResources().getString(R.string.topic_error_num), info.mErrorNum));
        holder.summary = (TextView) convertView.findViewById(R.id.summarize_content);
        if (!CommonUtils.isEmpty(info.mSummarize)) {
            holder.summary.setText(info.mSummarize);
        }
        holder.otherInfo = (TextView) convertView.findViewById(R.id.other_info);
        // Days are compared as yyyyMMdd strings in the default time zone. A topic created on the
        // current day shows the today prefix with hours and minutes; any other day shows month,
        // day and time.
        Date date = new Date(info.mCreateTime);
        SimpleDateFormat timeFmt = new SimpleDateFormat("MM月dd号 HH:mm");
        SimpleDateFormat simpleFmt = new SimpleDateFormat("HH:mm");
        SimpleDateFormat yyyyMMddFormat = new SimpleDateFormat("yyyyMMdd");
        StringBuffer buff = new StringBuffer();
        if (yyyyMMddFormat.format(date).equals(yyyyMMddFormat.format(new Date(System.currentTimeMillis())))) {
            buff.append("今天 ").append(simpleFmt.format(date));
        } else {
            buff.append(timeFmt.format(date));
        }

        // Subject name and tag are appended after slashes, giving time/subject/tag. An unknown
        // subject key still appends the no_subject text.
        if (!TextUtils.isEmpty(info.mSubjectType)) {
            buff.append("/" + getSubjectName(info.mSubjectType));
        }
        if (!TextUtils.isEmpty(info.topicTag)) {
            buff.append("/" + info.topicTag);
        }
        if (!TextUtils.isEmpty(buff)) {
            holder.otherInfo.setText(buff);
        }
        holder.sendToFriend = (TextView) convertView.findViewById(R.id.tv_send_topic_to_friend);
        holder.similarityTitle = (TextView) convertView.findViewById(R.id.tv_similarity_title);
        holder.similarityContainer = convertView.findViewById(R.id.similarity_container);
        holder.similarityContent = (TextView) convertView.findViewById(R.id.tv_similarity_content);
        // hideSimilarity also hides the comments. The similarity block further down can only hide
        // its container, never show it, so this choice stands.
        if (hideSimilarity) {
            holder.commentContainer.setVisibility(View.GONE);
            holder.similarityContainer.setVisibility(View.GONE);
        }
        if (hideComments) {
            holder.commentContainer.setVisibility(View.GONE);
        }

        // Hidden further down for fromTiMiaoSha or hideBottom.
        holder.faultAgainGroup = (RadioGroup) convertView.findViewById(R.id.fault_again_group);

        // 语音内容
        holder.voiceContent = (TextView) convertView.findViewById(R.id.tv_voice_content);
        holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_content_layout);
        holder.voiceTime = (TextView) convertView.findViewById(R.id.tv_time);
        if (!TextUtils.isEmpty(info.mVoiceMsgTime)) {
            holder.voiceLayout.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.divider_eight).setVisibility(View.VISIBLE);
            holder.voiceContent.setVisibility(View.VISIBLE);
            // The cast truncates the parsed float before the multiply: "12.7" on a 1080-pixel
            // screen gives 12 * 1080 / 60 = 216 pixels. A non-numeric time throws
            // NumberFormatException, and the page is not built.
            int iWidth = (int) Float.parseFloat(info.mVoiceMsgTime) * pixelsPerSecond / 60;
            holder.voiceContent.setWidth(iWidth);
            holder.voiceContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin3, 0, 0, 0);
            // Only whole seconds are shown: "12.7" is shown as 12 followed by a double-quote mark.
            if (info.mVoiceMsgTime.contains(".")) {
                holder.voiceTime.setText(info.mVoiceMsgTime.substring(0, info.mVoiceMsgTime.indexOf("."))
                        + "\"");
            } else {
                holder.voiceTime.setText(info.mVoiceMsgTime + "\"");
            }
        } else {
            // Without a voice time, the row and its divider are hidden; the tap listener below is
            // attached anyway.
            convertView.findViewById(R.id.divider_eight).setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.voiceContent.setVisibility(View.GONE);
        }
        // A tap while anything plays stops the shared player, whichever row started it; otherwise
        // it plays this topic's stored file.
        holder.voiceContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before stopping or playing, so the animation and the completion listener act
                // on this row.
                currentVoiceView = holder.voiceContent;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    animHandler.removeCallbacks(voiceAnimRunnable);
                    holder.voiceContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin3, 0, 0, 0);
                } else {
                    // The path is the cache directory constant followed by the stored file name.
                    playVoice(Event.TOPIC_INFO_CACHE_DIR + info.mVoiceMsgUrl);
                }

            }
        });
        // 试题更新: 录音初始化
        holder.updateVoiceLayout = (LinearLayout) convertView.findViewById(R.id.update_voice_content_layout);
        holder.updateSendText = (TextView) convertView.findViewById(R.id.et_update_sendmessage);
        holder.recordButton = (TextView) convertView.findViewById(R.id.btn_update_rcd);
        // Each page gets its own listener bound to its holder, but the recording state lives in
        // adapter fields shared by all pages.
        holder.recordButton.setOnTouchListener(new RecordTouchListener(holder));
        holder.updateVoiceButton = (ImageView) convertView.findViewById(R.id.iv_update_voice);
        // Switches between typing and recording: after each tap exactly one of the text field and
        // the record button is visible.
        holder.updateVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.updateSendText.isShown()) {
                    holder.updateSendText.setVisibility(View.GONE);
                    holder.recordButton.setVisibility(View.VISIBLE);
                } else {
                    holder.updateSendText.setVisibility(View.VISIBLE);
                    holder.recordButton.setVisibility(View.GONE);
                }

            }
        });
        holder.newVoiceContent = (TextView) convertView.findViewById(R.id.tv_new_voice_content);
        holder.newVoiceTime = (TextView) convertView.findViewById(R.id.tv_new_time);
        holder.newVoiceLayout = (LinearLayout) convertView.findViewById(R.id.rl_new_voice_content);
        // Plays the path built from info.mVoiceMsgUrl, the same way as the voice row above.
        holder.newVoiceContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentVoiceView = holder.newVoiceContent;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    animHandler.removeCallbacks(voiceAnimRunnable);
                    holder.newVoiceContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin3, 0, 0, 0);
                } else {
                    playVoice(Event.TOPIC_INFO_CACHE_DIR + info.mVoiceMsgUrl);
                }
            }
        });
        holder.addHelp = (TextView) convertView.findViewById(R.id.add_help);
        //试题详情界面:录播列表
        holder.microCourseCount = (TextView) convertView.findViewById(R.id.micro_course_count);
        // The list field is assigned further down; the listener reads it only when tapped, after
        // getView has returned. Each arrow drawable gets explicit bounds because
        // setCompoundDrawables draws with the bounds already set on the drawable.
        holder.microCourseCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.microCourseList.isShown()) {
                    holder.microCourseList.setVisibility(View.GONE);
                    Drawable micDrawable = context.getResources().getDrawable(R.drawable.arrow_bottom);
                    micDrawable.setBounds(0, 0, micDrawable.getIntrinsicWidth(), micDrawable.getIntrinsicHeight());
                    holder.microCourseCount.setCompoundDrawables(null, null, micDrawable, null);
                } else {
                    Drawable micDrawable = context.getResources().getDrawable(R.drawable.arrow_up);
                    micDrawable.setBounds(0, 0, micDrawable.getIntrinsicWidth(), micDrawable.getIntrinsicHeight());
                    holder.microCourseCount.setCompoundDrawables(null, null, micDrawable, null);
                    holder.microCourseList.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.microCourseList = (CustomListView) convertView.findViewById(R.id.micro_course_list);
        holder.microCourseList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The row view's plain tag holds the MicroCourseInfo set by
                        // VideoAdapter.getView. The extras carry the whole list and the tapped
                        // position alongside the chosen course.
                        MicroCourseInfo microInfo = (MicroCourseInfo) view
                                .getTag();
                        Intent mediaIntent = new Intent(context,
                                MediaPlayActivityForMicroCourse.class);
                        mediaIntent.putExtra("course_id", microInfo.courseId);
                        mediaIntent.putExtra("headUrlId", microInfo.headUrlId);
                        mediaIntent.putExtra("micNumber", holder.microCourses.size());
                        // The cast throws ClassCastException if the list's runtime class is not
                        // Serializable.
                        mediaIntent.putExtra("micro_infos", (Serializable) holder.microCourses);
                        mediaIntent.putExtra("curPosition", position);
                        context.startActivity(mediaIntent);
                    }
                });
        // The holder is created fresh in this call, so a new adapter is built for every page.
        if (holder.microCourseAdapter == null) {
            holder.microCourseAdapter = new VideoAdapter(context, holder.microCourses);
        }
        holder.microCourseList.setAdapter(holder.microCourseAdapter);
        holder.microCourseLayout = (LinearLayout) convertView.findViewById(R.id.micro_course_layout);
        // The block is shown only for a non-null, non-empty list, and the format receives the
        // count.
        if ((holder.microCourses != null && holder.microCourses.size() > 0)) {
            holder.microCourseCount.setText(String.format(context.getString(R.string.micro_course_format), holder.microCourses.size()));
            holder.microCourseLayout.setVisibility(View.VISIBLE);
        } else {
            holder.microCourseLayout.setVisibility(View.GONE);
        }
        //试题详情界面:学习计划列表
        holder.studyPlanCount = (TextView) convertView.findViewById(R.id.study_plan_count);
        holder.studyPlanCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle as the micro-course list: a collapsed list shows the down arrow, an
                // expanded one the up arrow.
                if (holder.studyPlanList.isShown()) {
                    holder.studyPlanList.setVisibility(View.GONE);
                    Drawable micDrawable = context.getResources().getDrawable(R.drawable.arrow_bottom);
                    micDrawable.setBounds(0, 0, micDrawable.getIntrinsicWidth(), micDrawable.getIntrinsicHeight());
                    holder.studyPlanCount.setCompoundDrawables(null, null, micDrawable, null);
                } else {
                    Drawable micDrawable = context.getResources().getDrawable(R.drawable.arrow_up);
                    micDrawable.setBounds(0, 0, micDrawable.getIntrinsicWidth(), micDrawable.getIntrinsicHeight());
                    holder.studyPlanCount.setCompoundDrawables(null, null, micDrawable, null);
                    holder.studyPlanList.setVisibility(View.VISIBLE);
                }
            }
        });
        holder.studyPlanList = (CustomListView) convertView.findViewById(R.id.study_plan_list);
        holder.studyPlanList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Reads the plan that StudyPlanAdapter stored under tag_second on each
                        // row.
                        StudyPlanInfoForNew studyPlan = (StudyPlanInfoForNew) view
                                .getTag(R.id.tag_second);
                        Intent studyPlanActIntent = new Intent(context,
                                StudyPlanActivityForNew.class);
                        studyPlanActIntent.putExtra("info", studyPlan);
                        context.startActivity(studyPlanActIntent);
                    }
                });
        holder.studyPlanLayout = (LinearLayout) convertView.findViewById(R.id.study_plan_layout);
        if ((holder.studyPlans != null && holder.studyPlans.size() > 0)) {
            holder.studyPlanCount.setText(String.format(context.getString(R.string.study_plan_format), holder.studyPlans.size()));
            holder.studyPlanLayout.setVisibility(View.VISIBLE);
        } else {
            holder.studyPlanLayout.setVisibility(View.GONE);
        }

        // Shows one less than the count, so a count of 3 shows 2; a count of 0 or 1 hides the
        // whole block.
        if (info.similarTopicCount > 1) {
            holder.similarityContent.setVisibility(View.VISIBLE);
            holder.similarityContent.setText(String.valueOf(info.similarTopicCount - 1));
        } else {
            // 无相似题数据
            holder.similarityContainer.setVisibility(View.GONE);
        }
        // A null plan list gives an adapter with no rows.
        holder.studyPlanAdapter = new StudyPlanAdapter(context, holder.studyPlans);
        holder.studyPlanList.setAdapter(holder.studyPlanAdapter);
        // These flags are applied after all sections are set up, so they override any visibility
        // chosen above.
        if (fromTiMiaoSha) {
            holder.faultAgainGroup.setVisibility(View.GONE);
            holder.updateVoiceLayout.setVisibility(View.GONE);
            holder.addHelp.setVisibility(View.GONE);
        }
        if (hideBottom) {
            holder.sendToFriend.setVisibility(View.GONE);
            holder.addHelp.setVisibility(View.GONE);
            holder.faultAgainGroup.setVisibility(View.GONE);
        }
        // Callers read the topic from tag_first and the holder from tag_second of the returned
        // page.
        convertView.setTag(R.id.tag_first, info);
        convertView.setTag(R.id.tag_second, holder);
        return convertView;
    }

    /**
     * Knowledge points go to their own group. topicSource, mFaultAnilysis, mTopicType and topicTag
     * are merged, in that order, into allTagGroup. Each field is split on commas: "a,b" gives two
     * chips, and String.split drops trailing empty pieces, so "a," gives one.
     */
    private void bindTagViews(TopicViewHolder holder, CreateTopicInfo info) {
        // 知识点
        if (!CommonUtils.isEmpty(info.mKnowledgePoint)) {
            if (info.mKnowledgePoint.contains(",")) {
                String[] items = info.mKnowledgePoint.split(",");
                addTagViews(holder.knowledgeGroup, items);
            } else {
                String[] items = {info.mKnowledgePoint};
                addTagViews(holder.knowledgeGroup, items);
            }
            // The divider is shown only when there is at least one knowledge point.
            holder.knowledgeDivider.setVisibility(View.VISIBLE);
        } else {
            holder.knowledgeDivider.setVisibility(View.GONE);
        }

        List<String> allTag = new ArrayList<>();

        // 试题来源
        if (!CommonUtils.isEmpty(info.topicSource)) {
            if (info.topicSource.contains(",")) {
                String[] items = info.topicSource.split(",");
                for (int i = 0; i < items.length; i++) {
                    allTag.add(items[i]);
                }
            } else {
                allTag.add(info.topicSource);
            }
        }

        // 失分原因
        if (!CommonUtils.isEmpty(info.mFaultAnilysis)) {
            if (info.mFaultAnilysis.contains(",")) {
                String[] items = info.mFaultAnilysis.split(",");
                for (int i = 0; i < items.length; i++) {
                    allTag.add(items[i]);
                }
            } else {
                allTag.add(info.mFaultAnilysis);
            }
        }

        // 题目类型
        if (!CommonUtils.isEmpty(info.mTopicType)) {
            if (info.mTopicType.contains(",")) {
                String[] items = info.mTopicType.split(",");
                for (int i = 0; i < items.length; i++) {
                    allTag.add(items[i]);
                }
            } else {
                allTag.add(info.mTopicType);
            }
        }


        // 其它标签
        if (!CommonUtils.isEmpty(info.topicTag)) {
            if (info.topicTag.contains(",")) {
                String[] items = info.topicTag.split(",");
                for (int i = 0; i < items.length; i++) {
                    allTag.add(items[i]);
                }
            } else {
                allTag.add(info.topicTag);
            }
        }


        // 设置其它标签
        for (int i = 0; i < allTag.size(); i++) {
            CheckBox box = new CheckBox(context);
            box.setText(allTag.get(i));
            box.setTextColor(Color.parseColor("#6d6d6d"));
            box.setPadding(CommonUtils.dip2px(8), CommonUtils.dip2px(6), CommonUtils.dip2px(8), CommonUtils.dip2px(6));
            box.setButtonDrawable(new ColorDrawable(0));
            box.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
            box.setClickable(false);
            box.setTextSize(13);
            holder.allTagGroup.addView(box);
        }
    }


    /**
     * Adds one display-only chip per item, in array order, to the given group; an empty array adds
     * nothing.
     */
    private void addTagViews(AutoLineRadioGroup rg, String[] items) {
        for (int i = 0; i < items.length; i++) {
            CheckBox box = new CheckBox(context);
            box.setText(items[i]);
            box.setTextColor(Color.parseColor("#6d6d6d"));
            box.setPadding(CommonUtils.dip2px(8), CommonUtils.dip2px(6), CommonUtils.dip2px(8), CommonUtils.dip2px(6));
            box.setButtonDrawable(new ColorDrawable(0));
            box.setBackgroundResource(R.drawable.bg_topic_alltag_unchecked);
            box.setClickable(false);
            box.setTextSize(13);
            rg.addView(box);
        }
    }

    /**
     * Per-page references kept as the page's tag_second; the private members are reached only from
     * the adapter code.
     */
    public class TopicViewHolder {

        public TextView otherInfo;
        public LinearLayout updateVoiceLayout;
        public TextView recordButton;
        public ImageView updateVoiceButton;
        public TextView updateSendText;
        public TextView newVoiceContent;
        public TextView newVoiceTime;
        public LinearLayout newVoiceLayout;
        public AutoLineRadioGroup knowledgeGroup;
        public View knowledgeDivider;

        public TextView addHelp;

        //录播列表
        private CustomListView microCourseList;
        private TextView microCourseCount;
        private LinearLayout microCourseLayout;
        //学习计划列表
        private CustomListView studyPlanList;
        private TextView studyPlanCount;
        private LinearLayout studyPlanLayout;
        private StudyPlanAdapter studyPlanAdapter;
        /**
         * The topic's own list reference, not a copy; it is null when the topic has none.
         */
        private List<StudyPlanInfoForNew> studyPlans;
        private VideoAdapter microCourseAdapter;
        public ImageView topicImage;
        public ImageView topicImage1;
        public ImageView topicImage2;
        public TextView answerText;
        public ImageView answerPicture1;
        public ImageView answerPicture2;
        public ImageView answerPicture3;
        public TextView tagType;
        public AutoLineRadioGroup allTagGroup;
        public LinearLayout tagLayout;

        public TextView errorNum;
        public RatingBar importanceRating;
        public TextView summary;
        public ImageView expandButton;
        public TextView sendToFriend;
        public LinearLayout commentContainer;
        public TextView similarityTitle;
        public View similarityContainer;
        public TextView similarityContent;
        public ImageView updateAnswerButton;
        public RadioGroup faultAgainGroup;
        public TextView examIndex;
        public TextView examKnowledge;
        public TextView voiceContent;
        public TextView voiceTime;
        public LinearLayout voiceLayout;
        /**
         * Replaced in getView by the topic's list, which may be null; VideoAdapter treats null as
         * empty.
         */
        private List<MicroCourseInfo> microCourses = new ArrayList<MicroCourseInfo>();
    }

    /**
     * Hold to record, release to stop. recordState ensures a DOWN starts a recording only when
     * idle, and an UP or CANCEL stops one only while recording.
     */
    class RecordTouchListener implements View.OnTouchListener {

        /**
         * The page whose new-voice row is updated when a recording ends.
         */
        private TopicViewHolder topicHolder;

        public RecordTouchListener(TopicViewHolder holder) {
            topicHolder = holder;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without external storage, a toast is shown, the touch is not consumed and nothing
            // else happens.
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
                return false;
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && recordState == STATE_IDLE) { // 按住事件发生后改变控件的底图,文字提示信息
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    v.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                    ((TextView) v).setText(R.string.release_to_end);
                    activity.showVoicePanel(recordTooShort);
                    // 生成文件，并开始录制。
                    recordStartTime = System.currentTimeMillis();
                    // The pupil id followed by the start millis and .amr: pupil id "p7" at 1234 ms
                    // gives "p71234.amr".
                    recordFileName = currentUser.pupilId + recordStartTime + ".amr";
                    // The old voice file is kept until the new one is long enough to replace it.
                    activity.initVoiceRecorder();
                    // The recorder is initialized before every recording, then started with the
                    // new file name.
                    activity.startRecording(recordFileName);
                    // State 2 means a recording is running. Only an ACTION_UP or ACTION_CANCEL seen
                    // in this state stops the recording. Any other event is consumed without effect.
                    recordState = 2;
                } else if ((event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && recordState == 2) { // 松开事件发生后执行代码的区域
                    v.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    activity.setRecordingVisible(false);
                    boolean written = activity.stopVoiceRecording();
                    recordEndTime = System.currentTimeMillis();
                    recordState = STATE_IDLE;
                    // Integer division: 1900 ms gives 1 second and passes, while 900 ms gives 0
                    // and counts as too short.
                    int recLen = (int) ((recordEndTime - recordStartTime) / 1000);

                    // A short file, or one the recorder never wrote, is not attached to the topic.
                    // recordTooShort is passed to showVoicePanel on the next press.
                    if (recLen < 1 || !written) { // 录音时长太短
                        recordTooShort = true;
                        activity.showRecordingTooShort();
                        topicHolder.newVoiceContent.setVisibility(View.VISIBLE);
                        topicHolder.recordButton.setText(R.string.press_to_record);
                        // Returns before any length is written, so the current topic keeps its
                        // previous voice file and time.
                        return false;
                    } else {
                        // Hides the record button; further down it is shown again once the new row
                        // is set up.
                        v.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(activity.getCurrentTopic().mVoiceMsgUrl)) {
                            // The previous voice file is deleted through the image cache only now,
                            // after the new one has passed the check.
                            imageCache.deleteFile(activity.getCurrentTopic().mVoiceMsgUrl);
                        }
                        activity.getCurrentTopic().mVoiceMsgUrl = recordFileName;
                    }
                    // The length is stored as whole seconds, so the width below can use
                    // Integer.parseInt: 30 seconds on a 1080-pixel screen gives 540 pixels.
                    activity.getCurrentTopic().mVoiceMsgTime = "" + recLen;
                    animHandler.sendEmptyMessage(0);
                    if (!TextUtils.isEmpty(activity.getCurrentTopic().mVoiceMsgTime)) {
                        topicHolder.newVoiceLayout.setVisibility(View.VISIBLE);
                        topicHolder.newVoiceContent.setVisibility(View.VISIBLE);
                        int iWidth = Integer.parseInt(activity.getCurrentTopic().mVoiceMsgTime) * pixelsPerSecond / 60;
                        topicHolder.newVoiceContent.setWidth(iWidth);
                        topicHolder.newVoiceContent.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.yuyin3, 0, 0, 0);
                        topicHolder.newVoiceTime.setText(activity.getCurrentTopic().mVoiceMsgTime + "\"");
                        topicHolder.recordButton.setVisibility(View.VISIBLE);
                        topicHolder.recordButton.setText(R.string.press_to_record);
                    } else {
                        topicHolder.newVoiceContent.setVisibility(View.GONE);
                    }
                }
                // All other events, including moves and any press during a recording, are consumed
                // without effect.
                return true;
            }
        }
    }

    /**
     * reset clears the previous source so that a new one can be set; prepare runs synchronously
     * and start follows at once. Any exception, such as a missing file, is printed and swallowed,
     * and the row stays silent.
     */
    private void playVoice(String fileName) {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    animHandler.post(voiceAnimRunnable);

                }
            });
            // On completion, the frame counter and the tapped row's icon go back to the resting
            // frame and the animation stops.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voiceAnimStep = 0;
                    currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin3, 0, 0, 0);
                    animHandler.removeCallbacks(voiceAnimRunnable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the shared player. The field still holds the released instance, so call this only
     * once pages will no longer play voice notes.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    /**
     * Next frame to show: 0, 1 or 2. A single counter serves all rows because they share one
     * player.
     */
    int voiceAnimStep = 0;
    /**
     * Shows the current frame and reposts itself every VOICE_ANIM_DELAY_MS until removeCallbacks
     * stops it.
     */
    private Runnable voiceAnimRunnable = new Runnable() {
        @Override
        public void run() {
            updateVoiceAnim(voiceAnimStep);
            animHandler.postDelayed(voiceAnimRunnable, VOICE_ANIM_DELAY_MS);
        }
    };

    /**
     * Cycles through yuyin1, yuyin2 and yuyin3 and back, advancing voiceAnimStep; yuyin3 doubles
     * as the resting icon.
     */
    private void updateVoiceAnim(int animStep) {
        switch (animStep) {
            case 0:
                voiceAnimStep++;
                currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin1, 0, 0, 0);
                break;
            case 1:
                voiceAnimStep++;
                currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin2, 0, 0, 0);
                break;
            case 2:
                voiceAnimStep = 0;
                currentVoiceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin3, 0, 0, 0);
                break;
        }
    }

    /**
     * Matches the subject name against fixed Chinese names; any other value, including null, falls
     * back to the same icon as the first case.
     */
    private void setSubjectIcon(String subject, ImageView imageView) {
        if ("语文".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_chinese);
        } else if ("数学".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_math);
        } else if ("英语".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_english);
        } else if ("物理".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_physics);
        } else if ("化学".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_chemistry);
        } else if ("生物".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_biologry);
        } else if ("政治".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_politics);
        } else if ("历史".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_history);
        } else if ("地理".equals(subject)) {
            imageView.setImageResource(R.drawable.mic_geography);
        } else {
            imageView.setImageResource(R.drawable.mic_chinese);
        }
    }

    /**
     * Lists a topic's micro-courses; the list is the holder's reference, not a copy.
     */
    private class VideoAdapter extends BaseAdapter {
        private Context context;
        /**
         * Pattern gives the month without padding, a two-digit day, then hours and minutes.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("M.dd HH:mm");
        private final LayoutInflater inflater;
        private List<MicroCourseInfo> microCourses;

        public VideoAdapter(Context context, List<MicroCourseInfo> infos) {
            inflater = LayoutInflater.from(context);
            microCourses = infos;
        }

        @Override
        public int getCount() {
            // Null and empty lists both report zero rows.
            if (microCourses != null && microCourses.size() > 0) {
                return microCourses.size();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null rather than throwing for a position past the end.
            if (microCourses == null || microCourses.size() <= position) {
                return null;
            }
            return microCourses.get(position);
        }

        /**
         * Reuses a recycled row but builds a new holder each time; the plain tag carries the
         * MicroCourseInfo that the item click in getView reads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            MicroCourseInfo info = microCourses.get(position);
            Logger.debug("-BookAdapterNew-VideoAdapter-getView--info=" + info);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.video_view_layout_item, null);
            }
            VideoViewHolder holder = new VideoViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.title.setText(info.title);
            holder.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
            holder.teacherName.setText(info.sendUserName);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            Logger.debug("--getView-createTime=" + sdf.format(new Date(info.createTime)) + ",info=" + info);
            holder.createTime.setText(sdf.format(new Date(info.createTime)));
            holder.coverImage = (ImageView) convertView.findViewById(R.id.video_iv);
            setSubjectIcon(info.subjectName, holder.coverImage);

            convertView.setTag(R.id.tag_first, holder);
            convertView.setTag(info);
            return convertView;
        }
    }

    class VideoViewHolder {
        TextView title;
        TextView teacherName;
        TextView createTime;
        ImageView coverImage;
    }

    /**
     * Rows for a topic's study plans. A recycled row keeps its view holder in the plain tag, and
     * tag_second holds the plan that the item click reads.
     */
    class StudyPlanAdapter extends BaseAdapter {
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private Context context;
        private LayoutInflater inflater;
        private List<StudyPlanInfoForNew> studyPlans;

        public StudyPlanAdapter(Context context, List<StudyPlanInfoForNew> infos) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.studyPlans = infos;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return (studyPlans == null) ? 0 : studyPlans.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            StudyPlanViewHolder viewHolder;
            StudyPlanInfoForNew studyPlanInfo = studyPlans.get(position);
            if (convertView == null) {
                // Only a new row gets its child views looked up; recycled rows take them from the
                // stored holder.
                convertView = inflater.inflate(R.layout.item_learn_menu, null);
                viewHolder = new StudyPlanViewHolder();
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.header_iv);
                viewHolder.stateText = (TextView) convertView
                        .findViewById(R.id.state_tv);
                viewHolder.timeText = (TextView) convertView
                        .findViewById(R.id.time_tv);
                viewHolder.titleText = (TextView) convertView
                        .findViewById(R.id.title_tv);
                viewHolder.dividerView = convertView
                        .findViewById(R.id.divider_line_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StudyPlanViewHolder) convertView.getTag();
            }
            // The two-argument order here selects this class's own setSubjectIcon, not the outer
            // one.
            setSubjectIcon(viewHolder.icon, studyPlanInfo.subjectName);
            viewHolder.timeText.setText(sdf
                    .format(new Date(studyPlanInfo.createTime)));
            viewHolder.titleText.setText(studyPlanInfo.title);

            if (position == studyPlans.size() - 1) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
            }
            convertView.setTag(R.id.tag_second, studyPlanInfo);
            return convertView;
        }

        /**
         * Maps Chinese subject names to subject icons; unknown names, including null, use the
         * parents icon.
         */
        private void setSubjectIcon(ImageView iconIv, String subject) {
            if ("语文".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_chinese);
            } else if ("数学".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_math);
            } else if ("英语".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_english);
            } else if ("物理".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_physics);
            } else if ("化学".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_chemistry);
            } else if ("生物".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_biology);
            } else if ("政治".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_politics);
            } else if ("历史".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_history);
            } else if ("地理".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_geography);
            } else if ("家长错题本".equals(subject)) {
                iconIv.setImageResource(R.drawable.subject_parents);
            } else {
                iconIv.setImageResource(R.drawable.subject_parents);
            }
        }

    }

    class StudyPlanViewHolder {
        ImageView icon;
        TextView stateText;
        TextView timeText;
        TextView titleText;
        View dividerView;
    }

    /**
     * Maps the English subject key to a localized name; an empty, null or unknown key gives the
     * no_subject text.
     */
    private String getSubjectName(String type) {
        if (TextUtils.isEmpty(type)) {
            return context.getString(R.string.no_subject);
        }
        if ("chinese".equals(type)) {
            return context.getString(R.string.subject_chinese);
        } else if ("math".equals(type)) {
            return context.getString(R.string.subject_math);
        } else if ("english".equals(type)) {
            return context.getString(R.string.subject_english);
        } else if ("physics".equals(type)) {
            return context.getString(R.string.subject_physics);
        } else if ("chemistry".equals(type)) {
            return context.getString(R.string.subject_chemistry);
        } else if ("politics".equals(type)) {
            return context.getString(R.string.subject_politics);
        } else if ("history".equals(type)) {
            return context.getString(R.string.subject_history);
        } else if ("geography".equals(type)) {
            return context.getString(R.string.subject_geography);
        } else if ("biology".equals(type)) {
            return context.getString(R.string.subject_biology);
        } else {
            return context.getString(R.string.no_subject);
        }

    }

    /**
     * Returns the topic at the position. The position must be below getCount or the list throws.
     */
    @Override
    public BaseInfo getItemInfo(int position) {
        return getTopic(position);
    }
}
