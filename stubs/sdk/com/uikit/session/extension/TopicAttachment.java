/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.pridevio.common.CreateTopicInfo;

/** A custom message attachment carrying a topic of the notebook. */
public class TopicAttachment implements MsgAttachment {

    private final CreateTopicInfo topic;

    public TopicAttachment(CreateTopicInfo topic) {
        this.topic = topic;
    }

    public CreateTopicInfo getTopic() {
        return topic;
    }
}
