/*
 * Shows live questions as cards in a RecyclerView and turns a tap on a card's thumb icon into a
 * vote or revoke request sent to HttpRequestService. The question list, type, Context and last
 * tapped position are static, so every instance shares them. Constructing a new adapter replaces
 * the list and type for all instances. onBindViewHolder stores each question's ID and vote state
 * as tags on the icon. The click listener reads those tags back to choose "voted" or "revoked" and
 * passes them, with the attendee ID from LiveQuestionFragment, to submitQuestion.
 */
package com.quaverix.event.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;
import com.quaverix.event.service.LocalUtil;

import java.util.List;

public class LiveQuestionAdapter extends RecyclerView.Adapter<LiveQuestionAdapter.QuestionViewHolder> {
    private static Context mContext;
    static List<LocalVariable.questionObj> mQuestionObj;
    public static String selectedType;
    /**
     * An askAsAnonymous value equal to this shows the anonymous label instead of the questioner's
     * name.
     */
    static final String isAnonymous = "yes";
    /**
     * Holds the adapter position of the last tapped vote icon, written in the click listener
     * before the request is sent.
     */
    public static int pos;

    LiveQuestionAdapter(List<LocalVariable.questionObj> questionObjs, String type) {
        mQuestionObj = questionObjs;
        selectedType = type;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows.
        return mQuestionObj != null ? mQuestionObj.size() : 0;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_question_cv, viewGroup, false);
        QuestionViewHolder pvh = new QuestionViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder questionViewHolder, final int i) {
        questionViewHolder.questionTitle.setText(mQuestionObj.get(i).question);
        questionViewHolder.questionPostTime.setText(mQuestionObj.get(i).postTimestamp);
        questionViewHolder.voteCount.setText(mQuestionObj.get(i).numberOfVoter);
        // The icon tags carry the question ID and vote state from bind time to the click listener,
        // since the holder keeps no reference to its question.
        questionViewHolder.voteIcon.setTag(R.id.TAG_QUESTION_ID, mQuestionObj.get(i).questionId);
        // The vote flag is a string. Only an exact "true" shows the filled thumb and tags the icon
        // "true"; any other value is treated as not voted.
        if (mQuestionObj.get(i).isVotedByAttendee.equals("true")) {
            questionViewHolder.voteIcon.setImageResource(R.drawable.thumb_up_filled);
            questionViewHolder.voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "true");
        } else {
            questionViewHolder.voteIcon.setImageResource(R.drawable.thumb_up);
            questionViewHolder.voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "false");
        }
        // The theme colour is a string in which the text "null" means no tint. Any other value
        // goes through Color.parseColor, e.g. "#FF5722".
        if (!EventDetailActivity.themeColor.equals("null")){
            questionViewHolder.voteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }
        if (mQuestionObj.get(i).askAsAnonymous.equals(isAnonymous)) {
            // mContext is set when a holder is created, so it is already available when a row is
            // bound.
            questionViewHolder.questionerName.setText(mContext.getString(R.string.live_question_anonymous));
        } else {
            // A question that is not anonymous shows a name built from the salutation and the
            // first, middle and last name fields.
            questionViewHolder.questionerName.setText(LocalUtil.getFullName(mQuestionObj.get(i).questionerSalutation, mQuestionObj.get(i).questionerFirstName,
                    mQuestionObj.get(i).questionerMiddleName, mQuestionObj.get(i).questionerLastName));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final TextView questionTitle;
        final TextView questionPostTime;
        final TextView questionerName;
        final TextView voteCount;
        final ImageView voteIcon;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            // This overwrites the shared static Context with this view's Context, which
            // onBindViewHolder and submitQuestion both use.
            mContext = itemView.getContext();
            questionTitle = (TextView) itemView.findViewById(R.id.question_title_tv);
            questionPostTime = (TextView) itemView.findViewById(R.id.question_post_time_tv);
            questionerName = (TextView) itemView.findViewById(R.id.questioner_name_tv);
            voteCount = (TextView) itemView.findViewById(R.id.vote_count_text_tv);
            cardView = (CardView) itemView.findViewById(R.id.question_cv);
            voteIcon = (ImageView) itemView.findViewById(R.id.vote_icon);
            voteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = getAdapterPosition();
                    // A tag of "true" means the attendee has already voted, so the tap sends
                    // "revoked"; any other tag sends "voted".
                    if (voteIcon.getTag(R.id.TAG_QUESTION_RESULT).toString().equals("true")) {
                        submitQuestion(voteIcon.getTag(R.id.TAG_QUESTION_ID).toString(), LiveQuestionFragment.selectedEventAttendeeId, "revoked", selectedType);
                    } else {
                        submitQuestion(voteIcon.getTag(R.id.TAG_QUESTION_ID).toString(), LiveQuestionFragment.selectedEventAttendeeId, "voted", selectedType);
                    }
                }
            });
        }
    }

    /**
     * Sends nothing when type is null. Otherwise it starts HttpRequestService with the
     * vote-question action and puts the question ID, attendee ID, status and type in as extras.
     */
    private static void submitQuestion(String questionId, String attendeeId, String state, String type) {
        if (type != null) {
            Intent i = new Intent(mContext, HttpRequestService.class);
            i.setAction("com.quaverix.event.vote_question_request");
            i.putExtra("question_id", questionId);
            i.putExtra("attendee_id", attendeeId);
            i.putExtra("status", state);
            i.putExtra("type", type);
            mContext.startService(i);
        }
    }
}
