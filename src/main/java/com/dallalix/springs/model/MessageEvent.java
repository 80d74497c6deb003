/*
 * Immutable event carrying a message string and optional article and activity ids; the fields are
 * set only by the constructors and read through getters.
 */
package com.dallalix.springs.model;

import java.io.Serializable;

public class MessageEvent implements Serializable {

    private String message;

    private String articleId;
    private String activityId;

    /**
     * Leaves articleId and activityId null, so their getters return null for events built this
     * way.
     */
    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, String articleId, String activityId) {
        this.message = message;
        this.articleId = articleId;
        this.activityId = activityId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getMessage() {
        return message;
    }
}
