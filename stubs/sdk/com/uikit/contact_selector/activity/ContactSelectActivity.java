/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact_selector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.item.ContactItem;
import com.uikit.contact.core.provider.ContactDataProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a contact: one of the kit's contacts (the friends), or an account typed in. Takes an Option as extra "EXTRA_DATA"; returns RESULT_OK with the
 * chosen accounts (an ArrayList of String) as extra "RESULT_DATA". One account is chosen at a time.
 */
public class ContactSelectActivity extends Activity {

    private static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String RESULT_DATA = "RESULT_DATA";

    /** How the picker behaves. With isShowDialog a choice is confirmed with dialogContent first. */
    public static class Option implements Serializable {
        /**
         * This stub never reads multi or maxSelectNum and always returns a single account, whereas
         * in the NIM UI kit, multi lets several contacts be checked, up to maxSelectNum, before
         * the choice is confirmed.
         */
        public boolean multi;
        public String title;
        public int maxSelectNum;
        /**
         * This stub never reads this field either; in the kit it shows, along the bottom of the
         * picker, the contacts chosen so far.
         */
        public boolean showContactSelectArea;
        public boolean isShowDialog;
        public String dialogContent;
    }

    private Option option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        if (option == null) {
            option = new Option();
        }
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(option.title) ? "选择联系人" : option.title);
        title.setTextSize(18);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title);

        LinearLayout inputBar = new LinearLayout(this);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setPadding(padding, 0, padding, 0);
        final EditText accountInput = new EditText(this);
        accountInput.setHint("帐号");
        accountInput.setSingleLine(true);
        inputBar.addView(accountInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(accountInput.getText().toString().trim());
            }
        });
        inputBar.addView(confirm);
        root.addView(inputBar);

        final List<String> accounts = new ArrayList<String>();
        final ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ContactDataProvider.reload(new Runnable() {
            @Override
            public void run() {
                for (AbsContactItem item : new ContactDataProvider().provide(null)) {
                    accounts.add(((ContactItem) item).getContact().getContactId());
                    names.add(((ContactItem) item).getContact().getDisplayName());
                }
            }
        });
        ListView accountList = new ListView(this);
        accountList.setAdapter(names);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(accounts.get(position));
            }
        });
        root.addView(accountList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void choose(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        final ArrayList<String> selected = new ArrayList<String>();
        selected.add(account);
        if (!option.isShowDialog) {
            finishWith(selected);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(option.dialogContent)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWith(selected);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void finishWith(ArrayList<String> selected) {
        Intent data = new Intent();
        data.putExtra(RESULT_DATA, selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
