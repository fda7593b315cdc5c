/*
 * Shows a list of strings in a dialog pinned to the bottom of the screen and stretched to the
 * screen width, and reports which row was tapped. The items are kept from the constructor and only
 * bound to the list in onCreate, after the window and list view are set up. A tap goes to the
 * ItemSelectListener when one is set, and in that case the dialog stays open until the listener
 * dismisses it; with no listener a tap just closes the dialog.
 */
package com.pridevio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.util.List;

public class BottomSelectDialog extends Dialog implements AdapterView.OnItemClickListener {

    private Context context;

    private List<String> items;

    private ListView listView;

    public ItemSelectListener getListener() {
        return listener;
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    private ItemSelectListener listener;

    public BottomSelectDialog(Context context, List<String> items) {
        this(context, R.style.bottom_selcect_dialog_theme, items);
    }

    public BottomSelectDialog(Context context, int theme, List<String> items) {
        super(context, theme);
        this.context = context;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWindow has to run first: it inflates the layout and assigns listView, which
        // initAdapter then uses.
        initWindow();
        initAdapter(items);
    }

    private void initWindow() {
        setContentView(R.layout.dialog_bottom_select_dialog);
        listView = (ListView) findViewById(R.id.bottom_select_dialog_listview);
        listView.setOnItemClickListener(this);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = CommonUtils.getScreenWidth(context);
        getWindow().setAttributes(lp);
    }

    private void initAdapter(List<String> items) {
        // ArrayAdapter given only a layout id needs that layout's root to be a TextView; each
        // string is set as its text.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_bottom_select, items);
        listView.setAdapter(adapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onItemSelected(view, position);
        } else {
            dismiss();
        }
    }

    public interface ItemSelectListener {
        public void onItemSelected(View v, int position);
    }
}
