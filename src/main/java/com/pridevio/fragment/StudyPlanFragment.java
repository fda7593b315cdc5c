/*
 * The study plans (学习单) the pupil's teachers pushed: title, subject, deadline, state and the
 * teacher's feedback.
 */
package com.pridevio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.StudyPlanInfoForNew;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.StudyPlanListRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Loads the plans with StudyPlanListRequest when created; without a logged-in user the list stays empty. */
public class StudyPlanFragment extends BaseFragment {

    private ListView listView;
    /**
     * Attached to the list only once a result arrives or no user is found, so "empty" is not shown
     * while the plans load.
     */
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_plan, container, false);
        listView = (ListView) rootView.findViewById(R.id.study_plan_list);
        emptyView = rootView.findViewById(R.id.empty_view_layout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserInfo user = ClientApplication.getInstance().getDataManager().getUserInfo(getActivity());
        if (user != null) {
            // onResult receives the outcome, with this fragment as the listener.
            startRequest(new StudyPlanListRequest(user.pupilId), this);
        } else {
            listView.setEmptyView(emptyView);
        }
    }

    @Override
    public void onResult(int status, ApiRequest request) {
        // The reply can arrive after the fragment has left its activity; the views are then not
        // touched.
        if (getActivity() == null) {
            return;
        }
        // 364 is success and 365 failure; any other status leaves the list as it is.
        if (status == 364) {
            listView.setAdapter(new StudyPlanAdapter(((StudyPlanListRequest) request).getStudyPlans()));
        } else if (status == 365) {
            showToast("获取学习单失败");
        }
        // Runs in every case, so a failed or empty result still shows the empty view.
        listView.setEmptyView(emptyView);
    }

    private class StudyPlanAdapter extends ArrayAdapter<StudyPlanInfoForNew> {

        /**
         * Gives dates such as 3月5日 for 5 March.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日", Locale.CHINA);

        StudyPlanAdapter(List<StudyPlanInfoForNew> plans) {
            // A null list from the request becomes an empty one, so the adapter always has a list
            // to hold.
            super(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                    plans == null ? new ArrayList<StudyPlanInfoForNew>() : plans);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super inflates or reuses the simple_list_item_2 row and fills text1 with the plan's
            // toString; both lines are overwritten below.
            View view = super.getView(position, convertView, parent);
            StudyPlanInfoForNew plan = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText("[" + plan.subjectName + "] " + plan.title);
            // An expired plan reads 已过期 even if it was submitted; otherwise any nonzero submitFlag
            // counts as submitted.
            String state = "outOfDate".equals(plan.state) ? "已过期" : plan.submitFlag != 0 ? "已提交" : "待完成";
            // The 老师评语 part is added only when the teacher wrote a comment.
            String feedback = TextUtils.isEmpty(plan.teacherFeedback) ? "" : "  老师评语：" + plan.teacherFeedback;
            ((TextView) view.findViewById(android.R.id.text2)).setText(
                    "截止" + dateFormat.format(plan.endTime) + "  " + state + feedback);
            return view;
        }
    }
}
