// Stands in for org.zakariya.stickyheaders.StickyHeaderLayoutManager (stickyheaders 0.7.x, on JCenter
// only, which no longer serves it): lays a SectioningAdapter's headers and items out in one vertical
// list; the headers scroll with their items instead of sticking to the top.
package org.zakariya.stickyheaders;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class StickyHeaderLayoutManager extends LinearLayoutManager {
    public StickyHeaderLayoutManager() {
        super((Context) null);
    }
}
