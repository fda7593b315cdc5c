/*
 * The main screen's "tools" tab: the list of tools, each opened on a tool page inside this tab.
 */
package com.pridevio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

/**
 * A tap on a tool shows the host's fragment for that menu id (MainActivity.getFragmentForMenu)
 * under a title bar with a back button. On "my topics" the title bar's 打印 button turns the print
 * selection of the shown subject on and off.
 */
public class ToolsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/** Menu ids of the tools, in list order; TOOL_TITLES holds their names. */
	private static final int[] TOOL_MENU_IDS = new int[] { R.id.menu_my_topic, R.id.menu_topic_tab,
			R.id.menu_create_topic, R.id.menu_subjects, R.id.menu_subject_wheel, R.id.examination };
	private static final String[] TOOL_TITLES = new String[] { "我的错题", "分科错题", "录入错题", "我的科目",
			"科目转盘", "公开课" };

	private View rootView;
	private ListView toolList;
	private View toolPage;
	private TextView toolTitle;
	private TextView printButton;
	private Fragment currentTool;
	private boolean printing;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tools, container, false);
		toolList = (ListView) rootView.findViewById(R.id.tools_list);
		toolList.setAdapter(new ArrayAdapter<String>(inflater.getContext(), R.layout.item_tool, R.id.tool_name,
				TOOL_TITLES));
		toolList.setOnItemClickListener(this);
		toolPage = rootView.findViewById(R.id.tool_page);
		toolTitle = (TextView) rootView.findViewById(R.id.tool_title);
		printButton = (TextView) rootView.findViewById(R.id.tool_print);
		rootView.findViewById(R.id.tool_back).setOnClickListener(this);
		printButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openTool(TOOL_MENU_IDS[position], TOOL_TITLES[position]);
	}

	private void openTool(int menuId, String title) {
		Fragment tool = ((MainActivity) getActivity()).getFragmentForMenu(menuId);
		stopPrinting();
		getChildFragmentManager().beginTransaction().replace(R.id.tool_content, tool).commitNowAllowingStateLoss();
		currentTool = tool;
		toolTitle.setText(title);
		printButton.setVisibility(tool instanceof MyTopicFragment ? View.VISIBLE : View.GONE);
		toolList.setVisibility(View.GONE);
		toolPage.setVisibility(View.VISIBLE);
	}

	/** Closes the open tool page; false when none is open. */
	public boolean closeTool() {
		if (currentTool == null) {
			return false;
		}
		stopPrinting();
		getChildFragmentManager().beginTransaction().remove(currentTool).commitNowAllowingStateLoss();
		currentTool = null;
		toolPage.setVisibility(View.GONE);
		toolList.setVisibility(View.VISIBLE);
		((MainActivity) getActivity()).setTitleLevel(12);
		return true;
	}

	/** Leaves the print selection: the button reads 打印 again. */
	public void stopPrinting() {
		printing = false;
		if (printButton != null) {
			printButton.setText("打印");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tool_back:
			closeTool();
			break;
		case R.id.tool_print:
			if (currentTool instanceof MyTopicFragment) {
				printing = !printing;
				((MyTopicFragment) currentTool).applyEditModeToCurrent(printing);
				printButton.setText(printing ? "完成" : "打印");
			}
			break;
		default:
			break;
		}
	}
}
