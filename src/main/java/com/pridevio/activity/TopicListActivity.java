/*
 * One subject's topics (extra "subjectInfo"), shown by a SubjectChineseFragment; the title bar
 * button turns the print selection on and off.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.SubjectChineseFragment;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

public class TopicListActivity extends BaseActivity {

	private TextView printButton;
	private SubjectChineseFragment subjectFragment;
	/**
	 * May be null when the extra is missing; the title then falls back to the my_wrong_topic
	 * string.
	 */
	private SubjectInfo subjectInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_list_activity);
		// Read before initViews, which needs it for the title and for the fragment's arguments.
		subjectInfo = (SubjectInfo) getIntent().getSerializableExtra("subjectInfo");
		initViews();
	}

	@Override
	public void initViews() {
		printButton = CommonUtils.initTitleBar(this, this,
				subjectInfo == null ? getString(R.string.my_wrong_topic) : subjectInfo.subjectName, R.string.text_print_topic);

		// A recreated activity gets its fragment back from the FragmentManager, so looking it up
		// first keeps a second copy from being added.
		subjectFragment = (SubjectChineseFragment) getSupportFragmentManager().findFragmentById(R.id.topic_list_container);
		if (subjectFragment == null) {
			subjectFragment = SubjectChineseFragment.newInstance(0);
			Bundle args = new Bundle();
			// The fragment reads the subject from its own arguments; a null subjectInfo is passed
			// on as null.
			args.putSerializable("subjectInfo", subjectInfo);
			subjectFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.topic_list_container, subjectFragment).commit();
		}
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int status, ApiRequest request) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A topic may have been edited or deleted on the topic screen.
		subjectFragment.refreshData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_common:
			// Flips the fragment's selection mode; the button reads 取消-style cancel text while
			// selecting and the print text otherwise.
			boolean edit = !subjectFragment.isEditMode();
			subjectFragment.setEditMode(edit);
			printButton.setText(edit ? R.string.str_cancel : R.string.text_print_topic);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode and restores the button label; only a second back
		// closes the screen.
		if (subjectFragment.isEditMode()) {
			subjectFragment.exitEditMode();
			printButton.setText(R.string.text_print_topic);
		} else {
			super.onBackPressed();
		}
	}
}
