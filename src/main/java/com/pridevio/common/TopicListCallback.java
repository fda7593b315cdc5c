/*
 * Callback that receives the list of CreateTopicInfo items once topics are loaded.
 */
package com.pridevio.common;

import java.util.List;

public interface TopicListCallback extends Marker {
    public void onTopicsLoaded(List<CreateTopicInfo> diaryList);
}
