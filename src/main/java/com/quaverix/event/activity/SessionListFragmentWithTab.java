package com.quaverix.event.activity;

import android.app.Fragment;

import com.quaverix.event.LocalVariable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the date to sessions map and the callback that SessionListFragment pages read.
 */
public class SessionListFragmentWithTab extends Fragment {
    /**
     * These are static, so one map and one callback are shared by every instance and live as long
     * as the process.
     */
    public static HashMap<String, ArrayList<LocalVariable.sessionObj>> sessionList = new HashMap<>();
    public static FragmentInterface fragmentInterface;
}
