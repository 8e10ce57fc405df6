/*
 * Fetches the results of one survey and renders each question as a title plus a bar graph counting
 * responses per answer group. onCreate registers a local broadcast receiver, and onCreateView
 * inflates the layout and then asks HttpRequestService for the results. Because the receiver is
 * already registered by then, a reply that arrives after the request still finds a listener. The
 * receiver hands the JSON reply to drawData, which appends views to the layout's linear layout,
 * and onDestroy unregisters the receiver. drawData groups each question by its id into percentage
 * bands, ratings 1 to 5, or one bar per distinct answer; drawBarCode turns a grouping into a graph
 * 300 dp high.
 */
package com.quaverix.event.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chong.weechien.com.basicgraph.Bar;
import chong.weechien.com.basicgraph.BarGraph;

import com.quaverix.event.R;
import com.quaverix.event.service.HttpRequestService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSurveyData extends Fragment {
    /**
     * Application context; used for the broadcast manager, the service start and every view built
     * in code.
     */
    Context mContext;

    View rootView;

    /**
     * Every title, graph and spacer is appended here; it must be assigned in onCreateView before a
     * reply is drawn.
     */
    LinearLayout linearLayout;

    BarGraph barGraph;

    ResponseReceiver mResponseReceiver;
    IntentFilter intentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity().getApplicationContext();

        //register listener
        String ACTION_GET_SURVEY_RESULT = "com.quaverix.event.GET_SURVEY_RESULT";
        IntentFilter filter2 = new IntentFilter(ACTION_GET_SURVEY_RESULT);
        mResponseReceiver = new ResponseReceiver();
        // onDestroy unregisters this same receiver through the same manager, so registration and
        // removal stay paired.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter2);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.get_survey_result, container, false);

        linearLayout = (LinearLayout)rootView.findViewById(R.id.get_survey_linear_layout);
        // The survey id is a fixed string; the result comes back later through ResponseReceiver,
        // not as a return value.
        getSurveyResult("466");

        return rootView;
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so drawData can add views directly from
     * here.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.quaverix.event.GET_SURVEY_RESULT")) {
                // The JSON body is read from this extra. Each delivery appends a new set of views
                // without clearing earlier ones.
                String loginResp = intent.getStringExtra("quaverix.com.miceapp.LOGIN_RESULT");
                drawData(loginResp);
            }
        }
    }

    /**
     * Starts HttpRequestService with the "get_survey_result" action and the id as an extra; the
     * reply is picked up by ResponseReceiver, not returned here.
     */
    private void getSurveyResult(String id)
    {
        Intent requestServiceIntent = new Intent(mContext, HttpRequestService.class);
        requestServiceIntent.setAction("get_survey_result");
        requestServiceIntent.putExtra("survey_id", id);
        mContext.startService(requestServiceIntent);
    }

    /**
     * Builds one bar per entry of keys, in that order, with the number of ids stored under that
     * key as its value. Every key must exist in data, or uids.size() throws.
     */
    private BarGraph drawBarCode(HashMap<String, ArrayList<String>> data, ArrayList<String> keys)
    {
        // Converts 300 dp to pixels, rounding to nearest: at density 2.0 this is 300 * 2.0 + 0.5 =
        // 600.5, truncated to 600 px.
        int height = (int) (300 * mContext.getResources().getDisplayMetrics().density + 0.5f);

        BarGraph barGraph = new BarGraph(mContext);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        barGraph.setLayoutParams(lp1);

        ArrayList<Bar> barArrayList = new ArrayList<>();

        LinearLayout linearLayout1 = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout1.setLayoutParams(lp);

        for (String key : keys)
        {
            ArrayList<String> uids = data.get(key);

            Bar bar = new Bar();
            bar.setName(key);
            bar.setValue(uids.size());
            // Every bar gets the same colour; only height and name tell groups apart.
            bar.setColor(ContextCompat.getColor(mContext, R.color.blue));
            barArrayList.add(bar);
        }

        barGraph.setBars(barArrayList);
        return barGraph;

    }

    /**
     * For each question in the reply, appends its title and then a bar graph of its answers to
     * linearLayout.
     */
    private void drawData(String jsonString)
    {
        try {
            // A malformed body or a missing top-level "data" array lands in the outer catch, and
            // nothing is drawn.
            JSONObject root = new JSONObject(jsonString);
            JSONArray dataArray = root.getJSONArray("data");

            for (int i=0; i<dataArray.length(); i++)
            {
                // Per-question handler: a question with a missing field is abandoned and the loop
                // goes on with the next one.
                try {
                    JSONObject data = dataArray.getJSONObject(i);

                    String questionID = data.getString("id");
                    String questionTitle = data.getString("title");

                    //dont show the title of these questions
                    if (!questionID.equals("1310")
                            && !questionID.equals("1311")
                            && !questionID.equals("1312")
                            )
                    {
                        // The title is added before the question's own "data" array is read.
                        // org.json's getJSONArray throws when that key is missing, so such a
                        // question keeps its title but gets no graph.
                        TextView textView = new TextView(mContext);
                        textView.setText(questionTitle);
                        textView.setTextSize(18);
                        linearLayout.addView(textView);
                    }

                    JSONArray subDataArray = data.getJSONArray("data");
                    // drawBarCode walks this list, so each branch fills it in the order the bars
                    // should appear.
                    ArrayList<String> keys = new ArrayList<>();

                    if (questionID.equals("1310")
                            || questionID.equals("1311")
                            || questionID.equals("1312")
                            ) {
                        continue;
                    } else if (questionID.equals("1274")
                            || questionID.equals("1275")
                            || questionID.equals("1276")
                            || questionID.equals("1277")
                            || questionID.equals("1278")
                            || questionID.equals("1279")
                            || questionID.equals("1280")
                            || questionID.equals("1281")
                            || questionID.equals("1282")
                            || questionID.equals("1299")
                            || questionID.equals("1300")
                            || questionID.equals("1302")
                            || questionID.equals("1303")
                            || questionID.equals("1305")
                            || questionID.equals("1306")
                            ) {
                        if ( subDataArray==null ) {
                            continue;
                        }

                        // Percentage questions use five fixed 20-point bands, created empty so
                        // every band shows as a bar even with no answers in it.
                        HashMap<String, ArrayList<String>> map = new HashMap<>();
                        map.put("0-19%", new ArrayList<String>());
                        map.put("20-39%", new ArrayList<String>());
                        map.put("40-59%", new ArrayList<String>());
                        map.put("60-79%", new ArrayList<String>());
                        map.put("80-100%", new ArrayList<String>());

                        keys.add("0-19%");
                        keys.add("20-39%");
                        keys.add("40-59%");
                        keys.add("60-79%");
                        keys.add("80-100%");

                        // Example: "45%" loses its "%" to become "45", parses to 45 and lands in
                        // 40-59%. A negative value falls into 0-19% and anything over 100 into
                        // 80-100%, because the outer bands are open-ended.
                        for (int j=0; j<subDataArray.length(); j++) {
                            JSONObject subData = subDataArray.getJSONObject(j);
                            // A missing EventAttendeesEventSurveyCustomFields object or field
                            // throws outside the inner try and abandons this question's graph.
                            String uid = subData.getJSONObject("EventAttendeesEventSurveyCustomFields").getString("id");
                            String category = subData.getJSONObject("EventAttendeesEventSurveyCustomFields").getString("value").replace("%","");
                            try {
                                // A non-numeric value such as "N/A" throws here and is dropped
                                // silently, so it counts in no band.
                                int catInt = Integer.parseInt(category);
                                if (catInt < 20) {
                                    ArrayList<String> uids = map.get("0-19%");
                                    uids.add(uid);
                                    map.put("0-19%", uids);
                                } else if (catInt >= 20 && catInt < 40) {
                                    ArrayList<String> uids = map.get("20-39%");
                                    uids.add(uid);
                                    map.put("20-39%", uids);
                                } else if (catInt >= 40 && catInt < 60) {
                                    ArrayList<String> uids = map.get("40-59%");
                                    uids.add(uid);
                                    map.put("40-59%", uids);
                                } else if (catInt >= 60 && catInt < 80) {
                                    ArrayList<String> uids = map.get("60-79%");
                                    uids.add(uid);
                                    map.put("60-79%", uids);
                                } else if (catInt >= 80) {
                                    ArrayList<String> uids = map.get("80-100%");
                                    uids.add(uid);
                                    map.put("80-100%", uids);
                                }
                            } catch (Exception e){

                            }


                        }

                        BarGraph barGraph = drawBarCode(map, keys);
                        linearLayout.addView(barGraph);

                        //empty rows as spacing below the graph
                        linearLayout.addView(new TextView(mContext));
                        linearLayout.addView(new TextView(mContext));
                        linearLayout.addView(new TextView(mContext));

                    } else if (questionID.equals("1284")
                            || questionID.equals("1285")
                            || questionID.equals("1286")
                            || questionID.equals("1287")
                            || questionID.equals("1288")
                            || questionID.equals("1290")
                            || questionID.equals("1291")
                            || questionID.equals("1292")
                            || questionID.equals("1293")
                            || questionID.equals("1294")
                            || questionID.equals("1295")
                            || questionID.equals("1296")
                            ) {
                        if ( subDataArray==null ) {
                            continue;
                        }

                        // Rating questions always show bars 1 to 5, each starting at zero.
                        HashMap<String, ArrayList<String>> map = new HashMap<>();
                        map.put("1", new ArrayList<String>());
                        map.put("2", new ArrayList<String>());
                        map.put("3", new ArrayList<String>());
                        map.put("4", new ArrayList<String>());
                        map.put("5", new ArrayList<String>());

                        keys.add("1");
                        keys.add("2");
                        keys.add("3");
                        keys.add("4");
                        keys.add("5");

                        for (int j=0; j<subDataArray.length(); j++) {
                            JSONObject subData = subDataArray.getJSONObject(j);
                            String uid = subData.getJSONObject("EventAttendeesEventSurveyCustomFields").getString("id");
                            // The "%" is stripped here too, so "3%" counts as 3. A number outside
                            // 1 to 5, or a non-number, is ignored.
                            String category = subData.getJSONObject("EventAttendeesEventSurveyCustomFields").getString("value").replace("%", "");
                            try {
                                int catInt = Integer.parseInt(category);
                                if (catInt == 1) {
                                    ArrayList<String> uids = map.get("1");
                                    uids.add(uid);
                                    map.put("1", uids);
                                } else if (catInt == 2) {
                                    ArrayList<String> uids = map.get("2");
                                    uids.add(uid);
                                    map.put("2", uids);
                                } else if (catInt == 3) {
                                    ArrayList<String> uids = map.get("3");
                                    uids.add(uid);
                                    map.put("3", uids);
                                } else if (catInt == 4) {
                                    ArrayList<String> uids = map.get("4");
                                    uids.add(uid);
                                    map.put("4", uids);
                                } else if (catInt == 5) {
                                    ArrayList<String> uids = map.get("5");
                                    uids.add(uid);
                                    map.put("5", uids);
                                }
                            } catch (Exception e){

                            }

                        }

                        BarGraph barGraph = drawBarCode(map, keys);
                        linearLayout.addView(barGraph);

                        //empty rows as spacing below the graph
                        linearLayout.addView(new TextView(mContext));
                        linearLayout.addView(new TextView(mContext));
                        linearLayout.addView(new TextView(mContext));

                    } else {
                        // Every other question gets one bar per distinct answer text; an empty
                        // answer array draws nothing after the title.
                        if ( subDataArray!=null && subDataArray.length() > 0 ) {
                            HashMap<String, ArrayList<String>> map = new HashMap<>();

                            for (int j=0; j<subDataArray.length(); j++) {
                                JSONObject subData = subDataArray.getJSONObject(j);
                                String uid = subData.getJSONObject("EventAttendeesEventSurveyCustomFields").getString("id");
                                String category = subData.getJSONObject("EventAttendeesEventSurveyCustomFields").getString("value");

                                // keys keeps first-seen order: answers "Yes", "No", "Yes" give
                                // keys [Yes, No] and bars of 2 and 1.
                                if (!keys.contains(category))
                                {
                                    keys.add(category);
                                }

                                // The answer text is compared exactly, so "yes" and "Yes" become
                                // separate bars.
                                if (map.containsKey(category))
                                {
                                    ArrayList<String> uids = map.get(category);
                                    uids.add(uid);
                                    map.put(category, uids);
                                }
                                else
                                {
                                    ArrayList<String> uids = new ArrayList<>();
                                    uids.add(uid);
                                    map.put(category, uids);
                                }
                            }

                            BarGraph barGraph = drawBarCode(map, keys);
                            linearLayout.addView(barGraph);

                            //empty rows as spacing below the graph
                            linearLayout.addView(new TextView(mContext));
                            linearLayout.addView(new TextView(mContext));
                            linearLayout.addView(new TextView(mContext));
                        }

                    }
                } catch (JSONException e) {
                    // This only logs the error; any title already added for the question stays in
                    // the layout.
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
