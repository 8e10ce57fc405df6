/*
 * Callbacks an activity-feed adapter invokes on its host: showing likes or comments, submitting a
 * favourite, and opening a share dialog, all by item position.
 */
package com.quaverix.event.activity;

import com.quaverix.event.LocalVariable;

import java.util.ArrayList;

public interface ActivityFeedMICEAdapterInterface {
    void showLikeInfo(ArrayList<LocalVariable.feedFavObj>feedFavObj);
    void submitFav(int position);
    void showCommentInfo(ArrayList<LocalVariable.feedCommentObj>feedCommentObj,int id,int position);
    void showShareBottomDialog(int position);
}
