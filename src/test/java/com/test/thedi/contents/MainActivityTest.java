package com.test.thedi.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives MainActivity as a user would: shared/JOBS.md names the jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;

    private String titles(Menu menu) {
        String titles = "";
        for (int i = 0; i < menu.size(); i++) {
            titles += "[" + menu.getItem(i).getTitle() + "]";
        }
        return titles;
    }

    @Test
    public void startsWithActionBarAndDrawerMenu() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar actionBar = main.getSupportActionBar();
        assertEquals("Contents", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav)).getMenu();
        assertEquals("[View shopping list][Available containers:][Actions]", titles(menu));
        assertEquals("[]", titles(menu.getItem(1).getSubMenu()));
        assertEquals("[Create new container][Add existing container][Change shopping list ID]",
                titles(menu.getItem(2).getSubMenu()));
        assertEquals(View.GONE, main.findViewById(R.id.load_container).getVisibility());
    }
}
