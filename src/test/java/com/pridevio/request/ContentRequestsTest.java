package com.pridevio.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridevio.TestSupport;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.BaseInfoListener;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Seeded content: schools, banners, micro courses by grade, class and knowledge point, rankings. */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest {

	private ClientApplication app;
	private UserInfo user;

	@Before
	public void setUp() {
		TestSupport.startBackend();
		app = ClientApplication.getInstance();
		user = TestSupport.loginPupil("kecheng");
	}

	private int join(int classId) {
		ClassInfoRequest join = new ClassInfoRequest("", String.valueOf(classId), 2);
		join.setStudentId(user.pupilId);
		return TestSupport.run(join);
	}

	@Test
	public void theSchoolDirectoryIsSavedByProvinceForThePicker() {
		assertEquals(168, TestSupport.run(new SchoolListTask(app, null)));

		final List<String> cities = new ArrayList<String>();
		app.getDataManager().loadCities(app, "江苏", new BaseInfoListener() {
			@Override
			public void onBaseInfoLoaded(List<BaseInfo> infos) {
				for (BaseInfo info : infos) {
					cities.add(((SchoolInfo) info).city);
				}
			}

			@Override
			public int getItemCountFor(int id) {
				return id;
			}
		});
		assertEquals(2, cities.size());
		assertEquals("南京市", cities.get(0));
	}

	@Test
	public void homeBannersComeInTheirOrder() {
		BannerListRequest banners = new BannerListRequest();
		assertEquals(309, TestSupport.run(banners));
		assertEquals(2, banners.getImageList().size());
		assertEquals("每天整理错题，成绩稳步提高", banners.getImageList().get(0).getLabel());
		assertTrue(banners.getImageList().get(0).getSubtitle().endsWith("/LoginServer/downloadServlet/banner_home_1.jpg"));
	}

	@Test
	public void coursesReachAPupilByGradeOrByAJoinedClass() {
		MicroCourseListRequest fractions = new MicroCourseListRequest(user.pupilId, null, "分数");
		assertEquals(338, TestSupport.run(fractions));
		assertEquals(1, fractions.getCourseList().size());
		assertEquals(201, fractions.getCourseList().get(0).courseId);

		MicroCourseListRequest writing = new MicroCourseListRequest(user.pupilId, null, "写作");
		assertEquals(338, TestSupport.run(writing));
		assertTrue(writing.getCourseList().isEmpty());

		assertEquals(193, join(3));
		assertEquals(194, join(3));
		MicroCourseListRequest afterJoining = new MicroCourseListRequest(user.pupilId, "语文", "写作");
		assertEquals(338, TestSupport.run(afterJoining));
		assertEquals(205, afterJoining.getCourseList().get(0).courseId);

		MicroCourseRequest search = new MicroCourseRequest(user.pupilId, 5, 0);
		search.setKeyword("体积");
		assertEquals(205, TestSupport.run(search));
		assertEquals(202, search.getCourseList().get(0).courseId);
	}

	@Test
	public void quickSolveTopicsAreFilteredByGradeAndSubject() {
		MicroCourseResponse math = new MicroCourseResponse("五年级", "math", 4);
		assertEquals(294, TestSupport.run(math));
		assertEquals(3, math.getTopics().size());
		assertEquals("math", math.getTopics().get(0).mSubjectType);

		MicroCourseResponse all = new MicroCourseResponse("五年级", "all", 4);
		assertEquals(294, TestSupport.run(all));
		assertEquals(4, all.getTopics().size());

		MicroCourseResponse none = new MicroCourseResponse("初一", "math", 4);
		assertEquals(294, TestSupport.run(none));
		assertTrue(none.getTopics().isEmpty());

		MicroCourseResponse otherType = new MicroCourseResponse("五年级", "math", 5);
		assertEquals(295, TestSupport.run(otherType));
		assertEquals("不支持的类型", otherType.getMessage());
	}

	@Test
	public void onlyATeachersIntroVideoHasAThumbnail() {
		ThumbnailRequest video = new ThumbnailRequest("v501");
		assertEquals(292, TestSupport.run(video));
		assertTrue(video.getThumbnailUrl().endsWith("/downloadServlet/video_v501.jpg"));
		assertEquals(293, TestSupport.run(new ThumbnailRequest("")));
	}

	@Test
	public void classRankingNeedsMembershipAndRanksByStudyTime() {
		RankingRequest all = new RankingRequest(user.pupilId);
		assertEquals(307, TestSupport.run(all));
		assertEquals(4, all.getMyRank().rank);

		RankingRequest notIn = new RankingRequest(user.pupilId, 1);
		assertEquals(308, TestSupport.run(notIn));
		assertEquals("你不在这个班级里", notIn.getErrorMessage());

		assertEquals(193, join(1));
		RankingRequest inClass = new RankingRequest(user.pupilId, 1);
		assertEquals(307, TestSupport.run(inClass));
		assertEquals(3, inClass.getMyRank().rank);
	}
}
