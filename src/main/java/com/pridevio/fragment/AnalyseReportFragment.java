/*
 * Shows one subject's analysis report as rows in a RecyclerView. onActivityCreated sets up the
 * list, then loadData reads the subject and index from the arguments and starts two requests, one
 * for report rows and one for sub items. onResult stores each result, or a fallback, in fields and
 * posts to the handler. The handler sets a loaded flag per result and rebuilds the adapter only
 * once both flags are set, ending with a 知识点 row. The host must be an
 * AnalyseReportSubjectsActivity, whose loading indicator is shown and hidden from here.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.activity.AnalyseReportSubjectsActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.AnalyseReportAdapter;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.model.AnalyseReportInfo;
import com.pridevio.model.AnalyseReportSubItemInfo;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.AnalyseReportRequest;
import com.pridevio.request.AnalyseSubItemsRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.view.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AnalyseReportFragment extends BaseFragment {

    /**
     * Argument keys read in loadData: the serialized SubjectInfo and this page's index.
     */
    public static final String SUBJECT_INFO_KEY = "subject_info";
    public static final String INDEX_KEY = "index";
    private final static int CHECK_COMPLETE = 0x03e9;

    private View rootView = null;
    private TextView titleView;
    private RecyclerView recyclerView;
    private AnalyseReportAdapter adapter;
    private SubjectInfo subjectInfo;
    private Activity activity;
    private UserInfo userInfo;
    private List<AnalyseReportInfo> reportInfos;
    private List<AnalyseReportSubItemInfo> subItemInfos;
    /**
     * Static, so it is shared by every instance of this fragment rather than held per page.
     */
    private static int selectedIndex = 0;

    /**
     * Set on the handler's thread as each result is handled and never reset, so any later result
     * that reaches CHECK_COMPLETE rebuilds the list again.
     */
    private boolean reportLoaded = false;
    private boolean knowledgeLoaded = false;
    private boolean displayed = false;

    /**
     * Returns a fragment with no arguments; the caller has to set SUBJECT_INFO_KEY and INDEX_KEY
     * before loadData runs, or nothing is loaded.
     */
    public static AnalyseReportFragment newInstance(int index) {
        final AnalyseReportFragment fragment = new AnalyseReportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_analyse_report_subject, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // initViews must run first because loadData writes into titleView and the handler later
        // fills the adapter.
        initViews();
        loadData();
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.temp_content);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new ListDividerDecoration(activity, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AnalyseReportAdapter(getActivity().getApplicationContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fallback rows with only a type set, one for each of 错因分析, 题型 and 重要程度 in that order, so the
     * list keeps three sections when the server sends none.
     */
    private List<AnalyseReportInfo> createDefaultReports() {
        final List<AnalyseReportInfo> infos = new ArrayList<AnalyseReportInfo>();
        final Random rand = new Random(100);
        final String[] types = new String[]{"错因分析", "题型", "重要程度"};
        for (int i = 0; i < types.length; i++) {
            final AnalyseReportInfo info = new AnalyseReportInfo();
            info.type = types[i];
            infos.add(info);
        }
        return infos;
    }

    private void loadData() {
        userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(activity);
        Bundle args = getArguments();
        if (args != null) {
            subjectInfo = (SubjectInfo) args.getSerializable(SUBJECT_INFO_KEY);
            Logger.debug("AnalyseReportFragment--initView--mSubjectInfo=" + subjectInfo + "，mUserInfo=" + userInfo);

            if (subjectInfo != null) {
                titleView.setText(subjectInfo.subjectName);
                // Requests go out only for a pupil with a positive id and an available network;
                // otherwise only the title is set and the list stays empty.
                if (userInfo != null && userInfo.pupilId > 0 && NetworkUtils.isNetworkAvailable(activity)) {
                    final int index = args.getInt(INDEX_KEY, -1);
                    // Only the page at index 0 shows the loading indicator, yet every page hides
                    // it in CHECK_COMPLETE once its own data is complete.
                    if (index == 0) {
                        selectedIndex = args.getInt(INDEX_KEY, -1);
                        ((AnalyseReportSubjectsActivity) activity).showLoading();
                    }
                    // Both requests run in parallel and report to onResult. Their arrival
                    // order is not fixed.
                    startRequest(new AnalyseReportRequest(activity, userInfo.pupilId, subjectInfo.subjectType), this);
                    startRequest(new AnalyseSubItemsRequest(activity, userInfo.pupilId, subjectInfo.subjectType), this);
                }
            }
        }
    }

    @Override
    public void onResult(int status, ApiRequest request) {
        super.onResult(status, request);
        switch (status) {
            // 210 carries report rows; a null list falls back to the three default rows.
            case 210:
                reportInfos = ((AnalyseReportRequest) request).getReportInfos();
                if (reportInfos == null) {
                    reportInfos = createDefaultReports();
                }
                handler.sendEmptyMessage(210);
                break;
            // 211 brings no rows. Defaults fill in only when nothing was stored earlier, and it
            // still counts as the report result, so the check is not left waiting.
            case 211:
                if (reportInfos == null) {
                    reportInfos = createDefaultReports();
                }
                handler.sendEmptyMessage(210);
                break;
            // 212 carries sub items, and a null list becomes empty, which later adds no 知识点 row;
            // 213 likewise ends with an empty list.
            case 212:
                subItemInfos = ((AnalyseSubItemsRequest) request).getSubItemInfos();
                if (subItemInfos == null) {
                    subItemInfos = emptySubItems();
                }
                // A zero delay queues the message the same way sendEmptyMessage does.
                handler.sendEmptyMessageDelayed(212, 0);
                break;
            case 213:
                subItemInfos = emptySubItems();
                handler.sendEmptyMessageDelayed(212, 0);
                break;
        }
    }

    private List<AnalyseReportSubItemInfo> emptySubItems() {
        List<AnalyseReportSubItemInfo> infos = new ArrayList<AnalyseReportSubItemInfo>();
        return infos;
    }

    /**
     * Created at field initialisation, so it handles messages on the looper of the thread that
     * constructed the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 210:
                    reportLoaded = true;
                    // The check is posted as its own message rather than done inline, so both
                    // loaded cases share one rebuild path.
                    handler.sendEmptyMessage(CHECK_COMPLETE);
                    break;
                case 212:
                    knowledgeLoaded = true;
                    handler.sendEmptyMessage(CHECK_COMPLETE);
                    break;
                case CHECK_COMPLETE:
                    // 两个请求都返回后再刷新列表
                    if (knowledgeLoaded && reportLoaded) {
                        // Clearing first keeps a repeated rebuild from duplicating rows already
                        // shown.
                        adapter.getData().clear();
                        if (reportInfos != null && reportInfos.size() > 0) {
                            for (int i = 0; i < reportInfos.size(); i++) {
                                AnalyseReportInfo info = reportInfos.get(i);
                                if (info != null) {
                                    // Null entries in the report list are skipped, and each row is
                                    // keyed by its type text.
                                    adapter.addData(info.type, info);
                                }
                            }
                        }
                        Logger.debug("--AnalyseReportFragment--CHECK_COMPLETE----size=" + adapter.getData().size());
                        // Example: three report rows and five sub items give four rows, the last
                        // being 知识点 holding all five; with no sub items only the three report rows
                        // show.
                        if (subItemInfos != null && subItemInfos.size() > 0) {
                            AnalyseReportInfo info = new AnalyseReportInfo();
                            info.type = "知识点";
                            info.subItemInfos = subItemInfos;
                            adapter.addData(info.type, info);
                        }
                        adapter.notifyDataSetChanged();
                        displayed = true;
                        ((AnalyseReportSubjectsActivity) activity).hideLoading();
                    }
                    break;
            }
        }
    };


}
