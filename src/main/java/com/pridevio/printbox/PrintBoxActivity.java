/*
 * The print box: the topics chosen for printing (picked in a subject page's edit mode), kept on
 * the device; a topic can be taken out, or all of them.
 */
package com.pridevio.printbox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.TopicListAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PrintBoxActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

	private static final String PREFS = "print_box";
	private static final String KEY_TOPICS = "topics";

	private ListView listView;
	private View emptyView;
	private TopicListAdapter adapter;
	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

	/** Puts the topics (by picture key) into the print box; ones already in it stay once. */
	public static void addTopics(Context context, List<CreateTopicInfo> chosen) {
		List<String> keys = readKeys(context);
		for (CreateTopicInfo topic : chosen) {
			if (!TextUtils.isEmpty(topic.mTopUrlKey) && !keys.contains(topic.mTopUrlKey)) {
				keys.add(topic.mTopUrlKey);
			}
		}
		writeKeys(context, keys);
	}

	/** The topics in the print box that are still stored on the device, in the order added. */
	private static List<CreateTopicInfo> getTopics(Context context) {
		DataManager dataManager = ClientApplication.getInstance().getDataManager();
		List<CreateTopicInfo> list = new ArrayList<CreateTopicInfo>();
		for (String key : readKeys(context)) {
			CreateTopicInfo topic = dataManager.findTopicByUrlKey(context, key);
			if (topic != null) {
				list.add(topic);
			}
		}
		return list;
	}

	private static List<String> readKeys(Context context) {
		List<String> keys = new ArrayList<String>();
		String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOPICS, "[]");
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				keys.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keys;
	}

	private static void writeKeys(Context context, List<String> keys) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_TOPICS, new JSONArray(keys).toString());
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_box);
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, getString(R.string.text_print_box), R.string.text_clear);
		listView = (ListView) findViewById(R.id.print_box_list);
		emptyView = findViewById(R.id.print_box_empty);
		listView.setEmptyView(emptyView);
		adapter = new TopicListAdapter(this, topics);
		adapter.setTopicMode();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
	}

	/** Nothing to fetch: the print box is kept on the device. */
	@Override
	public void checkNetwork() {
		topics = getTopics(this);
		adapter.setData(topics);
	}

	@Override
	public void onResult(int status, ApiRequest request) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_common:
			if (topics.isEmpty()) {
				break;
			}
			CommonUtils.createConfirmDialog(this, "温馨提示", "确定清空打印盒吗?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					writeKeys(PrintBoxActivity.this, new ArrayList<String>());
					checkNetwork();
				}
			}, null).show();
			break;
		default:
			break;
		}
	}

	/** A long press takes the topic out of the print box. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		List<String> keys = readKeys(this);
		keys.remove(topics.get(position).mTopUrlKey);
		writeKeys(this, keys);
		checkNetwork();
		return true;
	}
}
