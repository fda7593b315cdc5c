// The wrapped line of tag check boxes on the topic list, with check-all and uncheck-all.
package com.pridevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import java.util.List;

/**
 * A flow layout of CompoundButtons whose ids are tag ids. checkAll/uncheckAll change every box
 * and keep the given id list in step with them.
 */
public class AutoLine extends AutoLineLinearLayout {

	public AutoLine(Context context) {
		super(context);
	}

	public AutoLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Checks every box and adds each box's id to ids once. */
	public void checkAll(List<Integer> ids) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton) {
				((CompoundButton) child).setChecked(true);
				if (ids != null && !ids.contains(child.getId())) {
					ids.add(child.getId());
				}
			}
		}
	}

	/** Unchecks every box and removes each box's id from ids. */
	public void uncheckAll(List<Integer> ids) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof CompoundButton) {
				((CompoundButton) child).setChecked(false);
				if (ids != null) {
					ids.remove(Integer.valueOf(child.getId()));
				}
			}
		}
	}
}
