/*
 * Builds and shows a bottom menu dialog whose rows come either from a caller's adapter or from a
 * string array, and reports a tapped row, with its position, to a DialogInterface.OnClickListener.
 * Instances are made only through Builder.create. It inflates dialog_my_bottom_menu, stores it as
 * the view to animate, and wires the list, the cancel button and taps on the layout. Showing plays
 * push_bottom_in. Dismissing plays pull_bottom_out first and closes the window only when that
 * animation ends.
 */
package com.tortalor.ebssign.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortalor.ebssign.R;

/**
 * 自定义底部弹出Menu
 */
public class MyListViewDialog extends Dialog {
    private Context context;
    /**
     * This dialog's own layout, set by create(); dismiss animates it.
     */
    private View animView;

    private MyListViewDialog(Context context) {
        super(context);
        this.context = context;
    }

    private MyListViewDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Every close path, including the cancel button, a tap on the layout and a touch outside, runs
     * this exit animation on animView first. The real close happens in myDismiss once
     * onAnimationEnd fires. animView is set only by create, so the dialog must come from the
     * Builder.
     */
    @Override
    public void dismiss() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.pull_bottom_out);
        animView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                myDismiss();
            }
        });
    }

    /**
     * Lets the animation listener reach Dialog.dismiss directly, bypassing the animated override
     * so closing does not start the animation again.
     */
    private void myDismiss() {
        super.dismiss();
    }

    public static class Builder {
        private Context context;
        private String[] strings;
        private BaseAdapter listViewAdapter;
        private DialogInterface.OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Supplies the rows for the default MenuAdapter and the item listener. setOnClickListener
         * writes the same field, so whichever of the two is called last decides the listener.
         */
        public Builder setItems(String[] strings, DialogInterface.OnClickListener clickListener) {
            this.strings = strings;
            this.clickListener = clickListener;
            return this;
        }

        /**
         * When this is set, the given adapter replaces MenuAdapter and the strings from setItems
         * are not shown.
         */
        public Builder setListViewAdapter(BaseAdapter adapter) {
            this.listViewAdapter = adapter;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public MyListViewDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyListViewDialog dialog = new MyListViewDialog(context, R.style.Dialog_matchscreen);
            final View layout = inflater.inflate(R.layout.dialog_my_bottom_menu, null);
            dialog.animView = layout;
            // Added at full width with wrapped height. The Dialog_matchscreen theme comes in
            // through the constructor.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ListView listView = (ListView) layout.findViewById(R.id.menuListView);
            // A tap on the layout itself, outside the list rows and the button, closes the menu.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            if (listViewAdapter != null) {
                listView.setAdapter(listViewAdapter);
            } else {
                listView.setAdapter(new MenuAdapter());
            }
            // Item taps only report the position. The dialog stays open unless the listener
            // dismisses it.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickListener.onClick(dialog, position);
                }
            });
            Button button = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The enter animation runs on every show, so a dialog that is shown again
                    // slides in again.
                    Animation anim = AnimationUtils.loadAnimation(Builder.this.context, R.anim.push_bottom_in);
                    layout.startAnimation(anim);
                }
            });
            return dialog;
        }

        class MenuAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return strings.length;
            }

            @Override
            public Object getItem(int position) {
                return strings[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused; each call inflates a fresh my_menu_item row.
                convertView = LayoutInflater.from(context).inflate(R.layout.my_menu_item, null);
                TextView tv = (TextView) convertView.findViewById(R.id.menuItemContent);
                tv.setText(strings[position]);
                return convertView;
            }
        }
    }
}
