/*
 * Builds a centered confirm-style dialog from a fixed layout: a title bar with optional icon, a
 * message or a custom view, and up to two buttons. CustomDialogBuilder only records values until
 * create, which inflates custom_dialog, fills or hides each part, and then sizes the window to
 * widthRatio of the display width. The message is rendered through Html.fromHtml and, when set,
 * keeps a custom content view from being added. create needs the context to be an Activity,
 * because the window sizing reads the display from the activity's WindowManager.
 */
package com.pridevio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public static class CustomDialogBuilder {
        private Context context;
        /**
         * Default title text, shown unless replaced by setTitle or hidden with
         * setTitleVisible(false).
         */
        private String title = "提示";
        private String message;
        private String positiveText;
        private String negativeText;
        private boolean titleVisible = true;

        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;

        /**
         * Fraction of the display width given to the dialog; the default 0.9 makes a 1080 px wide
         * display give a 972 px wide dialog.
         */
        private float widthRatio = 0.9f;

        private View contentView;
        private boolean dismissOnClick = false;
        /**
         * Boxed Boolean, unboxed in create; it starts false and setTitleIconVisible can only turn
         * it on, so it is never null.
         */
        private Boolean titleIconVisible = false;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }


        public CustomDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialogBuilder setMessage(int message) {
            // The int overloads cast getText's result to String, so they need resource text
            // without styling; styled text comes back as another CharSequence type and the cast
            // would fail.
            this.message = (String) context.getText(message);
            return this;
        }

        public CustomDialogBuilder setTitleIconVisible() {
            this.titleIconVisible = true;
            return this;
        }

        public CustomDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public CustomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomDialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public CustomDialogBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(int positiveButtonText,
                                                     DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setDismissOnClick() {
            this.dismissOnClick = true;
            return this;
        }

        public CustomDialogBuilder setTitleVisible(boolean visible) {
            this.titleVisible = visible;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(String positiveButtonText,
                                                     DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(int negativeButtonText,
                                                     DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(String negativeButtonText,
                                                     DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the dialog style for the window; the builder's own layout is inflated without a
            // parent and attached below.
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
            // Hiding takes out the whole title_layout; the title text is only set when the title
            // is shown.
            if (titleVisible)
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            else {
                layout.findViewById(R.id.title_layout).setVisibility(View.GONE);
            }
            // A button with no text is hidden. Clicks dismiss by themselves only after
            // setDismissOnClick or when no listener is set; otherwise the listener receives the
            // dialog so it can close it.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positive_button))
                        .setText(positiveText);
                ((Button) layout.findViewById(R.id.positive_button))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The listener receives the dialog itself and BUTTON_POSITIVE as
                                // which, as with a platform alert button.
                                if (positiveListener != null) positiveListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                                if (dismissOnClick || positiveListener == null) dialog.dismiss();
                            }
                        });
            } else {
                layout.findViewById(R.id.positive_button).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negative_button))
                        .setText(negativeText);
                ((Button) layout.findViewById(R.id.negative_button))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Same handling as the positive button, with BUTTON_NEGATIVE as
                                // which.
                                if (negativeListener != null) negativeListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                                if (dismissOnClick || negativeListener == null) dialog.dismiss();
                            }
                        });
            } else {
                layout.findViewById(R.id.negative_button).setVisibility(View.GONE);
            }
            // set the message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(Html.fromHtml(message));
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // This branch is reached only when message is null, so a message always wins over
                // contentView. Everything already in the content container is removed and the view
                // is added centered at its own wrap size.
                params.gravity = Gravity.CENTER;
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
                        params);
            }

            // Without setTitleIconVisible the icon is hidden and the title text turns gray; the
            // color is applied even if the title bar was hidden above.
            if (!titleIconVisible) {
                layout.findViewById(R.id.title_icon).setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.gray));
            }
            dialog.setContentView(layout);
            applyWindowParams(context, dialog);
            return dialog;
        }

        /**
         * Width is display width times widthRatio, cut to an int: 720 px at 0.9 gives 648. The
         * gravity is set to CENTER on the window attributes.
         */
        private void applyWindowParams(Context context, CustomDialog dialog) {
            // Throws ClassCastException unless the builder's context is an Activity.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (display.getWidth() * widthRatio);
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
        }

    }
}
