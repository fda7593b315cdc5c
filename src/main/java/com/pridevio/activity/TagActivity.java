/*
 * The tag picker of a topic: topic type, error analysis, importance, source and the pupil's own
 * (custom) tags of the subject; custom tags are made through CreateTagActivity.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.pridevio.common.TagInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TagsRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;
import com.pridevio.view.AutoLineLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes the topic's current values as String extras "subject" (subject type), "topicType",
 * "errorAnalyse", "importance", "topicSource" and "custom_tag" (several values joined with ",").
 * On confirm it returns RESULT_OK with the five value extras (never null; "" when nothing is
 * chosen). Type, error analysis and custom tags allow several choices, importance and source one.
 */
public class TagActivity extends BaseActivity {

	/** Request code of CreateTagActivity. */
	private static final int REQUEST_CREATE_TAG = 1;

	/** Tag types (TagInfo.typeName) of the server's tag groups. */
	private static final String TYPE_CUSTOM = "topicTag";
	private static final String TYPE_ANALYSIS = "faultanilysis";
	private static final String TYPE_TOPIC_TYPE = "topictype";
	private static final String TYPE_SOURCE = "topicSource";

	private String subject;
	private UserInfo userInfo;
	private DataManager dataManager;
	private Dialog loadingDialog;
	/** The custom tags are asked from the server at most once per opening. */
	private boolean tagsRequested = false;

	private AutoLineLinearLayout typeLayout;
	private AutoLineLinearLayout analysisLayout;
	private AutoLineLinearLayout importanceLayout;
	private AutoLineLinearLayout sourceLayout;
	private AutoLineLinearLayout customLayout;

	private List<String> types = new ArrayList<String>();
	private List<String> analyses = new ArrayList<String>();
	private List<String> importances = new ArrayList<String>();
	private List<String> sources = new ArrayList<String>();
	private List<String> customTags = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		dataManager = ClientApplication.getInstance().getDataManager();
		userInfo = dataManager.getUserInfo(this);
		Intent intent = getIntent();
		subject = intent.getStringExtra("subject");
		types = split(intent.getStringExtra("topicType"));
		analyses = split(intent.getStringExtra("errorAnalyse"));
		importances = split(intent.getStringExtra("importance"));
		sources = split(intent.getStringExtra("topicSource"));
		customTags = split(intent.getStringExtra("custom_tag"));

		CommonUtils.initTitleBar(this, this, getString(R.string.title_tag), R.string.btn_confirm);
		findViewById(R.id.tv_create_tag).setOnClickListener(this);

		typeLayout = (AutoLineLinearLayout) findViewById(R.id.tag_type_layout);
		analysisLayout = (AutoLineLinearLayout) findViewById(R.id.tag_analysis_layout);
		importanceLayout = (AutoLineLinearLayout) findViewById(R.id.tag_importance_layout);
		sourceLayout = (AutoLineLinearLayout) findViewById(R.id.tag_source_layout);
		customLayout = (AutoLineLinearLayout) findViewById(R.id.tag_custom_layout);

		showChoices();
	}

	/**
	 * Shows the choices with the pupil's stored tags of the subject; with none stored, asks the
	 * server once (TagsRequest stores what it gets).
	 */
	@Override
	public void checkNetwork() {
		if (userInfo != null && dataManager.getTags(this, subject, userInfo.pupilUsername).isEmpty()
				&& !tagsRequested && NetworkUtils.isNetworkAvailable(this)) {
			tagsRequested = true;
			loadingDialog = DialogUtils.createLoadingDialog(this);
			loadingDialog.show();
			dispatchRequest(new TagsRequest(this, subject, userInfo.pupilUsername), this);
		}
	}

	/**
	 * Each section lists its fixed values, the values the pupil has used (the stored tags of that
	 * tag type) and the topic's own values; custom tags are the stored tags of type "topicTag".
	 */
	private void showChoices() {
		fillChoices(typeLayout, options(R.array.topic_types, storedTagNames(TYPE_TOPIC_TYPE), types), types, false);
		fillChoices(analysisLayout, options(R.array.fault_anilysis, storedTagNames(TYPE_ANALYSIS), analyses),
				analyses, false);
		fillChoices(importanceLayout, options(R.array.topic_importances, new ArrayList<String>(), importances),
				importances, true);
		fillChoices(sourceLayout, options(R.array.topic_sources, storedTagNames(TYPE_SOURCE), sources), sources, true);
		List<String> custom = options(0, storedTagNames(TYPE_CUSTOM), customTags);
		fillChoices(customLayout, custom, customTags, false);
		findViewById(R.id.tv_no_custom_tag).setVisibility(custom.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;
		case R.id.btn_common: {
			Intent data = new Intent();
			data.putExtra("topicType", TextUtils.join(",", types));
			data.putExtra("errorAnalyse", TextUtils.join(",", analyses));
			data.putExtra("importance", TextUtils.join(",", importances));
			data.putExtra("topicSource", TextUtils.join(",", sources));
			data.putExtra("custom_tag", TextUtils.join(",", customTags));
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;
		}
		case R.id.tv_create_tag: {
			Intent intent = new Intent(this, CreateTagActivity.class);
			intent.putExtra("subject", subject);
			startActivityForResult(intent, REQUEST_CREATE_TAG);
			overridePendingTransition(R.anim.anim_activity_fade_in, 0);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * CreateTagActivity returns the tags chosen there as "result": they are ticked beside the
	 * custom tags already ticked, and the new ones are stored for the subject.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CREATE_TAG || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<String> chosen = (ArrayList<String>) data.getSerializableExtra("result");
		if (chosen == null) {
			return;
		}
		List<String> stored = storedTagNames(TYPE_CUSTOM);
		for (String name : chosen) {
			if (!stored.contains(name) && userInfo != null) {
				TagInfo tag = new TagInfo();
				tag.subjectType = subject;
				tag.userName = userInfo.pupilUsername;
				tag.topicTag = name;
				tag.typeName = TYPE_CUSTOM;
				tag.category = subject;
				tag.categoryUsername = userInfo.pupilUsername;
				dataManager.saveTagInfo(this, tag, true);
			}
			if (!customTags.contains(name)) {
				customTags.add(name);
			}
		}
		showChoices();
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (resultCode == 261) {
			showChoices();
		} else if (resultCode != 262) {
			Toast.makeText(this, R.string.tag_load_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The distinct stored tag values of this subject, pupil and tag type; a tag without a type
	 * counts as a custom one.
	 */
	private List<String> storedTagNames(String typeName) {
		List<String> names = new ArrayList<String>();
		if (userInfo == null) {
			return names;
		}
		for (TagInfo tag : dataManager.getTags(this, subject, userInfo.pupilUsername)) {
			String type = TextUtils.isEmpty(tag.typeName) ? TYPE_CUSTOM : tag.typeName;
			if (type.equals(typeName) && !TextUtils.isEmpty(tag.topicTag) && !names.contains(tag.topicTag)) {
				names.add(tag.topicTag);
			}
		}
		return names;
	}

	/** The array's items (none for 0), then the used and the chosen values not yet listed. */
	private List<String> options(int arrayId, List<String> used, List<String> chosen) {
		List<String> items = new ArrayList<String>();
		if (arrayId != 0) {
			items.addAll(Arrays.asList(getResources().getStringArray(arrayId)));
		}
		for (List<String> values : Arrays.asList(used, chosen)) {
			for (String value : values) {
				if (!items.contains(value)) {
					items.add(value);
				}
			}
		}
		return items;
	}

	/**
	 * One check box per item, checked when the item is in chosen; checking one edits chosen (in
	 * single mode it replaces the choice and unchecks the others).
	 */
	private void fillChoices(final AutoLineLinearLayout layout, List<String> items,
			final List<String> chosen, final boolean single) {
		layout.removeAllViews();
		for (final String item : items) {
			CheckBox box = new CheckBox(this);
			box.setText(item);
			box.setTextSize(14);
			box.setButtonDrawable(null);
			box.setBackgroundResource(R.drawable.bg_tag_choice);
			box.setTextColor(getResources().getColorStateList(R.color.tag_choice_text));
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			box.setPadding(padding, padding / 2, padding, padding / 2);
			box.setChecked(chosen.contains(item));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					if (checked) {
						if (single) {
							chosen.clear();
							for (int i = 0; i < layout.getChildCount(); i++) {
								CheckBox other = (CheckBox) layout.getChildAt(i);
								if (other != button && other.isChecked()) {
									other.setChecked(false);
								}
							}
						}
						if (!chosen.contains(item)) {
							chosen.add(item);
						}
					} else {
						chosen.remove(item);
					}
				}
			});
			layout.addView(box);
		}
	}

	/** Values joined with "," split back; empty parts are dropped. */
	private static List<String> split(String joined) {
		List<String> values = new ArrayList<String>();
		if (!TextUtils.isEmpty(joined)) {
			for (String value : joined.split(",")) {
				if (value.trim().length() > 0 && !values.contains(value.trim())) {
					values.add(value.trim());
				}
			}
		}
		return values;
	}
}
