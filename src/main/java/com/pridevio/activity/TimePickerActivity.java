/*
 * Picks a day and a time. Started for result by PublishedActivity and WishDetailActivity (the
 * come-true time of a wish) and CreateSecretActivity (the show time of a secret); it returns the
 * label in extra "time" and the java.util.Date in extra "date".
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerActivity extends BaseActivity {

	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_picker);
		initViews();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, getString(R.string.time_picker_title), R.string.btn_confirm);
		((TextView) findViewById(R.id.btn_back)).setText(R.string.str_cancel);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		timePicker = (TimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_common:
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			Date date = calendar.getTime();
			Intent data = new Intent();
			data.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
			data.putExtra("date", date);
			setResult(RESULT_OK, data);
			finish();
			break;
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
