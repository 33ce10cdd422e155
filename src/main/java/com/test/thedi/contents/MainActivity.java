/*
 * Shows the items of either a chosen container or a shared shopping list, and keeps the list in
 * step with a server through hand-built HTTP GET requests over plain sockets. Container names and
 * ids, plus the shopping list id, are kept in a private file that getObjects reads and
 * writeObjectsToFile writes in the same line format. currObj picks what is shown: -1 means the
 * shopping list, and any other value is an index into objects. The network methods block, so
 * callers run them on worker threads; they show a loading overlay through runOnUiThread and share
 * one failure counter that limits retries. getItems stores its result in the items field, which
 * updRecycler, the add dialog and the startup thread then hand to a fresh RVAdapter.
 */
package com.test.thedi.contents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends AppCompatActivity {
    private ActionBarDrawerToggle drawerToggle;
    public String listId;

    /**
     * Builds each character from a float in [0,1): in upper-case mode it is scaled to 0..25 and
     * offset to 'A'..'Z' (0.5 gives 13 + 65 = 78, 'N'); otherwise it is scaled to 0..93 and offset
     * to the printable ASCII range '!'..'~'. The initial capacity of 16 is only a starting size,
     * so longer lengths still work.
     */
    public String generateRandomString(boolean upperCaseOnly, int length) {
        Random random = new SecureRandom();

        StringBuilder buffer = new StringBuilder(16);
        for (int i = 0; i < length; i++) {
            int randInt;
            if (upperCaseOnly) {
                randInt = ((int) (random.nextFloat() * 26) + 65);
            } else {
                randInt = ((int) (random.nextFloat() * 94) + 33);
            }
            buffer.append((char) randInt);
        }
        return buffer.toString();
    }
    /**
     * Items currently shown, sorted by name; getItems replaces the whole array, and changeType and
     * changeQuantity index into it with the row position.
     */
    public ContentsItem[] items = new ContentsItem[]{};
    /**
     * Known containers in file order; the array grows by one copy per entry read.
     */
    public ContentsObject[] objects = new ContentsObject[] {};
    /**
     * Index into objects for the shown container, or -1 for the shopping list; it starts at the
     * first container.
     */
    public int currObj = 0;
    /**
     * Reads objects.txt as alternating name and id lines; a line left without a partner at the end
     * is the shopping list id, since writeObjectsToFile writes it last. Lines "A", "a1", "B",
     * "b1", "L" give containers A/a1 and B/b1 and listId "L". If the file cannot be opened, the
     * exception is printed and objects keeps its previous value, which is empty at startup.
     */
    private void getObjects() {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput("objects.txt")))) {
            String l;
            String data = "";
            String objName = "";
            int lineN = 0;
            // Reset here so that a repeated load does not append duplicates to the containers
            // already held.
            objects = new ContentsObject[]{};
            while ((l = br.readLine()) != null) {
                data += l + "\n";
                if (lineN % 2 == 0) {
                    objName = l;
                } else {
                    objects = Arrays.copyOf(objects, objects.length + 1);
                    objects[objects.length - 1] = new ContentsObject(objName, l);
                }
                lineN++;
            }
            // An odd line count means the last line was read into objName without a matching id
            // line.
            if (lineN % 2 == 1) {
                listId = objName;
            }
            System.out.println(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts with CRLF to end the request line that precedes it, and ends with an empty line that
     * ends the header block; HTTP/1.1 requires the Host header.
     */
    public String extraHeaders = "\r\nHost: contents-server.example\r\nUser-Agent: Contents App/1.0 Android\r\n\r\n";
    public String serverHost = "contents-server.example";
    public int serverPort = 80;
    /** Requests that failed in a row. */
    private final AtomicInteger failures = new AtomicInteger();

    /** Counts a failed request; it is tried again a second later while fewer than five failed in a row. */
    private boolean retryAfterFailure() {
        // The counter is shared by every request and is reset to zero after any success, so the
        // first four failures in a row are retried and the fifth stops. SystemClock.sleep blocks
        // the calling thread, so this must not run on the UI thread.
        if (failures.incrementAndGet() >= 5) {
            return false;
        }
        SystemClock.sleep(1000);
        return true;
    }

    /**
     * Sends /add with the shopping list id and a remove flag, waits for the first byte of the
     * reply, and then closes. The item is URL-encoded, and "+" is then swapped for "%20" because
     * URLEncoder encodes spaces in form style: "milk and eggs" becomes "milk%20and%20eggs". On
     * failure the method calls itself again, bounded by retryAfterFailure.
     */
    public void addToList(String tableId, String item, boolean remove) {
        final ConstraintLayout loadContainer = (ConstraintLayout) findViewById(R.id.load_container);
        // Views may only be changed on the UI thread, while this method runs on a worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadContainer.setVisibility(View.VISIBLE);
            }
        });
        try (Socket socket = new Socket(serverHost, serverPort)) {
            BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream());
            InputStream is = socket.getInputStream();

            String request = "GET /add?listId=" + tableId + "&item=" + URLEncoder.encode(item, "UTF-8").replace("+", "%20") + "&remove=" + String.valueOf(remove) + " HTTP/1.1" + extraHeaders;

            os.write(request.getBytes());
            os.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            // Blocks until the server starts its reply; the reply content is not used.
            br.read();
            socket.close();
            failures.set(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadContainer.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (retryAfterFailure()) {
                addToList(tableId, item, remove);
            }
        }
    }
    /**
     * Resends the item's current name and quantity with the new type through addItem, then updates
     * the local copy. The shopping list is skipped because its entries have no type.
     */
    public void changeType(int i, int type) {
        if (currObj == -1) {
            return;
        }
        Log.i("INFO", "changeType: " + type);
        addItem(objects[currObj].id, items[i].name, String.valueOf(items[i].quantity), String.valueOf(type));
        items[i].itemtype = type;
    }
    /**
     * A relative call adds the change to the stored quantity, while an absolute call replaces it:
     * quantity 2 with -1 gives 1, and absolute 5 gives 5. The new value is sent with addItem and
     * only then stored locally.
     */
    public void changeQuantity(int i, boolean absolute, double quantity) {
        try {
            double v = items[i].quantity + quantity;
            if (absolute) {
                v = quantity;
            }
            // Exact double comparison: once an item runs out (1 + -1 = 0), its name is added to
            // the shopping list (remove=false) before the container is updated.
            if (v == 0D) {
                addToList(listId, items[i].name, false);
            }

            Log.i("CQ", String.valueOf(i));
            Log.i("CQ", String.valueOf(items[i].name));
            Log.i("CQ", String.valueOf(absolute));
            Log.i("CQ", String.valueOf(quantity));
            Log.i("CQ", String.valueOf(v));
            addItem(objects[currObj].id, items[i].name, String.valueOf(v), String.valueOf(items[i].itemtype));
            items[i].quantity = v;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an index out of range, repeats the same call with the same
            // arguments.
            changeQuantity(i, absolute, quantity);
        }
    }
    /**
     * Sends /add with the container id, name, quantity and type. Only the name is URL-encoded;
     * quantity and type go in as given, and the reply is awaited only up to its first byte.
     */
    private void addItem(String tableId, String name, String quantity, String itemtype) {
        final ConstraintLayout loadContainer = (ConstraintLayout) findViewById(R.id.load_container);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadContainer.setVisibility(View.VISIBLE);
            }
        });
        try (Socket socket = new Socket(serverHost, serverPort)) {
            Log.i("REQUEST", "tableId=" + tableId + "&item=" + name.replace(" ", "%20") + "&quantity=" + quantity + "&itemtype=" + itemtype);
            BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream());
            InputStream is = socket.getInputStream();

            String request = "GET /add?tableId=" + tableId + "&item=" + URLEncoder.encode(name, "UTF-8").replace("+", "%20") + "&quantity=" + quantity + "&itemtype=" + itemtype + " HTTP/1.1" + extraHeaders;

            os.write(request.getBytes());
            os.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            br.read();
            socket.close();
            failures.set(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadContainer.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (retryAfterFailure()) {
                addItem(tableId, name, quantity, itemtype);
            }
        }
    }
    /**
     * Sends /get with listId= or tableId=, reads the header lines until the blank line, then
     * parses the body. The result is sorted by name and stored in this.items. On a wrong content
     * type, parse error or I/O failure, the catch block clears the items and retries while
     * retryAfterFailure allows.
     */
    public void getItems(String tableId, boolean isList) {
        final ConstraintLayout loadContainer = (ConstraintLayout) findViewById(R.id.load_container);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadContainer.setVisibility(View.VISIBLE);
            }
        });
        try (Socket socket = new Socket(serverHost, serverPort)) {
            String listString = "tableId=";
            if (isList) {
                listString = "listId=";
            }
            BufferedOutputStream os = new BufferedOutputStream(socket.getOutputStream());
            InputStream is = socket.getInputStream();

            String request = "GET /get?" + listString + tableId + " HTTP/1.1" + extraHeaders;

            os.write(request.getBytes());
            os.flush();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String l;
            int lineN = 0;
            String name = "";
            String quantity = "";
            // Built apart and set whole once sorted, so that no reader sees a list half read
            ContentsItem[] items = new ContentsItem[]{};
            boolean inBody = false;
            String contentType = "";
            int contentLength = -1;
            int bodyRead = 0;

            while ((l = br.readLine()) != null) {
                Log.i("RESPONSE", l);
                if (inBody) {
                    // A shopping list has one item per line; a container uses name, quantity and type lines
                    if (isList) {
                        items = Arrays.copyOf(items, items.length + 1);
                        items[items.length - 1] = new ContentsItem(l, 1D, 0);
                    } else {
                        // lineN counts body lines only, because it is incremented only in the
                        // body: a body "Milk", "2.0", "1" gives the item Milk with quantity 2.0
                        // and type 1.
                        if (lineN % 3 == 0) {
                            name = l;
                        } else if (lineN % 3 == 1) {
                            quantity = l;
                        } else {
                            // A triple that fails to parse is dropped, but lineN keeps counting,
                            // so the triples after it stay aligned.
                            try {
                                items = Arrays.copyOf(items, items.length + 1);
                                items[items.length - 1] = new ContentsItem(name, Double.parseDouble(quantity), Integer.parseInt(l));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Adds one for the newline that readLine strips, which assumes "\n" endings
                    // and one byte per character. This lets the loop stop at Content-Length
                    // without waiting for the server to close: "Milk"(5) + "2.0"(4) + "1"(2) = 11
                    // reaches a length of 11 and breaks.
                    bodyRead += l.length() + 1;
                    if (bodyRead >= contentLength && contentLength != -1) {
                        break;
                    }
                    lineN++;
                } else if (l.contains("Content-Type")) {
                    // Takes the text after the first colon, so "Content-Type: text/plain;
                    // charset=utf-8" yields "text/plain; charset=utf-8"; the check below compares
                    // it exactly and is case-sensitive.
                    contentType = l.split(":")[1].trim();
                } else if (l.contains("Content-Length")) {
                    contentLength = Integer.parseInt(l.split(":")[1].trim());
                }
                // The empty line marks the end of the headers. Without Content-Length the value
                // stays -1, and the body is read until the server closes the stream.
                if (l.equals("")) {
                    if (!contentType.equals("text/plain; charset=utf-8")) {
                        // Throws so the request is retried
                        int ii = 1 / 0;
                    } else {
                        // A zero-length body ends at once with an empty list.
                        if (contentLength == 0) {
                            break;
                        }
                    }
                    inBody = true;
                }
            }
            // String.compareTo orders by UTF-16 code values, so upper-case names sort before
            // lower-case ones ("Zucchini" before "apple").
            Arrays.sort(items, new Comparator<ContentsItem>() {
                @Override
                public int compare(ContentsItem o1, ContentsItem o2) {
                    return (o1.name.compareTo(o2.name));
                }
            });
            this.items = items;
            br.close();
            failures.set(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadContainer.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The local array was declared inside the try block, so this clears the field, and a
            // failed fetch leaves no stale items.
            items = new ContentsItem[]{};
            if (retryAfterFailure()) {
                getItems(tableId, isList);
            }
        }
    }

    /**
     * Writes the format getObjects reads: name and id lines for each container, then the shopping
     * list id on its own line. MODE_PRIVATE replaces the previous file contents.
     */
    public void writeObjectsToFile() {
        try {
            OutputStreamWriter osw = new OutputStreamWriter(openFileOutput("objects.txt", MODE_PRIVATE));
            for (ContentsObject obj : objects) {
                osw.write(obj.name + "\n" + obj.id + "\n");
            }
            // Without a list id the file has an even number of lines, so getObjects leaves listId
            // null.
            if (listId != null) {
                osw.write(listId + "\n");
            }
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches on a new thread because getItems blocks on the network, then attaches a fresh
     * adapter on the UI thread. With recreate, an empty adapter is attached at once, so the old
     * rows disappear while loading.
     */
    public void updRecycler(boolean recreate) {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_recycler);

        final RVAdapter rvAdapter = new RVAdapter(this, new ContentsItem[]{}, recyclerView);
        if (recreate) {
            RVAdapter rvAdapter2 = new RVAdapter(this, new ContentsItem[]{}, recyclerView);
            recyclerView.setAdapter(rvAdapter2);
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                rvAdapter.sList = false;
                // -1 loads the shopping list by listId; an index past the end, for example after
                // the last container was removed, shows an empty list.
                if (currObj == -1) {
                    getItems(listId, true);
                    rvAdapter.sList = true;
                } else if (objects.length > currObj) {
                    getItems(objects[currObj].id, false);
                } else {
                    items = new ContentsItem[] {};
                }
                // Reads the field that getItems has just replaced, which is empty after a failed
                // fetch.
                rvAdapter.dataset = items;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(rvAdapter);
                    }
                });
            }
        });
        t.start();
    }
    /**
     * Only adds entries, so callers clear the menu first. A single blank entry stands in when
     * there are no containers. The listener receives both submenus so it can map a tapped entry
     * back to a container or an action.
     */
    public void updMenu(Menu containers, Menu actions) {
        NavigationView nv = (NavigationView)findViewById(R.id.nav);
        if (objects.length == 0) {
            containers.add("");
        }
        for(ContentsObject obj : objects) {
            containers.add(obj.name);
        }
        actions.add("Create new container");
        actions.add("Add existing container");
        actions.add("Change shopping list ID");
        nv.invalidate();
        final DrawerLayout dl = (DrawerLayout) findViewById(R.id.activity_main);
        nv.setNavigationItemSelectedListener(new MenuSelListener(this, actions, dl, containers, nv));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Containers must be loaded before updMenu so that the drawer lists them.
        getObjects();

        final DrawerLayout dl = (DrawerLayout) findViewById(R.id.activity_main);
        NavigationView nv = (NavigationView)findViewById(R.id.nav);
        Menu menu = nv.getMenu();
        menu.clear();
        menu.add("View shopping list");
        Menu containers = menu.addSubMenu("Available containers:");
        Menu actions = menu.addSubMenu("Actions");
        updMenu(containers, actions);
        drawerToggle = new ActionBarDrawerToggle(this, dl, R.string.Open, R.string.Close);

        dl.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nv.setNavigationItemSelectedListener(new MenuSelListener(this, actions, dl, containers, nv));

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_recycler);

        // An empty adapter is attached so the list exists before any data arrives; rvAdapter2
        // below receives the fetched items later.
        RVAdapter rvAdapter = new RVAdapter(this, new ContentsItem[]{}, recyclerView);
        recyclerView.setAdapter(rvAdapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        final RVAdapter rvAdapter2 = new RVAdapter(this, new ContentsItem[]{}, recyclerView);

        final AppCompatActivity activity = this;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also true for the shopping list, since any length exceeds -1; it is false only
                // when currObj points past the last container, as with no containers and currObj
                // 0.
                if (objects.length > currObj) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.add_dialog);
                    final EditText nameET = (EditText) dialog.findViewById(R.id.editText2);
                    final EditText quantityET = (EditText) dialog.findViewById(R.id.editText3);
                    final Button dialogButton = (Button) dialog.findViewById(R.id.button);
                    final Spinner spinner = (Spinner) dialog.findViewById(R.id.add_spinner);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final String name = nameET.getText().toString().trim();
                            String quantityString = quantityET.getText().toString().trim();
                            // A blank quantity defaults to one.
                            if (quantityString.equals("")) {
                                quantityString = "1";
                            }
                            final String finalQS = quantityString;
                            final String itemtype = String.valueOf(spinner.getSelectedItemPosition());
                            try {
                                // Parsed only to validate the input. A NumberFormatException shows
                                // the error and returns before dismiss, so the dialog stays open
                                // for correction.
                                Double.parseDouble(quantityString);

                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On the shopping list the entry goes to /add by listId
                                        // with remove=false, and the quantity and type are not
                                        // sent.
                                        String tableId = listId;
                                        if (currObj != -1) {
                                            tableId = objects[currObj].id;
                                            addItem(objects[currObj].id, name, finalQS, itemtype);
                                            rvAdapter2.sList = false;
                                        } else {
                                            addToList(listId, name, false);
                                            rvAdapter2.sList = true;
                                        }
                                        // Re-fetches after adding, so the list shows what the
                                        // server now holds.
                                        getItems(tableId, currObj == -1);
                                        rvAdapter2.dataset = items;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                recyclerView.setAdapter(rvAdapter2);
                                            }
                                        });
                                    }
                                });
                                t.start();
                            } catch (Exception e) {
                                quantityET.setError("Not a number");
                                return;
                            }
                            dialog.dismiss();
                        }
                    });
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                } else {
                    new AlertDialog.Builder(activity).setMessage("You must select a container before you can add an item. Open the menu by clicking on the icon in the top-left corner.").setPositiveButton("OK", null).show();
                }
            }
        });

        // Startup load: currObj is still 0 here, so this shows the first container when one exists
        // and does nothing otherwise.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (objects.length > currObj) {
                    final String title = objects[currObj].name;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The action bar title may only be set on the UI thread.
                            getSupportActionBar().setTitle(title);
                        }
                    });
                    getItems(objects[currObj].id, currObj == -1);
                    rvAdapter2.dataset = items;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setAdapter(rvAdapter2);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled first, so that the home icon opens the drawer instead of falling through to the
        // item checks.
        if(drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Removal applies only to a real container in range, never to the shopping list.
        if(item.getItemId() == R.id.delete_item && objects.length > currObj && currObj != -1) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // Shifts the later entries down one place, then drops the last slot:
                            // removing index 1 from [A, B, C] gives [A, C, C] and then [A, C].
                            for (int j = currObj; j < objects.length - 1; j++) {
                                objects[j] = objects[j + 1];
                            }
                            objects = Arrays.copyOf(objects, objects.length - 1);
                            // Goes back to the first container; with none left the title reverts
                            // and updRecycler shows an empty list.
                            currObj = 0;
                            if (objects.length > currObj) {
                                getSupportActionBar().setTitle(objects[currObj].name);
                            } else {
                                getSupportActionBar().setTitle("Contents");
                            }
                            updRecycler(false);
                            // Only the local file is rewritten; no request is sent to the server.
                            writeObjectsToFile();
                            NavigationView nv = (NavigationView)findViewById(R.id.nav);

                            Menu menu = nv.getMenu();
                            // Rebuilt from scratch because updMenu only adds entries.
                            menu.clear();
                            menu.add("View shopping list");
                            Menu containers = menu.addSubMenu("Available containers:");
                            Menu actions = menu.addSubMenu("Actions");
                            updMenu(containers, actions);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to remove this container? The container will not be deleted, but it will be removed from your device.").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
        } else if(item.getItemId() == R.id.id_item && objects.length > currObj) {
            final Dialog idDialog = new Dialog(this);
            idDialog.setContentView(R.layout.id_dialog);
            final TextView textView = (TextView) idDialog.findViewById(R.id.id_textview);
            if (currObj == -1) {
                textView.setText(listId);
                TextView title = (TextView) idDialog.findViewById(R.id.title_textview);
                TextView id = (TextView) idDialog.findViewById(R.id.container_id_textview);
                TextView slong = (TextView) idDialog.findViewById(R.id.share_long_text);
                title.setText("Share shopping list");
                id.setText("Shopping list ID");
                slong.setText(R.string.slist_long_text);
            } else {
                textView.setText(objects[currObj].id);
            }
            if (!isFinishing()) {
                idDialog.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
