/*
 * Shows the authors of one abstract in three groups (main, co-, presenting) and a numbered list of
 * the institutions they belong to. onCreate reads the abstract and attendee ids from the fragment
 * arguments and the event id from shared preferences. onCreateView finds the containers and calls
 * attachData, which queries AbstractDBAdapter for the authors, each author's institution links and
 * each institution row, then inflates one text row per entry. Institutions are numbered in the
 * order they are first met, so an institution shared by several authors carries the same number
 * everywhere. The lists and map are fields that attachData clears at its start.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.StorageService;
import com.quaverix.event.storage.AbstractDBAdapter;
import com.quaverix.event.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AbstractAuthorFragment extends Fragment {

    private Context mContext;

    private String selectedAbstractId;

    String selectedAttendeeId;
    String selectedEventId;

    /**
     * Author type values matched against authorType in attachData's switch; as final fields set to
     * string constants they count as constants, which lets them serve as case labels.
     */
    final String mainAuthor = "mainauthor";
    final String coAuthor = "coauthor";
    final String presentingAuthor = "presentingauthor";

    private LinearLayout linearLayoutMainAuthor;
    private LinearLayout linearLayoutCoAuthor;
    private LinearLayout linearLayoutPresentingAuthor;
    private LinearLayout linearLayoutInstitution;

    private TextView textViewMainAuthor;
    private TextView textViewCoAuthor;
    private TextView textViewPresentingAuthor;

    /**
     * Institutions of all authors without duplicates, each holding its display number; it feeds
     * the numbered institution section.
     */
    private ArrayList<LocalVariable.abstractInstitutionObj> abstractInstitutionObjs = new ArrayList<>();
    /**
     * Maps an author id to that author's institutions in link order, with repeats kept, so the
     * author row can print their numbers.
     */
    private HashMap<String, ArrayList<LocalVariable.abstractInstitutionObj>> authorInstitutionMap = new HashMap<>();

    /**
     * Authors split by type; a presenting author is also kept in its type list, so it can be shown
     * in two sections.
     */
    private ArrayList<LocalVariable.AbstractAuthorObj> mainAuthorArray = new ArrayList<>();
    private ArrayList<LocalVariable.AbstractAuthorObj> coAuthorArray = new ArrayList<>();
    private ArrayList<LocalVariable.AbstractAuthorObj> presentingAuthorArray = new ArrayList<>();

    public AbstractAuthorFragment () {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // The application context is used for preferences, the database adapter and inflation.
        mContext = getActivity ().getApplicationContext ();
        setHasOptionsMenu (true);

        // getArguments returns null when no arguments were set, so this fragment has to be created
        // with a bundle, as the tab adapter's getItem does.
        Bundle extra = this.getArguments ();
        selectedAbstractId = extra.getString ("com.quaverix.event.selectedAbstractId");
        selectedAttendeeId = extra.getString ("com.quaverix.event.selectedAttendeeId");

        // The preferences file name and the key come from the same string resource; the id falls
        // back to "" when absent, and the event id in the bundle is not read here.
        final SharedPreferences sharedPreferences = mContext.getSharedPreferences (getString (R.string.quaverix_com_miceapp_selectedEventId), Context.MODE_PRIVATE);
        selectedEventId = sharedPreferences.getString (getString (R.string.quaverix_com_miceapp_selectedEventId), "");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.abstract_author_fragment, container, false);

        linearLayoutMainAuthor = rootView.findViewById(R.id.abstract_detail_main_author_list_view);
        linearLayoutCoAuthor = rootView.findViewById(R.id.abstract_detail_co_author_list_view);
        linearLayoutPresentingAuthor = rootView.findViewById(R.id.abstract_detail_presenting_author_list_view);
        linearLayoutInstitution = rootView.findViewById(R.id.abstract_detail_institution_linear_layout);

        textViewMainAuthor = rootView.findViewById(R.id.abstract_detail_main_author_tv);
        textViewCoAuthor = rootView.findViewById(R.id.abstract_detail_co_author_tv);
        textViewPresentingAuthor = rootView.findViewById(R.id.abstract_detail_presenting_author_tv);

        // Runs after the views are found, since attachData writes into them; it refills the list
        // fields from scratch on each call.
        attachData();

        // Both header icons are tinted with the event theme colour.
        ArrayList<ImageView> themeImageView = new ArrayList<>();
        themeImageView.add((ImageView) rootView.findViewById(R.id.abstract_detail_author_image));
        themeImageView.add((ImageView) rootView.findViewById(R.id.abstract_detail_institution_image));

        Utils.SetupStaticImageColor(themeImageView, EventDetailActivity.themeColor, mContext);

        return rootView;
    }

    /**
     * Loads everything for the selected abstract and builds the views; it needs the layout fields
     * from onCreateView. Author rows are grouped first, then each author's institutions are
     * resolved, then the four sections are filled.
     */
    private void attachData() {
        mainAuthorArray.clear();
        coAuthorArray.clear();
        presentingAuthorArray.clear();
        abstractInstitutionObjs.clear();
        authorInstitutionMap.clear();
        // The adapter is opened here and closed at the end of the method, after its cursors are
        // closed.
        AbstractDBAdapter abstractDBAdapter = new AbstractDBAdapter (mContext);
        abstractDBAdapter.open ();

        Cursor abstractCursor = abstractDBAdapter.getAbstractByAbstractId(selectedAbstractId);
        Cursor abstractAuthorCursor = abstractDBAdapter.getAuthorByAbstractId(selectedAbstractId);

        if(abstractAuthorCursor.moveToFirst()) {
            // Next institution number, starting at 1; it is shared by all authors and grows only
            // when a new institution id appears.
            int index = 1;
            do {
                // Author columns 1 to 8 go to the constructor in order; column 0 is not read.
                LocalVariable.AbstractAuthorObj abstractAuthorObj = new LocalVariable.AbstractAuthorObj (
                        abstractAuthorCursor.getString(1),
                        abstractAuthorCursor.getString(2),
                        abstractAuthorCursor.getString(3),
                        abstractAuthorCursor.getString(4),
                        abstractAuthorCursor.getString(5),
                        abstractAuthorCursor.getString(6),
                        abstractAuthorCursor.getString(7),
                        abstractAuthorCursor.getString(8)
                );

                // Types other than the two constants land in neither list, yet such an author can
                // still be listed as presenting.
                switch (abstractAuthorObj.authorType) {
                    case mainAuthor: mainAuthorArray.add(abstractAuthorObj); break;
                    case coAuthor: coAuthorArray.add(abstractAuthorObj); break;
                }
                // Presenting status is the string "1" and does not depend on the author type.
                if (abstractAuthorObj.isPresenting.equals("1")) {
                    presentingAuthorArray.add(abstractAuthorObj);
                }

                // Link rows for this abstract and author; column 3 holds the institution id looked
                // up below.
                Cursor abstractInstitutionCursor = abstractDBAdapter.getAbsInsByAbstractIdAuthorId(selectedAbstractId, abstractAuthorObj.authorId);
                // loop for 1 author's institute
                if (abstractInstitutionCursor.moveToFirst ()) {
                    ArrayList<LocalVariable.abstractInstitutionObj> abstractInstitutionObjsTemp = new ArrayList<LocalVariable.abstractInstitutionObj>();

                    do {
                        // One lookup per link; when no institution row is found the link is
                        // skipped, but the cursor is still closed.
                        Cursor cursorInstitution = abstractDBAdapter.getInstitutionById(abstractInstitutionCursor.getString(3));

                        if(cursorInstitution.moveToFirst()) {
                            LocalVariable.abstractInstitutionObj abstractInstitutionObj = new LocalVariable.abstractInstitutionObj (
                                    cursorInstitution.getString(1),
                                    cursorInstitution.getString(2),
                                    cursorInstitution.getString(3),
                                    cursorInstitution.getString(4),
                                    cursorInstitution.getString(5)
                            );

                            // Example: author A links to X and Y, author B to Y and Z. X gets 1, Y
                            // gets 2, B's Y reuses 2, and Z gets 3, so A shows " *1  *2 " and B
                            // shows " *2  *3 ".
                            boolean hasIns = false;
                            for (int i = 0; i < abstractInstitutionObjs.size(); i++) {
                                if (abstractInstitutionObjs.get(i).id.equals(abstractInstitutionObj.id)) {
                                    // an institution already listed keeps its order
                                    abstractInstitutionObj.setupOrder(abstractInstitutionObjs.get(i).order);
                                    hasIns = true;
                                    break;
                                }
                            }

                            if (hasIns == false) {
                                abstractInstitutionObj.setupOrder(String.valueOf(index));
                                abstractInstitutionObjs.add(abstractInstitutionObj);
                                index++;
                            }

                            // Each resolved institution is added for this author, reused ones too,
                            // in link order.
                            abstractInstitutionObjsTemp.add(abstractInstitutionObj);
                        }

                        cursorInstitution.close();
                    } while (abstractInstitutionCursor.moveToNext ());

                    // If the same author id comes back in a second author row, the first row's
                    // list is kept.
                    if (!authorInstitutionMap.containsKey(abstractAuthorObj.authorId)) {
                        authorInstitutionMap.put(abstractAuthorObj.authorId, abstractInstitutionObjsTemp);
                    }

                }
                abstractInstitutionCursor.close();

            } while (abstractAuthorCursor.moveToNext ());
        }
        abstractAuthorCursor.close ();

        // Sort
        Collections.sort(abstractInstitutionObjs, new LocalVariable.abstractInstitutionObj.CompareOrder(true));


        // Each author section sets its caption and adds one row per author; an empty list hides
        // both the caption and the container.
        if (mainAuthorArray.size() > 0) {
            textViewMainAuthor.setText (getString(R.string.abstract_main_author_caption));
            for (int i = 0; i < mainAuthorArray.size(); i++) {

                // The row is inflated with a null parent, so the layout attributes on the row's
                // root are not applied.
                LayoutInflater layoutInflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View addView = layoutInflater.inflate(R.layout.abstract_institution_custom_view, null);
                TextView textOut = addView.findViewById(R.id.abstract_institution_custom_text_view);

                String authorName = StorageService.getFullName(
                        mainAuthorArray.get(i).authorSalutation,
                        mainAuthorArray.get(i).authorFirstName,
                        mainAuthorArray.get(i).authorMiddleName,
                        mainAuthorArray.get(i).authorLastName
                );

                // Suffix made of " *n " for each of the author's institutions; orders 1 and 3 give
                // " *1  *3 ". Authors with no resolved institution get no suffix.
                String abstractInstitutionOrder = "";
                if (authorInstitutionMap.containsKey(mainAuthorArray.get(i).authorId)) {
                    for (int j = 0; j < authorInstitutionMap.get(mainAuthorArray.get(i).authorId).size(); j++) {
                        abstractInstitutionOrder = abstractInstitutionOrder + " *" + authorInstitutionMap.get(mainAuthorArray.get(i).authorId).get(j).order + " ";
                    }
                }

                authorName = authorName + abstractInstitutionOrder;
                textOut.setText (authorName);

                linearLayoutMainAuthor.addView(addView);
            }
        }
        else {
            textViewMainAuthor.setVisibility (View.GONE);
            linearLayoutMainAuthor.setVisibility (View.GONE);
        }

        // Same steps as the main author section, over the co-authors.
        if (coAuthorArray.size() > 0) {
            textViewCoAuthor.setText (getString(R.string.abstract_co_author_caption));
            for (int i = 0; i < coAuthorArray.size(); i++) {
                LayoutInflater layoutInflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View addView = layoutInflater.inflate(R.layout.abstract_institution_custom_view, null);
                TextView textOut = addView.findViewById(R.id.abstract_institution_custom_text_view);

                String authorName = StorageService.getFullName(
                        coAuthorArray.get(i).authorSalutation,
                        coAuthorArray.get(i).authorFirstName,
                        coAuthorArray.get(i).authorMiddleName,
                        coAuthorArray.get(i).authorLastName
                );

                String abstractInstitutionOrder = "";
                if (authorInstitutionMap.containsKey(coAuthorArray.get(i).authorId)) {
                    for (int j = 0; j < authorInstitutionMap.get(coAuthorArray.get(i).authorId).size(); j++) {
                        abstractInstitutionOrder = abstractInstitutionOrder + " *" + authorInstitutionMap.get(coAuthorArray.get(i).authorId).get(j).order + " ";
                    }
                }

                authorName = authorName + abstractInstitutionOrder;
                textOut.setText (authorName);

                linearLayoutCoAuthor.addView(addView);
            }
        }
        else {
            textViewCoAuthor.setVisibility (View.GONE);
            linearLayoutCoAuthor.setVisibility (View.GONE);
        }

        // Same steps again; this section lists presenting authors of any type.
        if (presentingAuthorArray.size() > 0) {
            textViewPresentingAuthor.setText (getString(R.string.abstract_presenting_author_caption));
            for (int i = 0; i < presentingAuthorArray.size(); i++) {
                LayoutInflater layoutInflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View addView = layoutInflater.inflate(R.layout.abstract_institution_custom_view, null);
                TextView textOut = addView.findViewById(R.id.abstract_institution_custom_text_view);

                String authorName = StorageService.getFullName(
                        presentingAuthorArray.get(i).authorSalutation,
                        presentingAuthorArray.get(i).authorFirstName,
                        presentingAuthorArray.get(i).authorMiddleName,
                        presentingAuthorArray.get(i).authorLastName
                );

                String abstractInstitutionOrder = "";
                if (authorInstitutionMap.containsKey(presentingAuthorArray.get(i).authorId)) {
                    for (int j = 0; j < authorInstitutionMap.get(presentingAuthorArray.get(i).authorId).size(); j++) {
                        abstractInstitutionOrder = abstractInstitutionOrder + " *" + authorInstitutionMap.get(presentingAuthorArray.get(i).authorId).get(j).order + " ";
                    }
                }

                authorName = authorName + abstractInstitutionOrder;
                textOut.setText (authorName);

                linearLayoutPresentingAuthor.addView(addView);
            }
        }
        else {
            textViewPresentingAuthor.setVisibility (View.GONE);
            linearLayoutPresentingAuthor.setVisibility (View.GONE);
        }

        // Unlike the author sections, this container is not hidden when there are no institutions.
        if (abstractInstitutionObjs.size() > 0) {
            for (int i = 0; i < abstractInstitutionObjs.size(); i++) {
                LayoutInflater layoutInflater =
                        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View addView = layoutInflater.inflate(R.layout.abstract_institution_custom_view, null);
                TextView textOut = addView.findViewById(R.id.abstract_institution_custom_text_view);

                // Built from department, then " /" plus name, then " /" plus country, skipping
                // each part that is empty or the text "null". For example, department
                // "Cardiology", name "General Hospital", an empty country and order 2 give
                // "Cardiology /General Hospital *2"; with no department the text starts with " /".
                String institutionName = "";
                if (!abstractInstitutionObjs.get(i).department.equals("null") && !abstractInstitutionObjs.get(i).department.equals("")) {
                    institutionName = institutionName + abstractInstitutionObjs.get(i).department;
                }

                if (!abstractInstitutionObjs.get(i).name.equals("null") && !abstractInstitutionObjs.get(i).name.equals("")) {
                    institutionName = institutionName + " /" + abstractInstitutionObjs.get(i).name;
                }

                if (!abstractInstitutionObjs.get(i).country.equals("null") && !abstractInstitutionObjs.get(i).country.equals("")) {
                    institutionName = institutionName + " /" + abstractInstitutionObjs.get(i).country;
                }

                // The order number is appended on every row and matches the " *n" markers next to
                // the author names.
                institutionName = institutionName + " *" + abstractInstitutionObjs.get(i).order;
                textOut.setText (institutionName);

                linearLayoutInstitution.addView(addView);
            }
        }

        abstractCursor.close();
        abstractDBAdapter.close();
    }

}
