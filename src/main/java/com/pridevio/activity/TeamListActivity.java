/*
 * The discussion groups the pupil is in; tapping one lists its members.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.TeamInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TeamListRequest;
import com.pridevio.request.TeamMembersRequest;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/** Groups come from TeamListRequest, a group's members from TeamMembersRequest. */
public class TeamListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView teamListView;
	private ListView memberListView;
	private TextView membersTitle;
	private View emptyView;
	/**
	 * Starts empty and is replaced in case 235, so onItemClick's position indexes the same list
	 * the TeamAdapter shows.
	 */
	private List<TeamInfo> teams = new ArrayList<TeamInfo>();
	/**
	 * The group tapped last; showMembers reads its tname for the members title when the member
	 * list arrives.
	 */
	private TeamInfo shownTeam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_list);
		initViews();
		// Runs after initViews because it uses teamListView; it sends the only group request this
		// screen makes on start.
		checkNetwork();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, "讨论组", 0);
		teamListView = (ListView) findViewById(R.id.team_list);
		teamListView.setOnItemClickListener(this);
		emptyView = findViewById(R.id.empty_view_layout);
		membersTitle = (TextView) findViewById(R.id.tv_team_members);
		memberListView = (ListView) findViewById(R.id.team_member_list);
	}

	@Override
	public void checkNetwork() {
		UserInfo user = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		// With no logged-in user no request is sent and the list shows its empty view at once.
		if (user != null) {
			// The progress shown here is hidden again in case 235 or 236, which end the group
			// request.
			showProgress(true);
			dispatchRequest(new TeamListRequest(user.pupilId, "student"), this);
		} else {
			teamListView.setEmptyView(emptyView);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is built over teams itself, so a row's position is its index in this list.
		shownTeam = teams.get(position);
		// No progress is shown for member requests; the answer comes back as case 245 or 246.
		dispatchRequest(new TeamMembersRequest(String.valueOf(shownTeam.teamId)), this);
	}

	@Override
	public void onResult(int code, ApiRequest request) {
		switch (code) {
		case 235:
			showProgress(false);
			List<TeamInfo> result = ((TeamListRequest) request).getTeams();
			// A null list becomes an empty one, so the adapter and later teams.get calls never
			// work on null.
			teams = result == null ? new ArrayList<TeamInfo>() : result;
			teamListView.setAdapter(new TeamAdapter(teams));
			// Set after the adapter so a result with zero groups shows the empty view instead of a
			// blank list.
			teamListView.setEmptyView(emptyView);
			break;
		case 236:
			showProgress(false);
			teamListView.setEmptyView(emptyView);
			showToast("获取讨论组失败");
			break;
		case 245:
			showMembers(((TeamMembersRequest) request).getTeams());
			break;
		case 246:
			showToast("获取成员失败");
			break;
		default:
			break;
		}
	}

	/**
	 * One row per member's tname; a null list gives zero rows, so the title reads e.g. "<group>
	 * 成员(0)", and three members give "成员(3)".
	 */
	private void showMembers(List<TeamInfo> members) {
		List<String> rows = new ArrayList<String>();
		if (members != null) {
			for (TeamInfo member : members) {
				rows.add(member.tname);
			}
		}
		membersTitle.setText(shownTeam.tname + " 成员(" + rows.size() + ")");
		membersTitle.setVisibility(View.VISIBLE);
		memberListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private class TeamAdapter extends ArrayAdapter<TeamInfo> {

		TeamAdapter(List<TeamInfo> items) {
			// text1 is the field ArrayAdapter fills by itself; getView then overwrites text1 with
			// tname and fills text2.
			super(TeamListActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TeamInfo team = getItem(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(team.tname);
			// realName is preferred and userName used when it is empty; with no teacherInfo the
			// suffix is empty, so subjectName "数学" and count 30 give "数学  30人".
			String teacher = team.teacherInfo == null ? ""
					: "  老师：" + (TextUtils.isEmpty(team.teacherInfo.realName) ? team.teacherInfo.userName
							: team.teacherInfo.realName);
			((TextView) view.findViewById(android.R.id.text2)).setText(
					team.subjectName + "  " + team.count + "人" + teacher);
			return view;
		}
	}
}
