package com.norrilia.andthecow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.norrilia.andthecow.util.SharePrefUitl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeCachesCategoriesAndSwitchesTabs() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = c.get();
        waitFor(() -> !SharePrefUitl.getStringData(app, "result", "").isEmpty());
        assertTrue(SharePrefUitl.getStringData(app, "result", "").contains("\"name1\""));
        ((RadioButton) activity.findViewById(R.id.rb_myself)).setChecked(true);
        waitFor(() -> activity.findViewById(R.id.userName) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userName).getVisibility());
    }
}
