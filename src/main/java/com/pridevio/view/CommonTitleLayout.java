// The title bar of a screen: a back button on the left and a centred title.
package com.pridevio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Builds its own two children. The back button finishes the hosting Activity.
 */
public class CommonTitleLayout extends RelativeLayout {

	private TextView backButton;
	private TextView titleView;

	public CommonTitleLayout(Context context) {
		super(context);
		init(context);
	}

	public CommonTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The 12dp padding also sets the bar's minimum height to four times itself; at density 2 the
	 * padding is 24px and the minimum height is 96px.
	 */
	private void init(final Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		setMinimumHeight(4 * pad);
		backButton = new TextView(context);
		backButton.setText("返回");
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		backButton.setTextColor(Color.DKGRAY);
		backButton.setGravity(Gravity.CENTER_VERTICAL);
		backButton.setPadding(pad, pad, pad, pad);
		// Matching the parent's height makes the whole bar height a tap target for going back.
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(backButton, backParams);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Activity is finished only when the view was built with an Activity context;
				// with any other context the tap does nothing.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.BLACK);
		titleView.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centred in the whole bar rather than in the space right of the back button,
		// so hiding the button leaves the title in place.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * GONE also removes the button's tap area, leaving the screen with no built-in way back from
	 * the bar.
	 */
	public void hideBackButton() {
		backButton.setVisibility(GONE);
	}
}
