/*
 * Checks the rows that AnalyseReportFragment shows inside AnalyseReportSubjectsActivity. With
 * data, the rows give counts per cause, question type, importance and knowledge point for topics
 * seeded straight into the backend State. Without data, fallback rows appear. setUp logs in a
 * pupil and saves a single math subject, so the activity's first fragment is that subject's page.
 */
package com.pridevio.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.pridevio.TestSupport;
import com.pridevio.activity.AnalyseReportSubjectsActivity;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.AnalyseReportFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Json;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class AnalyseReportTest {

	private UserInfo user;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		user = TestSupport.loginPupil("fenxi");
		SubjectInfo math = new SubjectInfo();
		math.subjectType = "math";
		math.subjectName = "数学";
		SubjectManager.getInstance().saveSubjects(new ArrayList<SubjectInfo>(Arrays.asList(math)), user);
	}

	/** The rows of the first subject's page once both requests came back, as "type|items". */
	private List<String> reportRows() {
		AnalyseReportSubjectsActivity activity = Robolectric.buildActivity(AnalyseReportSubjectsActivity.class).setup().get();
		Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
		assertTrue(page instanceof AnalyseReportFragment);
		RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
		// The adapter fills only after the requests return, so the rows are read once it has
		// items.
		assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Every position is bound into a holder of view type 0, so this reading only works
			// while the report uses a single row layout.
			RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
			list.getAdapter().bindViewHolder(holder, i);
			rows.add(String.join("|", ContactTestSupport.texts(holder.itemView)));
		}
		return rows;
	}

	@Test
	public void reportCountsTheSubjectsTopicsByCauseTypeImportanceAndKnowledgePoint() {
		List<JSONObject> topics = State.of(Backend.get().store()).topics;
		// Each entry gives a cause, a question type and comma-separated knowledge points. The
		// first topic counts toward both of its points, so 分数 gets three topics and 小数 gets one.
		String[][] seeded = {{"粗心", "选择题", "分数,小数"}, {"粗心", "选择题", "分数"}, {"审题不清", "填空题", "分数"}};
		for (int i = 0; i < seeded.length; i++) {
			topics.add(Json.obj("id", i + 1, "userid", user.pupilId, "subjecttype", "math", "faultanilysis", seeded[i][0],
					"topictype", seeded[i][1], "importance", "重要", "knowledgepoint", seeded[i][2]));
		}

		assertEquals(Arrays.asList("错因分析|粗心：2题\n审题不清：1题", "题型|选择题：2题\n填空题：1题", "重要程度|重要：3题",
				"知识点|分数：3题\n小数：1题"), reportRows());
	}

	@Test
	public void withoutAReportTheThreeFallbackRowsShow() {
		// The session is no longer known to the server, so both requests fail.
		Backend.get().reset();

		// With no report, only three fallback rows appear and there is no knowledge-point row.
		assertEquals(Arrays.asList("错因分析|暂无数据", "题型|暂无数据", "重要程度|暂无数据"), reportRows());
	}
}
