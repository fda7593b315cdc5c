/*
 * Callback with two methods, one for each kind of loaded study plan list.
 */
package com.pridevio.common;

import java.util.List;

public interface StudyPlanListener extends Marker {
	
	public void onStudyPlansLoaded(List<StudyPlanInfo> studyPlans);
	
	public void onNewStudyPlansLoaded(List<StudyPlanInfoForNew> studyPlans);
}
