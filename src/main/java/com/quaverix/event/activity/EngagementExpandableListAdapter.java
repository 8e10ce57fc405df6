/*
 * Feeds an expandable list where each group row shows an engagement's name and description and
 * each child row shows one survey's title and description. Children are not stored by position:
 * every lookup takes the group's engagement name and fetches that name's list from the survey map.
 * The map therefore needs an entry for each group's name, and two engagements with the same name
 * show the same surveys.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quaverix.event.LocalVariable.EngagementObj;
import com.quaverix.event.LocalVariable.EngagementSurveyObj;
import com.quaverix.event.R;

import java.util.HashMap;
import java.util.List;

/**
 * The engagement list: each group is an engagement, and its children are the engagement's tasks
 * (surveys) in their order, looked up by engagement name.
 */
class EngagementExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<EngagementObj> engagementObjs;
    /**
     * Keyed by engagement name; each list holds that engagement's surveys in display order.
     */
    private HashMap<String, List<EngagementSurveyObj>> engagementSurveys;

    EngagementExpandableListAdapter(Context context, List<EngagementObj> engagementObjs,
                                    HashMap<String, List<EngagementSurveyObj>> engagementSurveys) {
        this.context = context;
        this.engagementObjs = engagementObjs;
        this.engagementSurveys = engagementSurveys;
    }

    @Override
    public int getGroupCount() {
        return engagementObjs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return engagementSurveys.get(engagementObjs.get(groupPosition).engagementName).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return engagementObjs.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same name lookup as getChildrenCount, so childPosition runs from 0 to that
        // list's size minus one.
        return engagementSurveys.get(engagementObjs.get(groupPosition).engagementName).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids start again at 0 in each group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are reused: a view is inflated only when none is passed in, and both texts are set
        // on every call so a reused row never keeps another engagement's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.engagement_group, parent, false);
        }
        EngagementObj engagementObj = (EngagementObj) getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.engagement_name)).setText(engagementObj.engagementName);
        ((TextView) convertView.findViewById(R.id.engagement_description)).setText(engagementObj.engagementDescription);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.engagement_task, parent, false);
        }
        EngagementSurveyObj engagementSurveyObj = (EngagementSurveyObj) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.engagement_task_title)).setText(engagementSurveyObj.surveyTitle);
        ((TextView) convertView.findViewById(R.id.engagement_task_description)).setText(engagementSurveyObj.surveyDescription);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on a survey row reach the list's child click listener.
        return true;
    }
}
