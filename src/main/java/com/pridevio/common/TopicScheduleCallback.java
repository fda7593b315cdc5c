/*
 * Extends the topic callback with a schedule result, so every implementer must provide both
 * onTopicsLoaded and onScheduleLoaded.
 */
package com.pridevio.common;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public interface TopicScheduleCallback extends TopicListCallback {
    /**
     * The last argument groups BaseInfo lists by Calendar key.
     */
    public void onScheduleLoaded(List<BaseInfo> baseInfos, Calendar calendar, SubjectInfo subjectInfo, HashMap<Calendar, List<BaseInfo>> scheduleList);

}
