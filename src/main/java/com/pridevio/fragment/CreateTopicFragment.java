/*
 * Shows the subject grid for creating a question and opens the answer-creation screen for a tapped
 * subject. initViews takes the subject list from SubjectManager: defaults for guests, the user's
 * own list otherwise. If SubjectManager has none, it starts a SubjectRequest instead. A result
 * with status 105 makes the handler reread SubjectManager and reattach the adapter. Guests who tap
 * a cell get the login prompt from the host, which must then be a MainActivity.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.SubjectRequest;
import com.telbevio.cuotibenexam.ui.CreateSelfExamAnswerActivity;

import java.util.List;

/**
 * 科目列表，点击科目进入创建题目界面
 */
public class CreateTopicFragment extends BaseFragment {

    /**
     * The only message code the handler acts on.
     */
    private static final int MSG_LOAD_SUBJECTS = 0x0000;

    private View rootView;
    private Activity activity;
    private GridView gridView;
    private UserInfo userInfo;
    private List<SubjectInfo> subjects;
    private SubjectGridAdapter subjectAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_topic_fragment, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        activity = getActivity();
        gridView = (GridView) rootView.findViewById(R.id.home_gridview);
        // A null user marks a guest; it selects default subjects here and the login prompt on tap.
        userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(activity);
        if (userInfo == null) {
            subjects = SubjectManager.getInstance().getDefaultSubjects();
        } else {
            subjects = SubjectManager.getInstance().getSubjects();
        }
        subjectAdapter = new SubjectGridAdapter(getActivity());
        // Example: a guest gets getDefaultSubjects; if that is null too, the grid has no adapter
        // until the request reports 105.
        if (subjects != null) {
            subjectAdapter.setSubjects(subjects);
            gridView.setAdapter(subjectAdapter);
            subjectAdapter.notifyDataSetChanged();
        } else {
            // Guests are sent as pupil id -1 together with a null userInfo.
            int studentId = userInfo != null ? userInfo.pupilId : -1;
            startRequest(new SubjectRequest(studentId, 1, userInfo), this);
        }
        // The listener is set in both branches, so taps work once the adapter is attached.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userInfo == null) {
                    ((MainActivity) activity).showLoginPrompt();
                } else {
                    // The subject is read from the cell's tag, so a cell without one does nothing.
                    SubjectInfo subject = (SubjectInfo) view.getTag();
                    if (subject != null) {
                        final Intent intent = new Intent(getActivity(), CreateSelfExamAnswerActivity.class);
                        intent.putExtra("key_subject_info", subject);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onResult(int status, ApiRequest request) {
        // Only 105 is acted on; any other status leaves the grid as it was. BaseFragment's
        // onResult is empty, so skipping super loses nothing.
        switch (status) {
            case 105:
                handler.sendEmptyMessage(MSG_LOAD_SUBJECTS);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUBJECTS:
                    // The list is reread from SubjectManager rather than taken from the request,
                    // chosen by the same guest check as in initViews.
                    if (userInfo == null) {
                        subjectAdapter.setSubjects(SubjectManager.getInstance().getDefaultSubjects());
                    } else {
                        subjectAdapter.setSubjects(SubjectManager.getInstance().getSubjects());
                    }
                    gridView.setAdapter(subjectAdapter);
                    subjectAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
