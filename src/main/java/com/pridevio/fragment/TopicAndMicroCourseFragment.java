/*
 * Shows either a topic list or a micro-course list, chosen by the "dataType" argument, and opens a
 * topic's detail page when a row is tapped. After the views exist, loadData reads the arguments,
 * sets the adapter mode and starts one of two loads. Topics come from DataManager through
 * dataCallback, and micro courses come from a MicroCourseResponse request whose outcome arrives in
 * onResult. Both paths end in the handler, which hides the loading dialog and then either fills
 * the adapter or shows the empty view. The topics field is shared by the callback, onResult, the
 * handler and the click listener.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.adapter.TopicListAdapter;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.MicroCourseResponse;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 错题板块下的 错题和微课 页面
 */
public class TopicAndMicroCourseFragment extends BaseFragment {

    /**
     * 布局
     */
    private View rootView;

    /**
     * item click listener
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * MSG_DATA_LOADED and MSG_LOAD_EMPTY come from dataCallback. They differ from the operIds that
     * onResult forwards, so both sources can share one handler.
     */
    private static final int MSG_DATA_LOADED = 1001;

    /**
     * Sent by dataCallback when the list left after knowledge filtering is null or empty.
     */
    private static final int MSG_LOAD_EMPTY = 1002;

    /**
     * Argument key; loadData reads the same key, "dataType", from the fragment's arguments.
     */
    public static final String DATA_TYPE = "dataType";

    public static final int TYPE_TOPIC = 256;

    public static final int TYPE_MICRO_COURSE = 257;

    public static final int TYPE_OTHER = 258;

    /**
     * 数据管理类
     */
    private DataManager dataManager;
    /**
     * 用户信息
     */
    private UserInfo userInfo;
    /**
     * view
     */
    private ListView listView;
    /**
     * data
     */
    private TopicListAdapter topicAdapter;
    /**
     * View
     */
    private View emptyView;
    /**
     * ACT
     */
    private Activity activity;

    /**
     * This list object is given to the adapter when the adapter is built. dataCallback refills it
     * in place, while onResult replaces the reference, so the handler passes it to the adapter
     * through setData in both cases. The click listener indexes into it by row position, so it
     * must match what the adapter shows.
     */
    private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

    /**
     * Text taken from the request for operIds 295 and 296; the handler shows it as a toast only
     * when it is non-empty.
     */
    private String message;

    /**
     * 加载等待框
     */
    private Dialog loadingDialog;

    /**
     * 数据类型
     */
    private int dataType;

    /**
     * 搜索的知识点（参数"knowledge"）；有则只列出带此知识点的题，错题不限日期
     */
    private String knowledge;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_topic_and_micro_course, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before loadData, because loadData calls listView.setAdapter and needs
        // the ListView to be looked up first.
        initViews();
        loadData();
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lsv_topic_or_mic);
        // itemClickListener is set in the instance initializer at construction, so it is already
        // non-null when this line runs.
        listView.setOnItemClickListener(itemClickListener);
        emptyView = rootView.findViewById(R.id.empty_view_layout);
    }

    private void loadData() {
        //初始化基本信息
        dataManager = ClientApplication.getInstance().getDataManager();
        userInfo = dataManager.getUserInfo(activity);
        // Arguments must have been set before the fragment is created; a null Bundle would fail on
        // the next line.
        Bundle extras = this.getArguments();
        String subject = extras.getString("subject");
        // The default 0 matches neither type, so with no "dataType" argument nothing is loaded and
        // the adapter keeps its default mode.
        dataType = extras.getInt("dataType", 0);
        knowledge = extras.getString("knowledge");
        topicAdapter = new TopicListAdapter(activity,topics);

        if (TYPE_TOPIC == dataType) { //错题
            topicAdapter.setTopicMode();
        } else if (TYPE_MICRO_COURSE == dataType) { //微课
            topicAdapter.setMicroCourseMode();
            // Micro-course mode also turns on the extra options that topic mode leaves off.
            topicAdapter.enableMicroCourseOptions();
        }
        listView.setAdapter(topicAdapter);
        loadByType(subject);
    }

    private void loadByType(String subject) {
        // Values other than TYPE_TOPIC and TYPE_MICRO_COURSE, TYPE_OTHER included, fall through
        // and load nothing.
        switch (dataType) {
            case TYPE_TOPIC:  // 加载错题
                loadTopics(subject);
                break;
            case TYPE_MICRO_COURSE:  // 加载微课
                // Only the micro-course path shows the dialog. The topic path reaches hideLoading
                // too, but its null check makes that call do nothing.
                showLoading();
                loadMicroCourses(subject);
                break;
        }
    }

    private void loadMicroCourses(String subject) {
        String subjectCode = CommonUtils.getSubjectCode(subject);
        String grade = userInfo.grade;
        // Cuts the grade at the first "上" or "下", so "五年级下" becomes "五年级". userInfo.grade must be
        // non-null.
        if (grade.contains("上")) {
            grade = grade.substring(0, grade.indexOf("上"));
        }
        if (grade.contains("下")) {
            grade = grade.substring(0, grade.indexOf("下"));
        }
        MicroCourseResponse request = new MicroCourseResponse(grade, subjectCode, 4);
        // This fragment is passed as the listener, so the result comes back through onResult.
        startRequest(request, this);
    }

    private void loadTopics(String subject) {
        // A search keyword loads with an empty range argument and skips the date window. Filtering
        // by keyword happens later, in dataCallback through withKnowledge.
        if (!TextUtils.isEmpty(knowledge)) {
            dataManager.loadTopics(activity, "", dataCallback);
            return;
        }
        long start = getTodayStartMillis();
        // 86399999 is 24*60*60*1000 - 1, so a start of 00:00:00.000 gives an end of 23:59:59.999
        // on the same day.
        long end = start + 86399999L; // 一天结束时间
        String subjectCode = CommonUtils.getSubjectCode(subject);
        // The code "all" loads topics across subjects; any other code queries that one subject.
        if (subjectCode.equals("all")) {
            dataManager.loadTopics(activity,
                    String.valueOf(start),
                    String.valueOf(end),
                    String.valueOf(userInfo.pupilId),
                    dataCallback
            );
        } else {
            dataManager.queryTopicsBySubject(activity,
                    String.valueOf(start),
                    String.valueOf(end),
                    String.valueOf(userInfo.pupilId),
                    subjectCode,
                    dataCallback
            );
        }
    }

    /**
     * Uses the default time zone and locale, so "today" means the device's local calendar day.
     */
    private long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    @Override
    public void onResult(int operId, ApiRequest request) {
        super.onResult(operId, request);
        // Each operId is forwarded unchanged as the handler's message code. Only 294 replaces
        // topics, after keyword filtering. The message is still sent when the request is not a
        // MicroCourseResponse, and the handler then works with whatever topics or message already
        // held.
        switch (operId) {
            case 294:
                if (request instanceof MicroCourseResponse)
                    topics = withKnowledge(((MicroCourseResponse) request).getTopics());
                handler.sendEmptyMessage(294);
                break;
            case 295:
                if (request instanceof MicroCourseResponse)
                    message = ((MicroCourseResponse) request).getMessage();
                handler.sendEmptyMessage(295);
                break;
            case 296:
                if (request instanceof MicroCourseResponse)
                    message = ((MicroCourseResponse) request).getMessage();
                handler.sendEmptyMessage(296);
                break;
        }
    }

    /**
     * 带所搜知识点的题；没有搜索知识点时原样返回
     */
    private List<CreateTopicInfo> withKnowledge(List<CreateTopicInfo> list) {
        // With no keyword the same list comes back, null included; otherwise a new list is built.
        if (TextUtils.isEmpty(knowledge) || list == null) {
            return list;
        }
        List<CreateTopicInfo> found = new ArrayList<CreateTopicInfo>();
        for (CreateTopicInfo info : list) {
            // The match is a case-sensitive substring test, and topics with no knowledge point are
            // dropped. For example, with the keyword "函数", a point of "一次函数" is kept.
            if (info.mKnowledgePoint != null && info.mKnowledgePoint.contains(knowledge)) {
                found.add(info);
            }
        }
        return found;
    }

    /**
     * Updates topics and then posts a message, so the adapter is only changed from the handler's
     * thread.
     */
    private TopicListCallback dataCallback = new TopicListCallback() {
        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> topicInfos) {
            topicInfos = withKnowledge(topicInfos);
            if (topicInfos != null && topicInfos.size() > 0) {
                // Clearing first keeps a repeated load from adding duplicate rows.
                if (topics.size() > 0) topics.clear();
                topics.addAll(topicInfos);
                handler.sendEmptyMessage(MSG_DATA_LOADED);
            } else {
                handler.sendEmptyMessage(MSG_LOAD_EMPTY);
            }
        }
    };

    /**
     * Handler() with no Looper binds to the Looper of the thread that builds this fragment, and
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the dialog closes on any outcome.
            hideLoading();
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    topicAdapter.setData(topics);
                    break;
                case MSG_LOAD_EMPTY:
                    // setEmptyView shows emptyView only while the adapter has no rows.
                    listView.setEmptyView(emptyView);
                    break;
                case 294:
                    if (topics.size() > 0)
                        topicAdapter.setData(topics);
                    else listView.setEmptyView(emptyView);
                    break;
                case 295:
                    // With an empty message no toast is shown, and the empty view is not set
                    // either.
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                        listView.setEmptyView(emptyView);
                    }
                    break;
                case 296:
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                        listView.setEmptyView(emptyView);
                    }
                    break;
            }
        }
    };

    {
        // An instance initializer runs at construction, before onCreateView and initViews use the
        // field.
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes topics directly, which relies on the list matching the
                // adapter's rows.
                final CreateTopicInfo info = topics.get(position);
                // 跳转至题详情页面
                Bundle bundle = new Bundle();
                Intent intent = new Intent(activity, TopicViewActivityNew.class);
                bundle.putSerializable("subjectInfo",
                        new SubjectInfo(info.mSubjectType, CommonUtils.getSubjectName(info.mSubjectType)));
                bundle.putSerializable("topicInfo", info);
                // list
                BaseInfo[] baseInfos = new BaseInfo[topics.size()];
                for (int i = 0; i < baseInfos.length; i++)
                    baseInfos[i] = topics.get(i);
                bundle.putSerializable("topics", baseInfos);
                // The flag is added only for the micro-course list.
                if (dataType == TYPE_MICRO_COURSE)
                    bundle.putBoolean("isFromTiMiaoSha", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
    }

    /**
     * 显示等待框
     */
    public void showLoading() {
        // A dialog is created only when none exists, so repeated calls while one is pending do
        // nothing.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(activity);
            loadingDialog.show();
        }
    }

    /**
     * 隐藏等待框
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Nulled so that the next showLoading builds and shows a fresh dialog.
            loadingDialog = null;
        }
    }

}
