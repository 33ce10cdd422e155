/*
 * Binds an array of ContentsItem to RecyclerView rows, each with a name, a quantity field, minus
 * and plus buttons, a delete button and a type spinner. Every edit runs on a background thread
 * that calls into MainActivity (changeQuantity, changeType, addToList). After a button action,
 * main.items is reloaded with getItems and a fresh RVAdapter is set on the same RecyclerView on
 * the UI thread, rather than this adapter being updated. sList switches rows to shopping-list
 * mode, where only the name and delete button are visible and delete goes through addToList for
 * listId. Rows read the bound dataset for display but main.items for button actions, both by
 * position, so the two are expected to hold the same items in the same order.
 */
package com.test.thedi.contents;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.ViewHolder> {

    /**
     * When true, rows show the shopping list: quantity controls and spinner are hidden and delete
     * removes the entry from listId.
     */
    public boolean sList = false;
    /**
     * While true, neither typed quantities nor spinner selections are sent to main.
     */
    public boolean adapterUpdate = false;
    private MainActivity main;
    /**
     * Public so a loader thread can assign fetched items after construction; getItemCount reads
     * its length, so it must be non-null when the view lays out.
     */
    public ContentsItem[] dataset;
    private RecyclerView recyclerView;
    /** The thread that sends the last quantity typed. */
    private Thread lastTyped;

    /**
     * Wraps the inflated row; its child views are looked up by id again on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout constraintLayout;
        /** The quantity watcher of the item the row shows now. */
        public TextWatcher quantityWatcher;
        public ViewHolder(ConstraintLayout v) {
            super(v);
            constraintLayout = v;
        }
    }

    /**
     * Keeps references only; the dataset array is used as passed, not copied.
     */
    public RVAdapter(MainActivity main, ContentsItem[] dataset, RecyclerView recyclerView) {
        this.main = main;
        this.dataset = dataset;
        this.recyclerView = recyclerView;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_row, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Null entries are skipped, so nothing in the row is rebound for them.
        if (dataset[position] != null) {
            TextView textView = (TextView) holder.constraintLayout.findViewById(R.id.textView);
            textView.setText(dataset[position].name);

            final EditText editText = (EditText) holder.constraintLayout.findViewById(R.id.editText);
            String number = String.valueOf(dataset[position].quantity);
            // Whole quantities drop the decimal part: 3.0 is shown as "3", while 2.5 stays "2.5".
            if (dataset[position].quantity == Math.floor(dataset[position].quantity)) {
                number = String.valueOf((int) Math.floor(dataset[position].quantity));
            }

            // a non-null tag keeps the text watcher from reacting to this programmatic change
            editText.setTag("no");
            editText.setText(number);
            editText.setTag(null);

            // Captured so every listener below acts on the position this row had when it was
            // bound.
            final int finalPosition = position;
            // A recycled row drops the watcher of the item it showed before.
            editText.removeTextChangedListener(holder.quantityWatcher);
            // A fresh watcher per bind captures this row's field and position, and is stored so
            // the next bind of the row can detach it.
            holder.quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This fires on every keystroke. Each non-empty, parsable text starts its own
                    // thread, which waits for the one before it, so the last text typed is sent
                    // last. It passes the typed number with the flag true, the same form delete
                    // uses with 0.
                    if (!adapterUpdate && editText.getTag() == null && !editText.getText().toString().equals("")) {
                        // Text that does not parse, such as "-" or "1.2.", throws and is ignored,
                        // so nothing is sent.
                        try {
                            final double quantity = Double.parseDouble(editText.getText().toString());

                            // The previous thread is read before lastTyped is replaced, forming a
                            // chain: typing 1 then 12 starts two threads, and the second waits for
                            // the first before sending 12.
                            final Thread previous = lastTyped;
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // An interrupt while waiting is swallowed and the send still
                                    // goes ahead.
                                    try {
                                        if (previous != null) {
                                            previous.join();
                                        }
                                    } catch (InterruptedException e) {
                                    }
                                    Log.i("ET", String.valueOf(finalPosition));
                                    Log.i("ET", String.valueOf(quantity));
                                    // The position captured at bind time picks which item in
                                    // main's list receives the typed quantity.
                                    main.changeQuantity(finalPosition, true, quantity);
                                }
                            });

                            lastTyped = t;
                            t.start();
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            // Attached only after the text above is set, so this watcher never sees the bind's own
            // setText.
            editText.addTextChangedListener(holder.quantityWatcher);

            Button minusButton = (Button) holder.constraintLayout.findViewById(R.id.minus_button);
            Button plusButton = (Button) holder.constraintLayout.findViewById(R.id.plus_button);
            ImageButton delButton = (ImageButton) holder.constraintLayout.findViewById(R.id.del_button);

            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double changeBy;
                    // Minus takes one away, or the whole remainder when less than one is left:
                    // quantity 0.4 gives changeBy -0.4, while 3 gives -1.
                    if (main.items[finalPosition].quantity < 1) {
                        changeBy = 0 - main.items[finalPosition].quantity;
                    } else {
                        changeBy = -1;
                    }

                    // Asks for confirmation when the step would bring the quantity to exactly
                    // zero, such as 1 with -1 or 0.4 with -0.4.
                    if (main.items[finalPosition].quantity == Math.abs(changeBy)) {
                        final double d = changeBy;
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The step is sent with the flag false, then the
                                                // container is reloaded and a new adapter replaces
                                                // this one on the UI thread.
                                                main.changeQuantity(finalPosition, false, d);
                                                main.getItems(main.objects[main.currObj].id, main.currObj == -1);
                                                // Built from the reloaded main.items instead of
                                                // refreshing this adapter, so its sList starts
                                                // false.
                                                final RVAdapter newAdapter = new RVAdapter(main, main.items, recyclerView);
                                                main.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        recyclerView.setAdapter(newAdapter);
                                                    }
                                                });
                                            }
                                        });
                                        t.start();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(main);
                        builder.setMessage("Are you sure you want to remove " + main.items[finalPosition].name + "?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    } else {
                        // Steps that do not reach zero, such as 3 down to 2, are sent at once
                        // without a dialog.
                        final double d = changeBy;
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                main.changeQuantity(finalPosition, false, d);
                                main.getItems(main.objects[main.currObj].id, main.currObj == -1);
                                final RVAdapter newAdapter = new RVAdapter(main, main.items, recyclerView);
                                main.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.setAdapter(newAdapter);
                                    }
                                });
                            }
                        });
                        t.start();
                    }
                }
            });

            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Plus sends a step of 1 with the flag false and no confirmation, then
                            // reloads the same way minus does.
                            main.changeQuantity(finalPosition, false, 1);
                            main.getItems(main.objects[main.currObj].id, main.currObj == -1);
                            final RVAdapter newAdapter = new RVAdapter(main, main.items, recyclerView);
                            main.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.setAdapter(newAdapter);
                                }
                            });
                        }
                    });
                    t.start();
                }
            });

            // Delete depends on the mode: on the shopping list it removes by name through
            // addToList on listId; in a container it sends changeQuantity with true and 0.
            if (sList) {
                delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Goes by the item's name rather than its position,
                                                // then reloads the shopping list with
                                                // getItems(listId, true).
                                                main.addToList(main.listId, main.items[finalPosition].name, true);
                                                main.getItems(main.listId, true);
                                                final RVAdapter newAdapter = new RVAdapter(main, main.items, recyclerView);
                                                // Set again because a new RVAdapter starts with
                                                // sList false, which would bring back the quantity
                                                // controls on the shopping list.
                                                newAdapter.sList = true;
                                                main.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        recyclerView.setAdapter(newAdapter);
                                                    }
                                                });
                                            }
                                        });
                                        t.start();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(main);
                        builder.setMessage("Are you sure you want to remove " + main.items[finalPosition].name + "?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                });
            } else {
                delButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Thread t = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After the item is removed, the current container
                                                // is reloaded and the rows rebuilt from main.items.
                                                main.changeQuantity(finalPosition, true, 0);
                                                main.getItems(main.objects[main.currObj].id, main.currObj == -1);
                                                final RVAdapter newAdapter = new RVAdapter(main, main.items, recyclerView);
                                                main.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        recyclerView.setAdapter(newAdapter);
                                                    }
                                                });
                                            }
                                        });
                                        t.start();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(main);
                        builder.setMessage("Are you sure you want to remove " + main.items[finalPosition].name + "?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                });
            }

            Spinner spinner = (Spinner) holder.constraintLayout.findViewById(R.id.spinner);
            // itemtype is used directly as the spinner position, so it has to fall within the
            // spinner's entries.
            spinner.setSelection(dataset[position].itemtype);
            // Each selection starts a thread that calls changeType with the bound position and the
            // chosen entry index.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int type, long id) {
                    if (!adapterUpdate) {
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                main.changeType(finalPosition, type);
                            }
                        });
                        t.start();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Both branches set visibility, so a row shows the current mode's controls whatever a
            // previous bind left.
            if (sList) {
                spinner.setVisibility(View.INVISIBLE);
                minusButton.setVisibility(View.INVISIBLE);
                plusButton.setVisibility(View.INVISIBLE);
                editText.setVisibility(View.INVISIBLE);
            } else {
                spinner.setVisibility(View.VISIBLE);
                minusButton.setVisibility(View.VISIBLE);
                plusButton.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty array gives zero rows, as with the placeholder adapter set while items load.
        return dataset.length;
    }

    /**
     * No range check; an index outside the dataset throws ArrayIndexOutOfBoundsException.
     */
    public ContentsItem getItem(int i) {
        return dataset[i];
    }
}
