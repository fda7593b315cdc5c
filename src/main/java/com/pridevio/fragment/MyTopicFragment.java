/*
 * Runs a subject screen with two parts: a grid of subjects that opens TopicListActivity, and a row
 * of subject radio buttons, each backed by a SubjectChineseFragment child page shown in one
 * container. initViews loads the subject list (the defaults when no user is stored), fills the
 * grid and builds one button per subject, giving each a fixed BUTTON_ID from its subjectType.
 * Checking the first button triggers radioCheckListener, which hides every page, creates and adds
 * the chosen page on first use, shows it and records its id in currentIndex. The refresh and query
 * methods switch on currentIndex, while applyEditModeToCurrent and setEditModeAndApply switch on
 * the group's checked id. Request results reach the views through uiHandler, and tag checkboxes
 * keep the positions of checked tags in selectedTagIds.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicListActivity;
import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.data.DataManager;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.TagInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.SubjectRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.StatisticsUtil;
import com.pridevio.view.AutoLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself listens to grid item clicks and to tag checkbox changes, while subject radio
 * buttons use the separate radioCheckListener.
 */
public class MyTopicFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private Activity activity;
	private HorizontalScrollView scrollView;
	private Scroller scroller;
	/**
	 * One page per subject, all of the same class; each stays null until its button is first
	 * handled by radioCheckListener and is set back to null in onDetach.
	 */
	public SubjectChineseFragment chineseFragment; // 语文
	public SubjectChineseFragment mathFragment; // 数学
	public SubjectChineseFragment englishFragment; // 英语
	public SubjectChineseFragment physicsFragment; // 物理
	public SubjectChineseFragment chemistryFragment; // 化学
	public SubjectChineseFragment biologyFragment; // 生物
	public SubjectChineseFragment politicsFragment; // 政治
	public SubjectChineseFragment historyFragment; // 历史
	public SubjectChineseFragment geographyFragment; // 地理
	private GridView gridView;
	private SubjectGridAdapter subjectAdapter;
	private List<SubjectInfo> subjectList;

	/**
	 * Argument key under which each page receives its SubjectInfo; onItemClick puts the same
	 * literal "subjectInfo" on the intent.
	 */
	public static final String SUBJECT_INFO_KEY = "subjectInfo";
	
	private View rootView;
	private RadioGroup subjectRadioGroup;
	private FragmentManager childFragmentManager;

	private UserInfo userInfo;

	
	/**
	 * The application's DataManager, used both for the stored user and for the tag list.
	 */
	private DataManager tagDao;

	private AutoLine tagLine;
	private ArrayList<String> tagNames;
	private CheckBox checkBoxOne;
	private CheckBox checkBoxTwo;
	/**
	 * Ids, which are list positions, of the tag checkboxes now checked; onCheckedChanged keeps it
	 * free of duplicates.
	 */
	private ArrayList<Integer> selectedTagIds = new ArrayList<Integer>();
	
	/**
	 * Ids of the two toggle boxes checkBoxOne and checkBoxTwo; onCheckedChanged treats any other
	 * id as a tag box.
	 */
	private static final int CHECKBOX_ID_ALT = 100;
	private static final int CHECKBOX_ID_CHECKED = 200;
	private static final int CHECKBOX_ID_NONE = 0;
	// 加载标签列表的消息
	private static final int MSG_LOAD_TAGS = 300;
	
	/**
	 * Fragment-wide flag written by setEditMode, setEditModeAndApply and setEditModeAt; a switch
	 * to another subject sets it false through setEditModeAt.
	 */
	private boolean editMode = false;
	/**
	 * BUTTON_ID of the page last shown by radioCheckListener; -1 before the first selection and
	 * after onDetach, and every method that switches on it does nothing while it is -1.
	 */
	private int currentIndex = -1;

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Only stores the flag; no page is told, unlike setEditModeAndApply and setEditModeAt.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for building views, reading resources, sending statistics events and the
		// MainActivity cast in radioCheckListener.
		this.activity = activity;
	}

	/**
	 * 对当前选中的科目进入或退出编辑
	 */
	public void applyEditModeToCurrent(boolean edit) {
		// This reads the group's checked id, not currentIndex; the two agree once
		// radioCheckListener has run, since it ends by copying the checked id into currentIndex.
		// this.editMode is left unchanged.
		int id = subjectRadioGroup.getCheckedRadioButtonId(); // 当前选中的科目
		switch (id) {
		case BUTTON_ID_CHINESE:
			// Each case clears the page's own edit flag before calling enterEditMode or
			// exitEditMode, so both calls start from a false flag.
			chineseFragment.setEditMode(false);
			if (edit) {
				chineseFragment.enterEditMode();
			} else {
				chineseFragment.exitEditMode();
			}
			break;
		case BUTTON_ID_MATH:
			mathFragment.setEditMode(false);
			if (edit) {
				mathFragment.enterEditMode();
			} else {
				mathFragment.exitEditMode();
			}
			break;
		case BUTTON_ID_ENGLISH:
			englishFragment.setEditMode(false);
			if (edit) {
				englishFragment.enterEditMode();
			} else {
				englishFragment.exitEditMode();
			}
			break;
		case BUTTON_ID_PHYSICS:
			physicsFragment.setEditMode(false);
			if (edit) {
				physicsFragment.enterEditMode();
			} else {
				physicsFragment.exitEditMode();
			}
			break;
		case BUTTON_ID_CHEMISTRY:
			chemistryFragment.setEditMode(false);
			if (edit) {
				chemistryFragment.enterEditMode();
			} else {
				chemistryFragment.exitEditMode();
			}

			break;
		case BUTTON_ID_BIOLOGY:
			biologyFragment.setEditMode(false);
			if (edit) {
				biologyFragment.enterEditMode();
			} else {
				biologyFragment.exitEditMode();
			}
			break;
		case BUTTON_ID_POLITICS:
			politicsFragment.setEditMode(false);
			if (edit) {
				politicsFragment.enterEditMode();
			} else {
				politicsFragment.exitEditMode();
			}
			break;
		case BUTTON_ID_HISTORY:
			historyFragment.setEditMode(false);
			if (edit) {
				historyFragment.enterEditMode();
			} else {
				historyFragment.exitEditMode();
			}
			break;
		case BUTTON_ID_GEOGRAPHY:
			geographyFragment.setEditMode(false);
			if (edit) {
				geographyFragment.enterEditMode();
			} else {
				geographyFragment.exitEditMode();
			}
			break;
		default:
			break;
		}
	}

	public void setEditModeAndApply(boolean editMode) {

		// The flag is stored first so the page of the checked button receives the new value; only
		// setEditMode is called, never enterEditMode or exitEditMode.
		this.editMode = editMode;

		// 直接作用与子fragment
		int id = subjectRadioGroup.getCheckedRadioButtonId(); // 当前选中的科目

		switch (id) {
		case BUTTON_ID_CHINESE:
			chineseFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_MATH:
			mathFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_ENGLISH:
			englishFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_PHYSICS:
			physicsFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_CHEMISTRY:
			chemistryFragment.setEditMode(this.editMode);

			break;
		case BUTTON_ID_BIOLOGY:
			biologyFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_POLITICS:
			politicsFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_HISTORY:
			historyFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_GEOGRAPHY:
			geographyFragment.setEditMode(this.editMode);
			break;
		default:
			break;
		}

	}

	/**
	 * 取得当前fragment的内容视图是否显示
	 */
	public boolean isCurrentShown() {
		// Stays false when no page is selected or the selected page has not built its contentView;
		// View.isShown is true only if the view and all its ancestors are visible.
		boolean isShown = false;
		
		switch (currentIndex) {
		case BUTTON_ID_CHINESE:
			if (chineseFragment.contentView != null) {
				isShown = chineseFragment.contentView.isShown();
			}
			break;
		case BUTTON_ID_MATH:
			if (mathFragment.contentView != null) {
				isShown = mathFragment.contentView.isShown();
			}
			break;
		case BUTTON_ID_ENGLISH:
			if (englishFragment.contentView != null) {
				isShown = englishFragment.contentView.isShown();
			}
			break;
		case BUTTON_ID_PHYSICS:
			if (physicsFragment.contentView != null) {
				isShown = physicsFragment.contentView.isShown();
			}		
			break;
		case BUTTON_ID_CHEMISTRY:
			if (chemistryFragment.contentView != null) {
				isShown = chemistryFragment.contentView.isShown();
			}

			break;
		case BUTTON_ID_BIOLOGY:
			if (biologyFragment.contentView != null) {
				isShown = biologyFragment.contentView.isShown();
			}

			break;
		case BUTTON_ID_POLITICS:
			if (politicsFragment.contentView != null) {
				isShown = politicsFragment.contentView.isShown();
			}
			break;
		case BUTTON_ID_HISTORY:
			if (historyFragment.contentView != null) {
				isShown = historyFragment.contentView.isShown();
			}

			break;
		case BUTTON_ID_GEOGRAPHY:
			if (geographyFragment.contentView != null) {
				isShown = geographyFragment.contentView.isShown();
			}

			break;
		default:
			break;
		}

		return isShown;
	}
	/**
	 * 取得当前fragment内的题目是否全部选择
	 */
	public boolean isCurrentChecked() {
		// Stays false while currentIndex is -1 or outside the nine ids.
		boolean isAllChecked = false;
		switch (currentIndex) {
		case BUTTON_ID_CHINESE:
			isAllChecked = chineseFragment.isAllChecked();
			break;
		case BUTTON_ID_MATH:
			isAllChecked = mathFragment.isAllChecked();
			break;
		case BUTTON_ID_ENGLISH:
			isAllChecked = englishFragment.isAllChecked();
			break;
		case BUTTON_ID_PHYSICS:
			isAllChecked = physicsFragment.isAllChecked();
			break;
		case BUTTON_ID_CHEMISTRY:
			isAllChecked = chemistryFragment.isAllChecked();

			break;
		case BUTTON_ID_BIOLOGY:
			isAllChecked = biologyFragment.isAllChecked();
			break;
		case BUTTON_ID_POLITICS:
			isAllChecked = politicsFragment.isAllChecked();
			break;
		case BUTTON_ID_HISTORY:
			isAllChecked = historyFragment.isAllChecked();
			break;
		case BUTTON_ID_GEOGRAPHY:
			isAllChecked = geographyFragment.isAllChecked();
			break;
		default:
			break;
		}
		return isAllChecked;
	}

	/**
	 * 刷新当前fragment
	 */
	public void refreshCurrentFragment() {
		// Calls refreshData on the current page, whereas refreshCurrent calls that page's refresh.
		switch (currentIndex) {
		case BUTTON_ID_CHINESE:
			chineseFragment.refreshData();
			break;
		case BUTTON_ID_MATH:
			mathFragment.refreshData();
			break;
		case BUTTON_ID_ENGLISH:
			englishFragment.refreshData();
			break;
		case BUTTON_ID_PHYSICS:
			physicsFragment.refreshData();
			break;
		case BUTTON_ID_CHEMISTRY:
			chemistryFragment.refreshData();
			break;
		case BUTTON_ID_BIOLOGY:
			biologyFragment.refreshData();
			break;
		case BUTTON_ID_POLITICS:
			politicsFragment.refreshData();
			break;
		case BUTTON_ID_HISTORY:
			historyFragment.refreshData();
			break;
		case BUTTON_ID_GEOGRAPHY:
			geographyFragment.refreshData();
			break;
		default:
			break;
		}		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The current page is refreshed only when this fragment becomes visible again, not when it
		// is hidden.
		if (!hidden) {
			refreshCurrent();
		}
	}

	/**
	 * 刷新当前显示的
	 */
	public void refreshCurrent() {
		switch (currentIndex) {
		case BUTTON_ID_CHINESE:
			chineseFragment.refresh();
			break;
		case BUTTON_ID_MATH:
			mathFragment.refresh();
			break;
		case BUTTON_ID_ENGLISH:
			englishFragment.refresh();
			break;
		case BUTTON_ID_PHYSICS:
			physicsFragment.refresh();
			break;
		case BUTTON_ID_CHEMISTRY:
			chemistryFragment.refresh();
			break;
		case BUTTON_ID_BIOLOGY:
			biologyFragment.refresh();
			break;
		case BUTTON_ID_POLITICS:
			politicsFragment.refresh();
			break;
		case BUTTON_ID_HISTORY:
			historyFragment.refresh();
			break;
		case BUTTON_ID_GEOGRAPHY:
			geographyFragment.refresh();
			break;
		default:
			break;
		}		
	}

	/**
	 * 设置编辑模式（应用与单个fragment）
	 */
	public void setEditModeAt(boolean editMode, int index) {		
		// Unlike setEditModeAndApply, the target page is given by index rather than by the checked
		// button; radioCheckListener passes the previous currentIndex and false so the page being
		// left stops editing.
		this.editMode = editMode;

		switch (index) {
		case BUTTON_ID_CHINESE:
			chineseFragment.setEditMode(this.editMode);		
			break;
		case BUTTON_ID_MATH:
			mathFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_ENGLISH:
			englishFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_PHYSICS:
			physicsFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_CHEMISTRY:
			chemistryFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_BIOLOGY:
			biologyFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_POLITICS:
			politicsFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_HISTORY:
			historyFragment.setEditMode(this.editMode);
			break;
		case BUTTON_ID_GEOGRAPHY:
			geographyFragment.setEditMode(this.editMode);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.my_topic_fragment, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews runs here because it needs rootView from onCreateView and the activity stored
		// in onAttach.
		initViews();

	}
	/**
	 * The pages are dropped, so any later selection creates and adds fresh ones, and no subject
	 * counts as selected.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		chineseFragment = null;
		mathFragment = null;
		englishFragment = null;
		physicsFragment = null;
		chemistryFragment = null;
		biologyFragment = null;
		politicsFragment = null;
		historyFragment = null;
		geographyFragment = null;
		currentIndex = -1;
	}

	private void initViews() {

		gridView = (GridView) rootView.findViewById(R.id.home_gridview);
		gridView.setOnItemClickListener(this);
		subjectRadioGroup = (RadioGroup) rootView.findViewById(R.id.my_topic_frg_rg);
		// getUserInfo returning null means no stored user, which selects the default subject list
		// below and a pupil id of -1 for the request.
		tagDao = ClientApplication.getInstance().getDataManager();
		userInfo = tagDao.getUserInfo(getActivity());
		// 碎片fragment管理
		childFragmentManager = getChildFragmentManager();
		// 标签内容
		scrollView = (HorizontalScrollView) rootView.findViewById(R.id.my_topic_horizontal_scrollview);
		// The listener is set before any button is added or checked, so the first setChecked(true)
		// in the loop below reaches it.
		subjectRadioGroup.setOnCheckedChangeListener(radioCheckListener);
		// 初始化科目数据
		if (userInfo == null) {
			subjectList = SubjectManager.getInstance().getDefaultSubjects();
		} else {
			subjectList = SubjectManager.getInstance().getSubjects();
		}
		if (subjectList != null) {
			subjectAdapter = new SubjectGridAdapter(getActivity());
			subjectAdapter.setSubjects(subjectList);
			gridView.setAdapter(subjectAdapter);
			subjectAdapter.notifyDataSetChanged();
		} else {
			// With no subject list, the grid is filled later by uiHandler after onResult, and the
			// button loop below is skipped.
			int pupilid = -1;
			if (userInfo != null) {
				pupilid = userInfo.pupilId;
			}
			SubjectRequest subjectRequest = new SubjectRequest(pupilid, 1, userInfo);
			startRequest(subjectRequest, this);
		}

		// A button is built for every subject, but those named 托福 or 雅思 are never added to the
		// group.
		if (subjectList != null) {
			SubjectInfo sinfo;
			for (int i = 0; i < subjectList.size(); i++) {
				sinfo = subjectList.get(i);
				RadioButton radioButton = new RadioButton(activity);
				// The id set here is the checkedId that radioCheckListener later switches on.
				setButtonId(radioButton, sinfo.subjectType);
				Drawable drawable= getResources().getDrawable(R.drawable.personal_myorder_radiobutton_bottom_iv_selector);
				// 这一步必须要做,否则不会显示.
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		        radioButton.setCompoundDrawables(null, null, null, drawable);
		        
		        // Compound padding plus drawable height comes to 25 px; a drawable 6 px high gives
		        // 19 px of padding.
		        radioButton.setCompoundDrawablePadding(25 - drawable.getMinimumHeight());
				radioButton.setPadding(CommonUtils.dip2px(6), CommonUtils.dip2px(13),
						CommonUtils.dip2px(6), 0);
				radioButton.setGravity(Gravity.CENTER_HORIZONTAL);
				// A transparent button drawable hides the radio circle, leaving the text and
				// bottom drawable.
				radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioButton.setText(sinfo.subjectName);
				radioButton.setTextSize(15);
				radioButton.setTextColor(activity.getResources().getColorStateList(R.color.radiobutton_bottom_topic_subject));
				if(!"托福".equals(sinfo.subjectName) && !"雅思".equals(sinfo.subjectName)){
					subjectRadioGroup.addView(radioButton);
				}
				// A button left out of the group has no layout params.
				ViewGroup.LayoutParams params = radioButton.getLayoutParams();
				int height = params == null ? 0 : params.height;
				// The button has not been measured at this point, so the measured width is 0.
				int measuredWidth = radioButton.getMeasuredWidth();
				Log.d("topic_debug", "-----param params.height=" + height + " measuredWidth=" + measuredWidth);
				// All buttons start unchecked and only the first is checked; in the group that
				// check fires radioCheckListener, which creates and shows that subject's page.
				radioButton.setChecked(false);
				if (i == 0) {
					// 默认选中第一个科目
					radioButton.setChecked(true);
				}
			}
		}

	}

	/**
	 * Handles a subject selection in three steps: scroll the tab row, swap the visible page in one
	 * transaction, then end editing on the page being left and record the new id.
	 */
	private RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(final RadioGroup group, final int checkedId) {
			// Posted so it runs after layout, when button widths are known. The target x is the
			// first button's width times the checked id, assuming equal widths: width 150 px and
			// physics (3) gives 450 px.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					if (group.getChildCount() > 0) {
						RadioButton rb = (RadioButton) group.getChildAt(0);
						if (rb != null) {		
							int measuredWidth = rb.getMeasuredWidth();
							int width = rb.getWidth();
							int i = width * checkedId;
							scrollView.smoothScrollTo(i, 0);
						}
					}
				}
			});

			// Every created page is hidden and then only the chosen one is shown, so exactly one
			// page is visible after the commit.
			FragmentTransaction transaction = childFragmentManager
					.beginTransaction();
			hideAllFragments(transaction); // 隐藏所有页面
			switch (checkedId) {
			case BUTTON_ID_CHINESE:
				StatisticsUtil.onEvent(activity,
						"count_topic_chinese_click");
				// The page's SubjectInfo is found by its Chinese subject name; if no entry
				// matches, the bundle stays empty and the page gets no SUBJECT_INFO_KEY.
				if (chineseFragment == null) { // 第一次打开语文这个页面时
					chineseFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);
						if (subjectInfo != null && subjectInfo.subjectName.equals("语文")) {
							bundle.putSerializable(SUBJECT_INFO_KEY,
									subjectInfo);
							break;
						}
					}

					chineseFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, chineseFragment);
					
				} 
				transaction.show(chineseFragment);
				break;
			case BUTTON_ID_MATH:
				StatisticsUtil.onEvent(activity,
						"count_topic_math_click");
				if (mathFragment == null) {
					mathFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);
							if (subjectInfo != null && subjectInfo.subjectName.equals("数学")) {
								bundle.putSerializable(SUBJECT_INFO_KEY,
										subjectInfo);
								break;
						}
					}
					mathFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, mathFragment);
				} 
				transaction.show(mathFragment);
				break;
			case BUTTON_ID_ENGLISH:
				StatisticsUtil.onEvent(activity,
						"count_topic_english_click");
				if (englishFragment == null) {
					englishFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);
						if (subjectInfo != null && subjectInfo.subjectName.equals("英语")) {
							bundle.putSerializable(SUBJECT_INFO_KEY,
									subjectInfo);
							break;
						}
					}
					englishFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, englishFragment);
				} 
				transaction.show(englishFragment);
				break;
			case BUTTON_ID_PHYSICS:
				StatisticsUtil.onEvent(activity,
						"count_topic_physics_click");
				if (physicsFragment == null) {
					physicsFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);
							if (subjectInfo != null && subjectInfo.subjectName.equals("物理")) {
									bundle.putSerializable(SUBJECT_INFO_KEY,
											subjectInfo);
									break;
							}
					}
					physicsFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, physicsFragment);
				} 
				transaction.show(physicsFragment);
				break;
			case BUTTON_ID_CHEMISTRY:
				StatisticsUtil.onEvent(activity, "count_topic_chemistry_click");
				if (chemistryFragment == null) {
					chemistryFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);						
							if (subjectInfo != null && subjectInfo.subjectName.equals("化学")) {
									bundle.putSerializable(SUBJECT_INFO_KEY,
											subjectInfo);
									break;
							}
					}
					chemistryFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, chemistryFragment);
				} 
				transaction.show(chemistryFragment);
				break;
			case BUTTON_ID_BIOLOGY:
				StatisticsUtil.onEvent(activity, "count_topic_blology_click");
				if (biologyFragment == null) {
					biologyFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);						
							if (subjectInfo != null && subjectInfo.subjectName.equals("生物")) {
									bundle.putSerializable(SUBJECT_INFO_KEY,
											subjectInfo);
									break;
							}
					}
					biologyFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, biologyFragment);
				}
				transaction.show(biologyFragment);
				break;
			case BUTTON_ID_POLITICS:
				StatisticsUtil.onEvent(activity, "count_topic_politics_click");
				if (politicsFragment == null) {
					politicsFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);						
							if (subjectInfo != null && subjectInfo.subjectName.equals("政治")) {
									bundle.putSerializable(SUBJECT_INFO_KEY,
											subjectInfo);
									break;
							}
					}
					politicsFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, politicsFragment);
				} 
				transaction.show(politicsFragment);
				break;
			case BUTTON_ID_HISTORY:
				StatisticsUtil.onEvent(activity,
						"count_topic_history_click");
				if (historyFragment == null) {
					historyFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);						
							if (subjectInfo != null && subjectInfo.subjectName.equals("历史")) {
									bundle.putSerializable(SUBJECT_INFO_KEY,
											subjectInfo);
									break;
							}
					}
					historyFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, historyFragment);
				} 
				transaction.show(historyFragment);
				break;
			case BUTTON_ID_GEOGRAPHY:
				StatisticsUtil.onEvent(activity,
						"count_topic_geography_click");
				if (geographyFragment == null) {
					geographyFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);						
							if (subjectInfo != null && subjectInfo.subjectName.equals("地理")) {
									bundle.putSerializable(SUBJECT_INFO_KEY,
											subjectInfo);
									break;
							}
					}
					geographyFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, geographyFragment);
				} 
				transaction.show(geographyFragment);
				break;
			// Any id outside the nine falls back to the Chinese page, created the same way but
			// with no statistics event.
			default:
				if (chineseFragment == null) { // 第一次打开语文这个页面时
					chineseFragment = new SubjectChineseFragment();
					Bundle bundle = new Bundle();
					SubjectInfo subjectInfo;
					for (int i = 0; i < subjectList.size(); i++) {
						subjectInfo = subjectList.get(i);
						if (subjectInfo != null && subjectInfo.subjectName.equals("语文")) {
							bundle.putSerializable(SUBJECT_INFO_KEY,
									subjectInfo);
							break;
						}
					}

					chineseFragment.setArguments(bundle);
					transaction.add(R.id.my_topic_frg_contain, chineseFragment);

				} 
				transaction.show(chineseFragment);
				break;
			}
			// commit schedules the transaction, so the pages change after this handler returns.
			transaction.commit();
			
			// currentIndex still holds the previous id here. Leaving a different page turns its
			// edit mode off and calls stopPrinting on the host, which must be a MainActivity or
			// the cast throws. The first selection and re-checking the same id skip this.
			if(currentIndex != -1 && currentIndex != checkedId ) {
				setEditModeAt(false,currentIndex);
				((MainActivity)activity).stopPrinting();
			}
			// Updated last so the block above could still see the previous page.
			currentIndex = checkedId;
		}
	};

	/**
	 * Only pages created so far are hidden; null ones are skipped, which is why every page can be
	 * created lazily.
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (chineseFragment != null) {
			transaction.hide(chineseFragment);
		}
		if (mathFragment != null) {
			transaction.hide(mathFragment);
		}
		if (englishFragment != null) {
			transaction.hide(englishFragment);
		}
		if (physicsFragment != null) {
			transaction.hide(physicsFragment);
		}

		if (chemistryFragment != null) {
			transaction.hide(chemistryFragment);
		}
		if (biologyFragment != null) {
			transaction.hide(biologyFragment);
		}
		if (politicsFragment != null) {
			transaction.hide(politicsFragment);
		}
		if (historyFragment != null) {
			transaction.hide(historyFragment);
		}
		if (geographyFragment != null) {
			transaction.hide(geographyFragment);
		}

	}

	/**
	 * These nine BUTTON_ID values are used as RadioButton view ids and as switch cases throughout
	 * the class. All nine must stay distinct, and a change here moves the scroll position computed
	 * in radioCheckListener.
	 */
	private static final int BUTTON_ID_BIOLOGY = 5;// 生物
	private static final int BUTTON_ID_POLITICS = 6;// 政治
	private static final int BUTTON_ID_HISTORY = 7;// 历史
	private static final int BUTTON_ID_GEOGRAPHY = 8;// 地理
	private static final int BUTTON_ID_CHINESE = 0;
	private static final int BUTTON_ID_MATH = 1;
	private static final int BUTTON_ID_ENGLISH = 2;
	private static final int BUTTON_ID_PHYSICS = 3;
	private static final int BUTTON_ID_CHEMISTRY = 4;

	/**
	 * Maps the server subjectType to its BUTTON_ID; an unmatched type leaves the button's id
	 * unchanged.
	 */
	private void setButtonId(RadioButton radio, String subjectType) {
		if ("chinese".equals(subjectType)) {
			radio.setId(BUTTON_ID_CHINESE);
		} else if ("math".equals(subjectType)) {
			radio.setId(BUTTON_ID_MATH);
		} else if ("physics".equals(subjectType)) {
			radio.setId(BUTTON_ID_PHYSICS);
		} else if ("english".equals(subjectType)) {
			radio.setId(BUTTON_ID_ENGLISH);
		} else if ("chemistry".equals(subjectType)) {
			radio.setId(BUTTON_ID_CHEMISTRY);
		} else if ("geography".equals(subjectType)) {
			radio.setId(BUTTON_ID_GEOGRAPHY);
		} else if ("biology".equals(subjectType)) {
			radio.setId(BUTTON_ID_BIOLOGY);
		} else if ("history".equals(subjectType)) {
			radio.setId(BUTTON_ID_HISTORY);
		} else if ("politics".equals(subjectType)) {
			radio.setId(BUTTON_ID_POLITICS);
		}

	}

	// 添加标签
	private void addTagCheckBoxes(AutoLine autoLine, ArrayList<String> tagNames) {
		// A null line or list adds nothing.
		if (autoLine == null || tagNames == null) {
			return;
		}

		for (int i = 0; i < tagNames.size(); i++) {
			CheckBox cb = new CheckBox(activity);
			// The id is the tag's position, e.g. the third tag gets id 2, and onCheckedChanged
			// stores that position in selectedTagIds.
			cb.setId(i);
			cb.setOnCheckedChangeListener(this);
			cb.setText(tagNames.get(i));
			cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT)); // 隐藏原生的圆形按钮
			autoLine.addView(cb);
		}
	}

	@Override
	public void onResult(int requestId, ApiRequest request) {
		// Request 105 becomes message 0 (rebuild the subject grid) and 265 becomes MSG_LOAD_TAGS;
		// going through uiHandler runs the view work on the looper of the thread that created the
		// handler.
		switch (requestId) {
		case 105: // 刷新科目列表
			uiHandler.sendEmptyMessage(0);
			break;
		case 265: // 刷新标签列表
			uiHandler.sendEmptyMessage(MSG_LOAD_TAGS);
			break;

		default:
			break;
		}

	}

	/**
	 * Applies request results to the views: message 0 rebuilds the grid and MSG_LOAD_TAGS builds
	 * tag checkboxes.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: // 刷新科目网格
				// A fresh adapter is filled from SubjectManager, using the same choice between
				// default and user subjects as initViews.
				subjectAdapter = new SubjectGridAdapter(getActivity());
			    if (userInfo == null) {
			    	subjectAdapter.setSubjects(SubjectManager.getInstance().getDefaultSubjects());
				 } else {
					subjectAdapter.setSubjects(SubjectManager.getInstance().getSubjects());
				 }
				gridView.setAdapter(subjectAdapter);
				subjectAdapter.notifyDataSetChanged();
				break;
			case 105:

				List<SubjectInfo> subjectInfo = SubjectManager.getInstance().getSubjects();

				for (int i = 0; i < subjectInfo.size(); i++) {
					SubjectInfo sinfo = subjectInfo.get(i);
					String subjectType = sinfo.subjectType;
				}
				break;
			case MSG_LOAD_TAGS: // 加载标签列表
				// Tags are read for the "chinese" subject and the stored user's pupilUsername, so
				// a user must be present. Their names are appended to tagNames, and checkboxes are
				// built only when at least one tag came back.
				ArrayList<TagInfo> tags = tagDao.getTags(activity,
						"chinese", userInfo.pupilUsername);
				if (tags != null && tags.size() > 0) {
					for (int i = 0; i < tags.size(); i++) {
						TagInfo info = tags.get(i);
						tagNames.add(info.topicTag);
					}
				  addTagCheckBoxes(tagLine, tagNames);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The grid cell's tag carries its SubjectInfo; a cell without one opens nothing.
		SubjectInfo subjextInfo = (SubjectInfo) view.getTag();
		if (subjextInfo != null) {
			Intent intent = new Intent(getActivity(), TopicListActivity.class);
			Log.v("topic_click", "subjextInfosubjextInfo" + subjextInfo.subjectType);
			intent.putExtra("subjectInfo", subjextInfo);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The two toggle ids swap which toggle box is visible and pass selectedTagIds to tagLine's
		// checkAll or uncheckAll; every other id is a tag position.
		int id = buttonView.getId();
		switch (id) {
		case CHECKBOX_ID_ALT:
			checkBoxTwo.setVisibility(View.VISIBLE);
			checkBoxOne.setVisibility(View.GONE);
			tagLine.checkAll(selectedTagIds);
			break;
		case CHECKBOX_ID_CHECKED:
			checkBoxTwo.setVisibility(View.GONE);
			checkBoxOne.setVisibility(View.VISIBLE);
			tagLine.uncheckAll(selectedTagIds);
			break;

		default:
			if (isChecked) {
				// The contains check keeps an id from being stored twice when a box reports
				// checked again.
				if (!selectedTagIds.contains(id)) {
					selectedTagIds.add(Integer.valueOf(id));
				}
				buttonView.setBackground(activity.getResources().getDrawable(R.drawable.bg_topic_checkbox_checked));
			} else {
				buttonView.setBackground(activity.getResources().getDrawable(R.drawable.bg_topic_checkbox_unchecked));
				if (selectedTagIds.contains(id)) {
					// The element is removed by its index, found with indexOf: with [2, 5],
					// unchecking box 5 gives index 1 and leaves [2].
					selectedTagIds.remove(selectedTagIds.indexOf(Integer.valueOf(id)));
				}
			}
			break;
		}

	}

}
