/*
 * Checks that AccAdapter puts each given view inside the laylin container of an acc_row row. It
 * also checks that recycling a row swaps the content: the previous item is removed, and the new
 * one is detached from its old parent and becomes the only child.
 */
package com.solrarel.eanfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccAdapterTest extends AppTest {

    @Test
    public void j23_eachItemIsMovedIntoItsRowsWrapper() {
        ArrayList<View> items = new ArrayList<>();
        for (int i = 0; i < 2; i++)
            items.add(new TextView(RuntimeEnvironment.getApplication()));
        LinearLayout ancien = new LinearLayout(RuntimeEnvironment.getApplication());
        ancien.addView(items.get(1));
        AccAdapter adapter = new AccAdapter(RuntimeEnvironment.getApplication(), R.layout.acc_row, items);
        LinearLayout liste = new LinearLayout(RuntimeEnvironment.getApplication());

        View ligne = adapter.getView(0, null, liste);
        ViewGroup wrapper = (ViewGroup) ligne.findViewById(R.id.laylin);
        assertSame(items.get(0), wrapper.getChildAt(0));

        // Passing the first row back as convertView must return that same row, so the wrapper
        // fetched earlier now shows the second item. The second item is no longer in its old
        // parent ancien.
        assertSame("a recycled row", ligne, adapter.getView(1, ligne, liste));
        assertEquals(1, wrapper.getChildCount());
        assertSame(items.get(1), wrapper.getChildAt(0));
        assertEquals(0, ancien.getChildCount());
    }
}
