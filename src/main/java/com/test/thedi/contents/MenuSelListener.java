/*
 * Handles taps in the navigation drawer by writing the chosen view into MainActivity's public
 * fields (currObj, listId, objects), then asking the activity to refresh the list, save and, where
 * needed, rebuild the menu. The first top-level item shows the shopping list. The first three
 * entries of the actions submenu open dialogs to create a container, open one by id, or switch the
 * shopping list id. Any other item is matched by position against the containers submenu. currObj
 * is -1 for the shopping list and otherwise an index into objects, so submenu positions have to
 * stay in step with that array.
 */
package com.test.thedi.contents;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Arrays;

public class MenuSelListener implements NavigationView.OnNavigationItemSelectedListener {
    private MainActivity main;
    /**
     * Submenu whose items 0, 1 and 2 are compared against the tapped item to pick the create, open
     * and shopping-list-id actions.
     */
    private Menu actionsSubmenu;
    private DrawerLayout dl;
    /**
     * Submenu of containers, where item i is taken to stand for main.objects[i].
     */
    private Menu submenu;
    private NavigationView nav;

    /**
     * Items are later matched with ==, so the menus passed here must be the very objects nav is
     * showing.
     */
    public MenuSelListener(MainActivity main, Menu actionsSubmenu, DrawerLayout dl, Menu submenu, NavigationView nav) {
        this.main = main;
        this.actionsSubmenu = actionsSubmenu;
        this.dl = dl;
        this.submenu = submenu;
        this.nav = nav;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Compared by reference rather than by title, so only the exact menu item objects held by
        // this listener match.
        if (item == nav.getMenu().getItem(0)) {
            // -1 marks the shopping list instead of a container index.
            main.currObj = -1;
            if (main.listId == null) {
                // An id is generated only when none exists yet and is written out at once, so
                // later taps reuse the same six-character id.
                main.listId = main.generateRandomString(true, 6);
                main.writeObjectsToFile();
            }

            main.getSupportActionBar().setTitle("Shopping list");

            main.updRecycler(true);

            dl.closeDrawers();
        }
        else if (item == actionsSubmenu.getItem(0)) {
            final Dialog createDialog = new Dialog(main);
            createDialog.setContentView(R.layout.create_dialog);

            Button createButton = (Button) createDialog.findViewById(R.id.create_button);
            final EditText createET = (EditText) createDialog.findViewById(R.id.create_edittext);

            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = createET.getText().toString();

                    if(!name.equals("")){
                        // Grows the array by one and appends; the new container gets a generated
                        // eight-character id, the length the open dialog also demands.
                        main.objects = Arrays.copyOf(main.objects, main.objects.length+1);
                        main.objects[main.objects.length-1] = new ContentsObject(name, main.generateRandomString(true, 8));

                        // The new container becomes the current one straight away; it is always at
                        // the last index.
                        main.currObj = main.objects.length - 1;
                        main.getSupportActionBar().setTitle(main.objects[main.currObj].name);
                        main.updRecycler(true);

                        main.writeObjectsToFile();

                        NavigationView nav = (NavigationView) main.findViewById(R.id.nav);
                        Menu menu = nav.getMenu();
                        // The drawer menu is cleared and rebuilt with the same three entries so
                        // the new container shows in the submenu.
                        menu.clear();

                        menu.add("View shopping list");
                        Menu submenu = menu.addSubMenu("Available containers:");
                        Menu actionsSubmenu = menu.addSubMenu("Actions");
                        main.updMenu(submenu, actionsSubmenu);
                    }

                    // Dismissing and closing the drawer run even for an empty name, so a blank
                    // entry acts as cancel.
                    createDialog.dismiss();

                    dl.closeDrawers();
                }
            });

            if (!main.isFinishing()) {
                createDialog.show();
            }
        }
        else if (item == actionsSubmenu.getItem(1)) {
            final Dialog openDialog = new Dialog(main);
            openDialog.setContentView(R.layout.open_dialog);

            Button openButton = (Button) openDialog.findViewById(R.id.open_button);
            final EditText openIdET = (EditText) openDialog.findViewById(R.id.open_id_edittext);
            final EditText openNameET = (EditText) openDialog.findViewById(R.id.open_name_edittext);

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = openIdET.getText().toString().trim().toUpperCase();
                    String name = openNameET.getText().toString();

                    // After trimming and upper-casing, the id must be exactly eight characters or
                    // TEST, with no inner space, and the name must be non-empty; for example "
                    // ab12cd34 " becomes AB12CD34 and passes, while AB12 is dropped silently.
                    if(!id.equals("") && !name.equals("") && (id.length() == 8 || id.equals("TEST")) && !id.contains(" ")){
                        main.objects = Arrays.copyOf(main.objects, main.objects.length+1);
                        main.objects[main.objects.length-1] = new ContentsObject(name, id);

                        main.currObj = main.objects.length - 1;
                        main.getSupportActionBar().setTitle(main.objects[main.currObj].name);
                        main.updRecycler(true);

                        main.writeObjectsToFile();

                        NavigationView nav = (NavigationView) main.findViewById(R.id.nav);
                        Menu menu = nav.getMenu();
                        menu.clear();

                        menu.add("View shopping list");
                        Menu submenu = menu.addSubMenu("Available containers:");
                        Menu actionsSubmenu = menu.addSubMenu("Actions");
                        main.updMenu(submenu, actionsSubmenu);
                    }

                    openDialog.dismiss();

                    dl.closeDrawers();
                }
            });

            if (!main.isFinishing()) {
                openDialog.show();
            }
        }
        else if (item == actionsSubmenu.getItem(2)) {
            final Dialog sListDialog = new Dialog(main);
            sListDialog.setContentView(R.layout.slist_dialog);

            Button sListButton = (Button) sListDialog.findViewById(R.id.slist_button);
            final EditText sListET = (EditText) sListDialog.findViewById(R.id.slist_edittext);

            sListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = sListET.getText().toString().trim().toUpperCase();

                    // Only a six-character id is taken, the length generated for new lists above;
                    // it replaces listId and switches the view to the shopping list.
                    if(!id.equals("") && id.length() == 6){
                        main.listId = id;
                        main.currObj = -1;
                        main.getSupportActionBar().setTitle("Shopping list");
                        main.updRecycler(true);

                        main.writeObjectsToFile();
                    }

                    sListDialog.dismiss();

                    dl.closeDrawers();
                }
            });

            if (!main.isFinishing()) {
                sListDialog.show();
            }
        }
        else {
            // Finds the tapped item's position in the containers submenu; the length check keeps i
            // inside objects when the menu has more entries than containers.
            for (int i = 0; i < submenu.size(); i++) {
                if (submenu.getItem(i) == item && main.objects.length > i) {
                    main.currObj = i;
                    main.getSupportActionBar().setTitle(main.objects[main.currObj].name);

                    final RecyclerView recyclerView = (RecyclerView) main.findViewById(R.id.main_recycler);

                    // An empty adapter is set first so the previous rows vanish while items load;
                    // sList false keeps the quantity controls visible.
                    final RVAdapter rvAdapter = new RVAdapter(main, new ContentsItem[0], recyclerView);
                    rvAdapter.sList = false;

                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(rvAdapter);
                        }
                    });

                    // Items are fetched off the main thread, and the adapter is swapped back on
                    // the UI thread because views may only be touched there. The container is
                    // taken now, so that a later selection can't change which one is loaded.
                    final String id = main.objects[i].id;
                    Thread itemsThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            main.getItems(id, false);
                            // getItems fills main.items, which becomes this adapter's dataset
                            // before it is set again on the UI thread.
                            rvAdapter.dataset = main.items;
                            main.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setAdapter(rvAdapter);
                                }
                            });
                        }
                    });

                    itemsThread.start();

                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dl.closeDrawers();
                        }
                    });
                }
            }
        }

        // Returns true in every branch, including a tap that matched no item.
        return true;
    }
}
