/*
 * Shows a subject wheel whose sectors drive the labels, the text colour and the drawable levels of
 * the center button, the root view and the host activity's title. Levels 0 to 11 follow the
 * sectors, and level 12 is the resting state. resetCycle restores level 12 at start and whenever
 * the fragment is shown again. Previewing a sector only relabels and recolours. Selecting a sector
 * notifies the listener and, for a logged-in user, asks the host activity to open that subject. A
 * photo picker starts the camera or a gallery chooser and hands the chosen image to CropActivity.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CropActivity;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.SubjectNames;
import com.pridevio.utils.StatisticsUtil;
import com.pridevio.view.CustomAlertDialog;
import com.pridevio.view.PostWheelView;

import java.io.File;

/**
 * Needs a host that is a MainActivity, because every level change and navigation step casts the
 * activity to it.
 */
@Deprecated
public class HomePageFragment extends BaseFragment  {
	private static final int REQUEST_CAMERA_IMAGE = 1;
	/**
	 * Request code for the camera capture, matched in onActivityResult; the gallery chooser uses
	 * the literal 39 instead.
	 */
	private static final int REQUEST_CAPTURE = 1;
	private PostWheelView postWheel;
	private ImageButton centerCycleBg;
	private LinearLayout subjectTypeContainer;
	/**
	 * Optional; a null listener just skips the notification in onSectorSelected.
	 */
	private OnCycleSelectedListener listener;
	private Activity activity;
	private View rootView;
	private UserInfo userInfo;
	private boolean enabled = true;
	/**
	 * Time in milliseconds of the last selection that opened a subject; 0 means none has been
	 * opened yet.
	 */
	private long lastClickTime = 0;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		}
	};

	public interface OnCycleSelectedListener {
		/**
		 * Receives the host activity and the selected sector level, 0 to 11.
		 */
		void onCycleSelected(Activity activity, int cnt);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because resetCycle and the wheel listener change this view's background
		// level later.
		rootView = inflater.inflate(R.layout.home_page_fragment, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Read once here and not refreshed in this class; null means no user is logged in, which
		// later routes selections to the login prompt.
		userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(activity);
		initViews();
	}

	
	/**
	 * Puts the wheel and all three backgrounds back to the resting level 12; postWheel and
	 * centerCycleBg are set in initViews, so this must not run before onActivityCreated.
	 */
	public void resetCycle() {
		postWheel.reset();
		centerCycleBg.getBackground().setLevel(12);
		rootView.getBackground().setLevel(12);
		((MainActivity) activity).setTitleLevel(12);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Resets only when the fragment becomes visible, so the wheel shows no leftover selection
		// when the user comes back.
		if (!isHidden()) {
			resetCycle();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showPhotoPicker() {
		new CustomAlertDialog.AlertBuilder(activity).setTitle("拍摄题干").setItems(R.array.choose_pictures, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to temp.jpg under Event.ROOT_DIR, the same
					// name later passed to CropActivity as original_fileName.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Event.ROOT_DIR, "temp.jpg")));
					startActivityForResult(intent, REQUEST_CAPTURE);
					break;
				case 1:
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					// 39 is the gallery request code that onActivityResult checks for.
					startActivityForResult(intent, 39);
					break;
				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * Dips the view to 85% scale and back over 1500 ms, while alpha goes from 1.15 to 1.
	 */
	private void playBounceAnimation(View v) {
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.15f, 1f, 1f);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.85f, 1f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.85f, 1f);
		ObjectAnimator.ofPropertyValuesHolder(v, alpha, scaleX, scaleY).setDuration(1500).start();
	}

	private void initViews() {
		ImageButton btn = (ImageButton) rootView.findViewById(R.id.p12h);
		// The hour buttons get image and background levels that wrap around: p12h through p8h take
		// 3 to 11, and p9h through p11h take 0 to 2.
		btn.setImageLevel(3);
		btn.getBackground().setLevel(3);
		btn = (ImageButton) rootView.findViewById(R.id.p1h);
		btn.setImageLevel(4);
		btn.getBackground().setLevel(4);
		btn = (ImageButton) rootView.findViewById(R.id.p2h);
		btn.setImageLevel(5);
		btn.getBackground().setLevel(5);
		btn = (ImageButton) rootView.findViewById(R.id.p3h);
		btn.setImageLevel(6);
		btn.getBackground().setLevel(6);
		btn = (ImageButton) rootView.findViewById(R.id.p4h);
		btn.setImageLevel(7);
		btn.getBackground().setLevel(7);
		btn = (ImageButton) rootView.findViewById(R.id.p5h);
		btn.setImageLevel(8);
		btn.getBackground().setLevel(8);
		btn = (ImageButton) rootView.findViewById(R.id.p6h);
		btn.setImageLevel(9);
		btn.getBackground().setLevel(9);
		btn = (ImageButton) rootView.findViewById(R.id.p7h);
		btn.setImageLevel(10);
		btn.getBackground().setLevel(10);
		btn = (ImageButton) rootView.findViewById(R.id.p8h);
		btn.setImageLevel(11);
		btn.getBackground().setLevel(11);
		btn = (ImageButton) rootView.findViewById(R.id.p9h);
		btn.setImageLevel(0);
		btn.getBackground().setLevel(0);
		btn = (ImageButton) rootView.findViewById(R.id.p10h);
		btn.setImageLevel(1);
		btn.getBackground().setLevel(1);
		btn = (ImageButton) rootView.findViewById(R.id.p11h);
		btn.setImageLevel(2);
		btn.getBackground().setLevel(2);

		final TextView titleText = (TextView) rootView.findViewById(R.id.subjectType);
		final TextView englishText = (TextView) rootView.findViewById(R.id.subjectType_english);
		centerCycleBg = (ImageButton) rootView.findViewById(R.id.center_cycle_bg);

		postWheel = (PostWheelView) rootView.findViewById(R.id.postWheel);
		subjectTypeContainer = (LinearLayout) rootView.findViewById(R.id.subjectType_container);
		postWheel.setListener(new PostWheelView.SectorListener() {
			@Override
			public void onSectorSelected(int level) {
				if (listener != null) {
					listener.onCycleSelected(activity, level);
				}
				// A user grade equal to either special label switches to the Toefl or Ielts name
				// tables; any other grade, an empty grade or no user uses the default tables.
				if (userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("托福")) {
					titleText.setText(SubjectNames.getToeflSubjectName(getActivity(), level));
				} else if (userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("雅思")) {
					titleText.setText(SubjectNames.getIeltsSubjectName(getActivity(), level));
				} else {
					titleText.setText(SubjectNames.getSubjectName(getActivity(), level));
				}
								
				// Without a user, nothing is opened and lastClickTime stays unchanged, so the
				// login prompt shows on every selection.
				if (userInfo == null) {
					((MainActivity) activity).showLoginPrompt();
				} else {

					// a second selection within two seconds resets the wheel instead of opening the subject
					if (lastClickTime != 0 && (System.currentTimeMillis() - lastClickTime) <= 2000) {
						resetCycle();
					} else {
						String subject;
						if (userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("托福")) {
							subject = SubjectNames.getToeflSubjectType(getActivity(), level);
						} else if (userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("雅思")) {
							subject = SubjectNames.getIeltsSubjectType(getActivity(), level);
						} else {
							subject = SubjectNames.getSubjectType(getActivity(), level);
						}
						((MainActivity) activity).openSubject(subject);
						// Set only after a subject opens, and a reset does not move it. Example: a
						// subject opens at 10000 ms; a selection at 11500 ms (gap 1500) resets the
						// wheel; one at 12500 ms (gap 2500) opens again.
						lastClickTime = System.currentTimeMillis();
					}
				}
			}

			@Override
			public void onSectorPreview(int arg1) {
				if (userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("托福")) {
					titleText.setText(SubjectNames.getToeflSubjectName(getActivity(), arg1));
					englishText.setText(SubjectNames.getToeflEnglishName(getActivity(), arg1));
				} else if (userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("雅思")) {
					titleText.setText(SubjectNames.getIeltsSubjectName(getActivity(), arg1));
					englishText.setText(SubjectNames.getIeltsEnglishName(getActivity(), arg1));
				}
				else {
					titleText.setText(SubjectNames.getSubjectName(getActivity(), arg1));
					englishText.setText(SubjectNames.getSubjectEnglishName(getActivity(), arg1));
				}
				
				updateTextColor(titleText, arg1);
				updateTextColor(englishText, arg1);
				centerCycleBg.getBackground().setLevel(arg1);
				rootView.getBackground().setLevel(arg1);
				((MainActivity) activity).setTitleLevel(arg1);

				// Logs one statistics event for each preview, not for each selection.
				StatisticsUtil.onEvent(activity, "count_click_revolution_number");
			}
		});

		// Starts at the resting level 12, the same state resetCycle restores.
		centerCycleBg.getBackground().setLevel(12);
		rootView.getBackground().setLevel(12);
		((MainActivity) activity).setTitleLevel(12);
	}

	/**
	 * Chooses a text colour by level: 1, 2, 4, 5, 6 and 10 get white, and every other value,
	 * including 12, gets black.
	 */
	protected void updateTextColor(TextView txtView, int arg1) {
		switch (arg1) {
		case 0:
			txtView.setTextColor(Color.BLACK);
			break;
		case 1:
			txtView.setTextColor(Color.WHITE);
			break;
		case 2:
			txtView.setTextColor(Color.WHITE);
			break;
		case 3:
			txtView.setTextColor(Color.BLACK);
			break;
		case 4:
			txtView.setTextColor(Color.WHITE);
			break;
		case 5:
			txtView.setTextColor(Color.WHITE);
			break;
		case 6:
			txtView.setTextColor(Color.WHITE);
			break;
		case 7:
			txtView.setTextColor(Color.BLACK);
			break;
		case 8:
			txtView.setTextColor(Color.BLACK);
			break;
		case 9:
			txtView.setTextColor(Color.BLACK);
			break;
		case 10:
			txtView.setTextColor(Color.WHITE);
			break;
		case 11:
			txtView.setTextColor(Color.BLACK);
			break;
		default:
			txtView.setTextColor(Color.BLACK);
			break;
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results start nothing.
		if (resultCode == Activity.RESULT_OK && resultCode == Activity.RESULT_OK) {
			// The captured image is already in temp.jpg through EXTRA_OUTPUT, so the returned data
			// is not read; CropActivity is told the action was capture.
			if (requestCode == REQUEST_CAPTURE) {
				Intent intent = new Intent(activity, CropActivity.class);
				intent.putExtra("original_fileName", "temp.jpg");
				intent.putExtra("croped_filename", "temp_croped.jpg");
				intent.putExtra("action", "capture");
				startActivity(intent);
			} else if (requestCode == 39) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						Intent intent = new Intent(activity, CropActivity.class);
						intent.putExtra("original_fileName", "temp.jpg");
						intent.putExtra("croped_filename", "temp_croped.jpg");
						intent.putExtra("action", "pick");
						intent.setData(uri);
						startActivity(intent);
					}
				}
			}
		}
	}

	public void setListener(OnCycleSelectedListener listener) {
		this.listener = listener;
	}
}
