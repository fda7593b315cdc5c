/*
 * Provides an alert-style dialog whose content is laid out by a DialogController, plus an
 * AlertBuilder that collects the content before the dialog exists. Each builder setter writes into
 * one DialogController.DialogParams and returns the builder for chaining; build creates the
 * dialog, passes the params to its controller through apply, and sets cancel behaviour on the
 * dialog itself. The controller is created in every constructor, after the superclass has created
 * the window it is handed, and onCreate calls its install, so that step happens only when the
 * dialog is being created.
 */
package com.pridevio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pridevio.cuotiben.R;

public class CustomAlertDialog extends Dialog implements DialogInterface {

    private static final int DEFAULT_THEME = R.style.themeDialogTheme;

    private DialogController controller;

    /**
     * The constructors are protected, so outside subclasses and this package the dialog is
     * obtained through AlertBuilder.
     */
    protected CustomAlertDialog(Context context) {
        this(context, DEFAULT_THEME);
    }

    protected CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.controller = new DialogController(context, this, getWindow());
    }

    public DialogController getController() {
        return controller;
    }

    /**
     * Uses the same theme as DEFAULT_THEME; cancelable and cancelListener are set on the dialog
     * directly, not through the params.
     */
    protected CustomAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.themeDialogTheme);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.controller = new DialogController(context, this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // install runs here rather than in a constructor, so it acts on the dialog only once the
        // platform's onCreate has run.
        controller.install();
    }


    public static class AlertBuilder {
        private final DialogController.DialogParams params;

        public AlertBuilder(Context context) {
            params = new DialogController.DialogParams(context);
        }

        /**
         * Setters that take a resource id resolve the text at once through the params' context,
         * using getText so styling in the resource is kept; the CharSequence overloads store the
         * value as given.
         */
        public AlertBuilder setTitle(int titleID) {
            this.params.title = this.params.context.getText(titleID);
            return this;
        }

        public AlertBuilder setTitle(CharSequence title) {
            this.params.title = title;
            return this;
        }

        public AlertBuilder setMessage(int messageID) {
            this.params.message = this.params.context.getText(messageID);
            return this;
        }

        public AlertBuilder setMessage(CharSequence message) {
            this.params.message = message;
            return this;
        }

        public AlertBuilder setIconId(int resId) {
            this.params.iconId = resId;
            return this;
        }

        public AlertBuilder setIcon(Drawable icon) {
            this.params.icon = icon;
            return this;
        }

        public AlertBuilder setFreeTitle(boolean freeTitle) {
            this.params.freeTitle = freeTitle;
            return this;
        }

        public AlertBuilder setFreeMessage(boolean freeMessage) {
            this.params.freeMessage = freeMessage;
            return this;
        }

        /**
         * Each button setter stores text and listener together; calling one again replaces both,
         * and a null listener is stored as null.
         */
        public AlertBuilder setPositiveButton(int textID, OnClickListener listener) {
            this.params.positiveButtonText = this.params.context.getText(textID);
            this.params.positiveButtonListener = listener;
            return this;
        }

        public AlertBuilder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.params.positiveButtonText = text;
            this.params.positiveButtonListener = listener;
            return this;
        }

        public AlertBuilder setFreeButton(boolean freeButton) {
            this.params.freeButton = freeButton;
            return this;
        }

        public AlertBuilder setNegativeButton(int textID, OnClickListener listener) {
            this.params.negativeButtonText = this.params.context.getText(textID);
            this.params.negativeButtonListener = listener;
            return this;
        }

        public AlertBuilder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.params.negativeButtonText = text;
            this.params.negativeButtonListener = listener;
            return this;
        }

        public AlertBuilder setNeutralButton(int textId, OnClickListener listener) {
            this.params.neutralButtonText = this.params.context.getText(textId);
            this.params.neutralButtonListener = listener;
            return this;
        }

        public AlertBuilder setNeutralButton(CharSequence text, OnClickListener listener) {
            this.params.neutralButtonText = text;
            this.params.neutralButtonListener = listener;
            return this;
        }

        public AlertBuilder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public AlertBuilder setOnCancelListener(OnCancelListener onCancelListener) {
            this.params.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * All setItems, setAdapter and single-choice setters write the same onClickListener slot,
         * while the multi-choice ones use onCheckboxClickListener; a later call replaces the
         * listener of an earlier one.
         */
        public AlertBuilder setItems(int itemsId, OnClickListener listener) {
            this.params.items = this.params.context.getResources().getTextArray(itemsId);
            this.params.onClickListener = listener;
            return this;
        }

        public AlertBuilder setItems(CharSequence[] items, OnClickListener listener) {
            this.params.items = items;
            this.params.onClickListener = listener;
            return this;
        }

        public AlertBuilder setItems(CharSequence[] items, Drawable[] itemsIcon, OnClickListener listener) {
            this.params.items = items;
            this.params.itemIcons = itemsIcon;
            this.params.onClickListener = listener;
            return this;
        }

        /**
         * This overload stores id arrays in iconIds and itemIds and leaves params.items untouched,
         * so items from an earlier setItems stay in the params.
         */
        public AlertBuilder setItems(int[] iconsId, int[] itemsId, OnClickListener listener) {
            this.params.iconIds = iconsId;
            this.params.itemIds = itemsId;

            this.params.onClickListener = listener;
            return this;
        }

        public AlertBuilder setAdapter(ListAdapter adapter, OnClickListener listener) {
            this.params.adapter = adapter;
            this.params.onClickListener = listener;
            return this;
        }

        /**
         * checkedItems is stored as the array passed in, and this setter sets only isMultiChoice.
         */
        public AlertBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
            this.params.items = this.params.context.getResources().getTextArray(itemsId);
            this.params.onCheckboxClickListener = listener;
            this.params.checkedItems = checkedItems;
            this.params.isMultiChoice = true;
            return this;
        }

        public AlertBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
            this.params.items = items;
            this.params.onCheckboxClickListener = listener;
            this.params.checkedItems = checkedItems;
            this.params.isMultiChoice = true;
            return this;
        }

        /**
         * checkedItem is stored as given, without a range check against items.
         */
        public AlertBuilder setSingleChoiceItems(int itemsId, int checkedItems, OnClickListener listener) {
            this.params.items = this.params.context.getResources().getTextArray(itemsId);
            this.params.onClickListener = listener;
            this.params.checkedItem = checkedItems;
            this.params.isSingleChoice = true;
            return this;
        }

        public AlertBuilder setSingleChoiceItems(CharSequence[] items, int checkItem, OnClickListener listener) {
            this.params.items = items;
            this.params.onClickListener = listener;
            this.params.checkedItem = checkItem;
            this.params.isSingleChoice = true;
            return this;

        }

        public AlertBuilder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            this.params.onItemSelectedListener = listener;
            return this;
        }

        public AlertBuilder setView(View view) {
            this.params.view = view;
            return this;
        }


        /**
         * Each call creates a new dialog from the same params, so one builder can build several
         * dialogs that share listeners and arrays.
         */
        public CustomAlertDialog build() {
            CustomAlertDialog dialog = new CustomAlertDialog(params.context);
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            // Only a cancelable dialog is switched to close on an outside touch; a non-cancelable
            // one keeps the platform default for that setting.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // A null listener from the params clears any cancel listener on the dialog.
            dialog.setOnCancelListener(params.onCancelListener);
            return dialog;
        }

        /**
         * Builds and shows in one step and returns the dialog so the caller can dismiss it later.
         */
        public CustomAlertDialog show() {
            CustomAlertDialog dialog = this.build();
            dialog.show();
            return dialog;
        }
    }
}
