/*
 * Drives MainActivity through Robolectric against an in-process ContentsServer, as a user would,
 * by opening drawer entries, filling dialogs, pressing buttons and reading back the rows, action
 * bar title, drawer menu and saved objects.txt. Each test starts a fresh server on a free loopback
 * port, and launch() points a new activity at it before its lifecycle runs. After every user step,
 * settle() waits until the app's request threads have ended and the main looper is idle, then
 * rethrows any crash caught by the default uncaught handler. Helpers such as enter() and press()
 * act on the latest dialog shown, so they must run in the order the dialogs open.
 */
package com.test.thedi.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import stubs.ContentsServer;

/**
 * Drives MainActivity as a user would (shared/JOBS.md names the jobs), against the server
 * replacement in stubs/ on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new one is started before each test, so items stored by one test are never seen by the
     * next.
     */
    private ContentsServer server;
    private MainActivity main;
    /**
     * Set from any thread by the default uncaught handler; settle() turns it into a test failure.
     */
    private Throwable crash;

    @Before
    public void startServer() throws Exception {
        // On Android, an exception that ends one of the app's threads ends the app.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        // Port 0 lets the system pick a free port; getPort() then reads back the one actually
        // bound.
        server = new ContentsServer(0);
        server.start();
    }

    /**
     * Host and port are set on the activity before setup(), because the startup lifecycle already
     * sends requests. A second call in the same test builds a new activity over the same files
     * directory, as on a restart.
     */
    private void launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().serverHost = "127.0.0.1";
        controller.get().serverPort = server.getPort();
        main = controller.setup().get();
        settle();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    private void until(BooleanSupplier done) {
        // Deadline of 10000 ms, ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper, so results posted by app threads are
            // handled before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails only after a check where done was false, so a condition that holds right at
            // the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps 5 ms (5000000 ns) so app threads can make progress before the next round.
            LockSupport.parkNanos(5000000);
        }
    }

    /** Waits until the app's request threads have ended and the main looper has nothing left to run. */
    private void settle() {
        // Threads first: one that posts and ends between the two checks leaves the looper busy.
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && !t.isDaemon() && t.getName().startsWith("Thread-"))
                && shadowOf(Looper.getMainLooper()).isIdle());
        // The wait above counts live non-daemon threads named Thread-N as request threads. The
        // server thread is a daemon, so it is skipped. Once they are gone, any crash they hit is
        // reported here.
        if (crash != null) {
            throw new AssertionError("an app thread crashed", crash);
        }
    }

    /**
     * Joins item titles as "[a][b]"; an empty menu gives "".
     */
    private String titles(Menu menu) {
        String titles = "";
        for (int i = 0; i < menu.size(); i++) {
            titles += "[" + menu.getItem(i).getTitle() + "]";
        }
        return titles;
    }

    /**
     * Top level holds three entries: shopping list (0), the containers submenu (1) and the actions
     * submenu (2).
     */
    private Menu drawerMenu() {
        return ((NavigationView) main.findViewById(R.id.nav)).getMenu();
    }

    /** Selects a drawer entry, of the menu or its submenus, as NavigationView does when it is tapped. */
    private void drawer(String title) {
        MenuBuilder menu = (MenuBuilder) drawerMenu();
        // Searched in order: top level, containers, then actions, so the first title that matches
        // in that order wins.
        for (Menu part : new Menu[] {menu, menu.getItem(1).getSubMenu(), menu.getItem(2).getSubMenu()}) {
            for (int i = 0; i < part.size(); i++) {
                if (part.getItem(i).getTitle().toString().equals(title)) {
                    // Passing flags 0 goes through the same selection listener a tap would reach.
                    menu.performItemAction(part.getItem(i), 0);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /**
     * Writes into whichever dialog was shown last, so it must be called while the intended dialog
     * is the latest one.
     */
    private void enter(int field, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
    }

    private void press(int button) {
        // The settle after the click lets any request the button started finish before the test
        // reads results.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private void answer(int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    /**
     * A new container becomes the current one; an empty name adds none.
     */
    private void createContainer(String name) {
        drawer("Create new container");
        enter(R.id.create_edittext, name);
        press(R.id.create_button);
    }

    /**
     * type is the spinner position; the tests read 0 as pcs, 1 as g, 2 as kg and 4 as l.
     */
    private void addItem(String name, String quantity, int type) {
        main.findViewById(R.id.fab).performClick();
        enter(R.id.editText2, name);
        enter(R.id.editText3, quantity);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.add_spinner)).setSelection(type);
        press(R.id.button);
    }

    private void changeListId(String id) {
        drawer("Change shopping list ID");
        enter(R.id.slist_edittext, id);
        press(R.id.slist_button);
    }

    /** The rows shown: the name, then the quantity and type where those controls show. */
    private String rows() {
        RecyclerView recyclerView = main.findViewById(R.id.main_recycler);
        String rows = "";
        // Only rows that are laid out are children, so items scrolled out of view are missing
        // here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            rows += "[" + ((TextView) row.findViewById(R.id.textView)).getText();
            for (int control : new int[] {R.id.minus_button, R.id.editText, R.id.plus_button, R.id.spinner}) {
                // Minus, plus and spinner must share the quantity field's visibility, so a row
                // shows either all of them or just its name.
                assertEquals(row.findViewById(R.id.editText).getVisibility(), row.findViewById(control).getVisibility());
            }
            // A container row reads e.g. "[Milk 2 pcs]"; a shopping-list row with hidden controls
            // reads "[Bread]".
            if (row.findViewById(R.id.editText).getVisibility() == View.VISIBLE) {
                rows += " " + ((TextView) row.findViewById(R.id.editText)).getText()
                        + " " + ((Spinner) row.findViewById(R.id.spinner)).getSelectedItem();
            }
            rows += "]";
        }
        return rows;
    }

    /**
     * Returns the first laid-out row whose name matches exactly.
     */
    private View row(String name) {
        RecyclerView recyclerView = main.findViewById(R.id.main_recycler);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void click(String name, int control) {
        row(name).findViewById(control).performClick();
        settle();
    }

    private String savedObjects() throws Exception {
        // Lines are name then id for each container, with the list id last once the list has been
        // opened.
        return new String(Files.readAllBytes(new File(main.getFilesDir(), "objects.txt").toPath()));
    }

    private String containersInDrawer() {
        return titles(drawerMenu().getItem(1).getSubMenu());
    }

    @Test
    public void startsWithActionBarAndDrawerMenu() {
        launch();
        ActionBar actionBar = main.getSupportActionBar();
        assertEquals("Contents", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Item 1 is the containers header and item 2 the actions header, checked separately below.
        assertEquals("[View shopping list][Available containers:][Actions]", titles(drawerMenu()));
        assertEquals("[]", containersInDrawer());
        assertEquals("[Create new container][Add existing container][Change shopping list ID]",
                titles(drawerMenu().getItem(2).getSubMenu()));
        assertEquals(View.GONE, main.findViewById(R.id.load_container).getVisibility());
    }

    @Test
    public void savedContainersAndListIdAreReadBackAtTheNextStart() throws Exception {
        launch();
        drawer("View shopping list");
        String listId = main.listId;
        createContainer("Fridge");
        addItem("Milk", "2", 0);
        createContainer("Cupboard");
        // Fridge and Cupboard pairs come first, then the list id on the last line.
        String saved = "Fridge\n" + main.objects[0].id + "\nCupboard\n" + main.objects[1].id + "\n" + listId + "\n";
        assertEquals(saved, savedObjects());

        // The restarted activity must rebuild everything from the file and the server: first
        // container selected, its Milk fetched again.
        launch();
        assertEquals(saved, savedObjects());
        assertEquals(listId, main.listId);
        assertEquals("Fridge", main.getSupportActionBar().getTitle());
        assertEquals("[Fridge][Cupboard]", containersInDrawer());
        assertEquals("[Milk 2 pcs]", rows());
    }

    @Test
    public void noListIdIsSavedBeforeTheShoppingListIsOpened() {
        launch();
        createContainer("Fridge");
        launch();
        assertNull(main.listId);
        drawer("View shopping list");
        String listId = main.listId;
        // A new list id is six capital letters.
        assertTrue(listId.matches("[A-Z]{6}"));
        launch();
        assertEquals(listId, main.listId);
    }

    @Test
    public void createsContainerWithNewIdUnlessTheNameIsEmpty() throws Exception {
        launch();
        // An empty name leaves the container list empty.
        createContainer("");
        assertEquals(0, main.objects.length);

        createContainer("Fridge");
        assertEquals(1, main.objects.length);
        // A new container id is eight capital letters.
        assertTrue(main.objects[0].id.matches("[A-Z]{8}"));
        assertEquals(0, main.currObj);
        assertEquals("Fridge", main.getSupportActionBar().getTitle());
        assertEquals("Fridge\n" + main.objects[0].id + "\n", savedObjects());
        assertEquals("[Fridge]", containersInDrawer());
        assertEquals("", rows());
    }

    @Test
    public void addsExistingContainerByValidId() throws Exception {
        launch();
        createContainer("Fridge");
        addItem("Milk", "2", 0);
        String id = main.objects[0].id;
        // The first wrong id drops a character (7 left); the second keeps 8 but puts a space at
        // index 3. Both must be rejected.
        for (String wrongId : new String[] {id.substring(1), id.substring(0, 3) + " " + id.substring(4)}) {
            drawer("Add existing container");
            enter(R.id.open_id_edittext, wrongId);
            enter(R.id.open_name_edittext, "Wrong");
            press(R.id.open_button);
        }
        assertEquals(1, main.objects.length);

        drawer("Add existing container");
        // Surrounding spaces and lower case are accepted; the id is trimmed and upper-cased, so it
        // names the same container and shows Milk.
        enter(R.id.open_id_edittext, " " + id.toLowerCase() + " ");
        enter(R.id.open_name_edittext, "Shared fridge");
        press(R.id.open_button);
        assertEquals(id, main.objects[1].id);
        assertEquals(1, main.currObj);
        assertEquals("Shared fridge", main.getSupportActionBar().getTitle());
        assertEquals("[Milk 2 pcs]", rows());
        assertTrue(savedObjects().endsWith("Shared fridge\n" + id + "\n"));

        drawer("Add existing container");
        enter(R.id.open_id_edittext, "test");
        enter(R.id.open_name_edittext, "Test");
        press(R.id.open_button);
        // A four-letter id is also accepted, stored upper-cased.
        assertEquals("TEST", main.objects[2].id);
    }

    @Test
    public void selectingContainerShowsItsItems() {
        launch();
        createContainer("Fridge");
        addItem("Milk", "2", 0);
        createContainer("Cupboard");
        addItem("Rice", "500", 1);
        // The container just created is current, so only Rice shows.
        assertEquals("[Rice 500 g]", rows());

        drawer("Fridge");
        assertEquals(0, main.currObj);
        assertEquals("Fridge", main.getSupportActionBar().getTitle());
        assertEquals("[Milk 2 pcs]", rows());
    }

    @Test
    public void shoppingListGetsIdOnceAndShowsNamesOnly() throws Exception {
        launch();
        drawer("View shopping list");
        String listId = main.listId;
        assertTrue(listId.matches("[A-Z]{6}"));
        // With no containers, the file holds just the list id.
        assertEquals(listId + "\n", savedObjects());
        assertEquals("Shopping list", main.getSupportActionBar().getTitle());
        addItem("Eggs", "", 0);
        addItem("Bread", "", 0);

        createContainer("Fridge");
        drawer("View shopping list");
        assertEquals(listId, main.listId);
        // Bread comes before Eggs although Eggs was added first, so the app shows list names in
        // name order rather than in the server's insertion order.
        assertEquals("[Bread][Eggs]", rows());
    }

    @Test
    public void changesShoppingListIdOfSixCharacters() throws Exception {
        launch();
        drawer("View shopping list");
        String listId = main.listId;
        addItem("Eggs", "", 0);
        // Three characters is rejected and the id stays as it was.
        changeListId("abc");
        assertEquals(listId, main.listId);

        // "other1" becomes OTHER1, a list the server has no names for, so no rows show.
        changeListId("other1");
        assertEquals("OTHER1", main.listId);
        assertEquals("OTHER1\n", savedObjects());
        assertEquals("", rows());
        // Switching back shows Eggs again, since the server kept the old list.
        changeListId(listId);
        assertEquals("Shopping list", main.getSupportActionBar().getTitle());
        assertEquals("[Eggs]", rows());
    }

    @Test
    public void addsItemsToContainerOrShoppingList() throws Exception {
        launch();
        main.findViewById(R.id.fab).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // With no container or list selected, the add button only shows an alert.
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("You must select a container"));

        createContainer("Fridge");
        addItem("Milk", "2", 2);
        addItem("Eggs", "", 0);
        // An empty quantity in a container becomes 1.
        assertEquals("[Eggs 1 pcs][Milk 2 kg]", rows());

        drawer("View shopping list");
        addItem("Oat milk", "", 0);
        assertEquals("[Oat milk]", rows());

        // With the server out of reach, a request is given up after a few tries and the app runs on.
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket is closed right away, so connections to this port are refused; the adds
            // below must end without a crash, which settle() checks.
            main.serverPort = closed.getLocalPort();
        }
        addItem("Flour", "", 0);
        drawer("Fridge");
        addItem("Butter", "", 0);
    }

    @Test
    public void changesQuantityAndMovesItemAtZeroToShoppingList() {
        launch();
        drawer("View shopping list");
        createContainer("Fridge");
        addItem("Milk", "2", 0);
        addItem("Eggs", "1", 0);
        addItem("Cream", "0.5", 0);
        click("Milk", R.id.plus_button);
        assertEquals("[Cream 0.5 pcs][Eggs 1 pcs][Milk 3 pcs]", rows());
        click("Milk", R.id.minus_button);
        ((EditText) row("Eggs").findViewById(R.id.editText)).setText("4");
        settle();
        // Reselecting the container reloads it from the server, so rows show stored values, not
        // just what the views hold.
        drawer("Fridge");
        assertEquals("[Cream 0.5 pcs][Eggs 4 pcs][Milk 2 pcs]", rows());

        click("Cream", R.id.minus_button);
        // Minus on 0.5 asks first; the negative answer keeps Cream unchanged.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[Cream 0.5 pcs][Eggs 4 pcs][Milk 2 pcs]", rows());
        click("Cream", R.id.minus_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Eggs 4 pcs][Milk 2 pcs]", rows());

        drawer("View shopping list");
        assertEquals("[Cream]", rows());

        // A row that scrolling binds anew changes its own item only.
        drawer("Fridge");
        // Items print as name x quantity x type in the server's name order: Eggs, Item 10 to Item
        // 21, then Milk. Two-digit numbers keep that order the same as numeric order.
        String expected = "[Eggsx4.0x0";
        for (int i = 10; i < 22; i++) {
            addItem("Item " + i, "1", 0);
            expected += ", Item " + i + "x1.0x0";
        }
        ((RecyclerView) main.findViewById(R.id.main_recycler)).scrollBy(0, 10000);
        settle();
        ((EditText) row("Milk").findViewById(R.id.editText)).setText("9");
        settle();
        drawer("Fridge");
        assertEquals(expected + ", Milkx9.0x0]", Arrays.toString(main.items));
    }

    @Test
    public void changesItemTypeWithRowSpinner() {
        launch();
        createContainer("Fridge");
        addItem("Milk", "2", 0);
        ((Spinner) row("Milk").findViewById(R.id.spinner)).setSelection(4);
        settle();
        drawer("Fridge");
        assertEquals("[Milk 2 l]", rows());
    }

    @Test
    public void deletesItemFromContainerOrShoppingListAfterConfirmation() {
        launch();
        drawer("View shopping list");
        addItem("Bread", "", 0);
        createContainer("Fridge");
        addItem("Milk", "2", 0);
        // Deleting from a container also puts the name on the shopping list, as the later
        // "[Bread][Milk]" shows.
        click("Milk", R.id.del_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", rows());

        drawer("View shopping list");
        assertEquals("[Bread][Milk]", rows());
        click("Bread", R.id.del_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Milk]", rows());
    }

    @Test
    public void removesContainerFromDeviceAfterConfirmation() throws Exception {
        launch();
        createContainer("Fridge");
        addItem("Milk", "2", 0);
        createContainer("Cupboard");
        String fridgeId = main.objects[0].id;

        // Removes the current container, Cupboard, which was created last; Fridge becomes current.
        shadowOf(main).clickMenuItem(R.id.delete_item);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, main.objects.length);
        assertEquals("Fridge", main.getSupportActionBar().getTitle());
        assertEquals("[Milk 2 pcs]", rows());
        assertEquals("[Fridge]", containersInDrawer());
        assertEquals("Fridge\n" + fridgeId + "\n", savedObjects());

        shadowOf(main).clickMenuItem(R.id.delete_item);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Contents", main.getSupportActionBar().getTitle());
        assertEquals("[]", containersInDrawer());
        // With no containers and no list id, the file is empty.
        assertEquals("", savedObjects());
    }

    @Test
    public void showsIdOfContainerOrShoppingList() {
        launch();
        createContainer("Fridge");
        shadowOf(main).clickMenuItem(R.id.id_item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.objects[0].id, ((TextView) dialog.findViewById(R.id.id_textview)).getText().toString());

        drawer("View shopping list");
        shadowOf(main).clickMenuItem(R.id.id_item);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.listId, ((TextView) dialog.findViewById(R.id.id_textview)).getText().toString());
        // For the shopping list, the ID dialog's texts change to the list's wording.
        assertEquals("Share shopping list", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("Shopping list ID", ((TextView) dialog.findViewById(R.id.container_id_textview)).getText().toString());
        assertEquals(main.getString(R.string.slist_long_text),
                ((TextView) dialog.findViewById(R.id.share_long_text)).getText().toString());
    }

    @Test
    public void loadingOverlayShowsWhileRequestIsUnderWay() throws Exception {
        launch();
        View overlay = main.findViewById(R.id.load_container);
        // The server answers one connection at a time: an open one that sends nothing holds the next.
        Socket holder = new Socket("127.0.0.1", server.getPort());
        MenuBuilder menu = (MenuBuilder) drawerMenu();
        // Selected directly rather than through drawer(), whose settle() would wait out the held
        // request until the timeout.
        menu.performItemAction(menu.getItem(0), 0);
        // The overlay must show while the request is blocked, and settle() must hide it once the
        // request is served.
        until(() -> overlay.getVisibility() == View.VISIBLE);
        holder.close();
        settle();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
