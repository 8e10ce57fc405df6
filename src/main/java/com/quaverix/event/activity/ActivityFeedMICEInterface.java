/*
 * Declares one callback, activityFeedLoadMoreIntent, that receives an id string from its caller.
 */
package com.quaverix.event.activity;

public interface ActivityFeedMICEInterface {
    void activityFeedLoadMoreIntent(String id);
}
