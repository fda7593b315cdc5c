/*
 * Picks how a topic is answered: a single-option topic (the options ticked) or a subjective topic
 * (the answer written out).
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Returns RESULT_OK with "topicType" = Event.SINGLE_OPTION_TYPE and "textAnswer" = the ticked
 * options (ArrayList of String), or "topicType" = Event.SUBJECTIVE_TOPIC_TYPE and "textAnswer" =
 * the written answer (String).
 */
public class TopicTypeSelectActivity extends BaseActivity {

	private RadioGroup typeGroup;
	private LinearLayout optionsLayout;
	private EditText answerInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_type_select);
		initViews();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, getString(R.string.title_select_topic_type), R.string.btn_confirm);

		optionsLayout = (LinearLayout) findViewById(R.id.ll_single_options);
		// One CheckBox per entry of R.array.single_options, in array order; onClick casts every
		// child of optionsLayout to CheckBox, so nothing else may be added here.
		for (String option : getResources().getStringArray(R.array.single_options)) {
			CheckBox box = new CheckBox(this);
			box.setText(option);
			optionsLayout.addView(box);
		}
		answerInput = (EditText) findViewById(R.id.et_text_answer);
		typeGroup = (RadioGroup) findViewById(R.id.rg_topic_type);
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Exactly one input is visible: the option boxes for a single-option topic, the
				// text field otherwise.
				boolean single = checkedId == R.id.rb_single_option;
				optionsLayout.setVisibility(single ? View.VISIBLE : View.GONE);
				answerInput.setVisibility(single ? View.GONE : View.VISIBLE);
			}
		});
		// Called after the listener is set so the listener runs and sets the first visibility
		// (options shown, text field hidden).
		typeGroup.check(R.id.rb_single_option);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Finishing without setResult hands the caller RESULT_CANCELED.
			finish();
			break;
		case R.id.btn_common: {
			Intent data = new Intent();
			if (typeGroup.getCheckedRadioButtonId() == R.id.rb_single_option) {
				ArrayList<String> options = new ArrayList<String>();
				for (int i = 0; i < optionsLayout.getChildCount(); i++) {
					CheckBox box = (CheckBox) optionsLayout.getChildAt(i);
					if (box.isChecked()) {
						options.add(box.getText().toString());
					}
				}
				// With nothing ticked, break leaves the switch before setResult, so the screen
				// stays open after the toast.
				if (options.isEmpty()) {
					Toast.makeText(this, R.string.topic_type_select_toast, Toast.LENGTH_SHORT).show();
					break;
				}
				data.putExtra("topicType", Event.SINGLE_OPTION_TYPE);
				// Ticking the second and fourth boxes gives a two-item list of their labels in
				// layout order.
				data.putStringArrayListExtra("textAnswer", options);
			} else {
				// Trimmed, so an answer of only spaces counts as empty and is refused.
				String answer = answerInput.getText().toString().trim();
				if (TextUtils.isEmpty(answer)) {
					Toast.makeText(this, R.string.topic_type_select_toast, Toast.LENGTH_SHORT).show();
					break;
				}
				data.putExtra("topicType", Event.SUBJECTIVE_TOPIC_TYPE);
				data.putExtra("textAnswer", answer);
			}
			setResult(RESULT_OK, data);
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}
}
