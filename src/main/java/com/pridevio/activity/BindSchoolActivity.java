/*
 * Binds the pupil to a school of the region in the profile: city, district, then school.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.BaseInfoListener;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.BindSchoolTask;
import com.pridevio.request.SchoolListTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The schools of the user's province are downloaded (SchoolListTask, 168/169) and walked level by
 * level from the local store; the back button goes up a level. Tapping a school sends
 * BindSchoolTask: 358 stores the school in the user and closes the screen with RESULT_OK, 359
 * shows the reason. Without a province in the profile there is nothing to list.
 */
public class BindSchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		BaseInfoListener {

	private static final int LEVEL_CITY = 0;
	private static final int LEVEL_DISTRICT = 1;
	private static final int LEVEL_SCHOOL = 2;

	private UserInfo user;
	private TextView currentView;
	private ListView listView;
	private int level = LEVEL_CITY;
	private final List<SchoolInfo> items = new ArrayList<SchoolInfo>();
	private SchoolInfo city;
	private SchoolInfo chosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_school);
		user = app.getDataManager().getUserInfo(this);
		initViews();
		if (user == null || TextUtils.isEmpty(user.province)) {
			showToast("请先在个人信息中设置所在地区");
		} else {
			showProgress(true);
			dispatchRequest(new SchoolListTask(this, user.province), this);
		}
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.bind_school_title);
		currentView = (TextView) findViewById(R.id.bind_school_current);
		currentView.setText(user == null || TextUtils.isEmpty(user.school) ? "还没有绑定学校" : "当前学校：" + user.school);
		listView = (ListView) findViewById(R.id.bind_school_list);
		listView.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onResult(int status, ApiRequest request) {
		switch (status) {
		case 168:
			showProgress(false);
			showLevel(LEVEL_CITY, null);
			break;
		case 169:
			showProgress(false);
			showToast("获取学校列表失败");
			break;
		case 358:
			showProgress(false);
			user.city = chosen.city;
			user.district = chosen.district;
			user.school = chosen.school;
			app.getDataManager().saveUserInfo(this, user, false);
			showToast("绑定学校成功");
			setResult(RESULT_OK);
			finish();
			break;
		case 359:
			showProgress(false);
			showToast(((BindSchoolTask) request).getErrorMessage());
			break;
		default:
			break;
		}
	}

	/** Lists the cities of the province, the districts of a city or the schools of a district. */
	private void showLevel(int newLevel, SchoolInfo parent) {
		level = newLevel;
		if (level == LEVEL_CITY) {
			app.getDataManager().loadCities(this, user.province, this);
		} else if (level == LEVEL_DISTRICT) {
			app.getDataManager().loadDistricts(this, parent.city, this);
		} else {
			app.getDataManager().loadSchools(this, parent.district, this);
		}
	}

	@Override
	public void onBaseInfoLoaded(List<BaseInfo> baseInfos) {
		items.clear();
		List<String> names = new ArrayList<String>();
		for (BaseInfo info : baseInfos) {
			SchoolInfo school = (SchoolInfo) info;
			items.add(school);
			names.add(level == LEVEL_CITY ? school.city : level == LEVEL_DISTRICT ? school.district : school.school);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_bind_school, R.id.bind_school_name, names));
	}

	@Override
	public int getItemCountFor(int id) {
		return items.size();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SchoolInfo item = items.get(position);
		if (level == LEVEL_CITY) {
			city = item;
			showLevel(LEVEL_DISTRICT, item);
		} else if (level == LEVEL_DISTRICT) {
			showLevel(LEVEL_SCHOOL, item);
		} else {
			chosen = item;
			showProgress(true);
			dispatchRequest(new BindSchoolTask(item.school, user.pupilId), this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			if (level == LEVEL_SCHOOL) {
				showLevel(LEVEL_DISTRICT, city);
			} else if (level == LEVEL_DISTRICT) {
				showLevel(LEVEL_CITY, null);
			} else {
				finish();
			}
		}
	}

	@Override
	public void checkNetwork() {
	}
}
