/*
 * Picks one knowledge point of a subject (extra "currentSubject") among those that have micro
 * courses, with their counts; returns it as extra "knowledge" (no data when none was picked).
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.adapter.KnowledgeSubjectAdapter;
import com.pridevio.common.SubjectAndMicNumber;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.SubjectMicNumberRequest;
import com.pridevio.utils.CommonUtils;

import java.util.List;

public class SelectFilterKnowledgeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String currentSubject;
	private ListView listView;
	private TextView emptyView;
	private KnowledgeSubjectAdapter adapter;
	/**
	 * The list last returned by the server. The adapter shows this same list, so a row position
	 * indexes it directly.
	 */
	private List<SubjectAndMicNumber> knowledges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_filter_knowledge);
		currentSubject = getIntent().getStringExtra("currentSubject");
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, currentSubject, 0);
		listView = (ListView) findViewById(R.id.lsv_knowledge);
		emptyView = (TextView) findViewById(R.id.knowledge_empty);
		adapter = new KnowledgeSubjectAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/** Asks for the subject's knowledge points and their micro course counts. */
	@Override
	public void checkNetwork() {
		UserInfo user = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		showProgress(true);
		// With no stored user the request is sent with pupil id -1.
		dispatchRequest(new SubjectMicNumberRequest(user == null ? -1 : user.pupilId, currentSubject), this);
	}

	@Override
	public void onResult(int status, ApiRequest request) {
		// Hidden for any status, including the ones the switch ignores.
		showProgress(false);
		switch (status) {
		// 336 is a successful answer. The list is shown, and the empty text is attached only when
		// there are no knowledge points.
		case 336:
			knowledges = ((SubjectMicNumberRequest) request).getSubjects();
			adapter.setSubjects(knowledges);
			if (knowledges.isEmpty()) {
				emptyView.setText(R.string.text_no_knowledge);
				listView.setEmptyView(emptyView);
			}
			break;
		// 337 is a failed answer. The server's error message is shown in place of the list.
		case 337:
			emptyView.setText(((SubjectMicNumberRequest) request).getErrorMessage());
			listView.setEmptyView(emptyView);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The result is the knowledge point text of the tapped row.
		data.putExtra("knowledge", knowledges.get(position).knowledgePoint);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			// The title bar's back button goes through onBackPressed, so both ways of leaving
			// return the same empty result.
			onBackPressed();
		}
	}

	/** Leaving without a pick returns RESULT_OK with no data: the caller's "nothing chosen". */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
