/*
 * Shows the feedback types from a string array resource as a list in which clicking a row checks
 * it and clears the check on the other rows on screen, and reports the checked type. The checked
 * state is not kept in the adapter but in a ViewHolder stored as each row view's tag. A click
 * flips the flag on the clicked row's holder and clears it on the other visible rows, then
 * notifyDataSetChanged makes getView redraw every check icon from those tags. getSelectedType
 * reads the same tags back, so it sees only rows that are currently on screen.
 */
package com.pridevio.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;

public class CheckListSelectView extends LinearLayout implements AdapterView.OnItemClickListener{

    private Context context;

    private ListView listView;

    private FeedbackTypeAdapter adapter;

    private LayoutInflater inflater;

    private LinearLayout rootView;

    public CheckListSelectView( Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.check_list_select_view, this, true);
        listView = (ListView) rootView.findViewById(R.id.check_select_list);
        adapter = new FeedbackTypeAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    class FeedbackTypeAdapter extends BaseAdapter{

        private String[] feedbackTypes = null;

        private Context context;

        public FeedbackTypeAdapter(Context context){
            this.context = context;
            feedbackTypes = context.getResources().getStringArray(R.array.feedback_types);
        }

        @Override
        public int getCount() {
            return feedbackTypes != null ? feedbackTypes.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position past the end: with three types, position 3 fails 3 >= 4.
            return feedbackTypes != null && feedbackTypes.length >= position + 1 ? feedbackTypes[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Because the state rides on the tag, a reused convertView keeps the checked flag it
            // had for its previous position.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.check_select_item, null);
            }
            if(convertView.getTag() == null){
                viewHolder = new ViewHolder();
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.checkIcon =(ImageView) convertView.findViewById(R.id.check_select_item);
            ((TextView) convertView.findViewById(R.id.check_select_text)).setText(feedbackTypes[position]);
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout has the same
            // size whether checked or not.
            viewHolder.checkIcon.setVisibility(viewHolder.checked ? View.VISIBLE : View.INVISIBLE);
            Log.d("testuser", "-------position:" + position);
            Log.d("testuser", "-------isChecked:" + viewHolder.checked);
            convertView.setTag(viewHolder);
            return convertView;
        }
    }

    /**
     * Returns the attached row for a visible position and otherwise builds a detached row through
     * the adapter. The visible range runs from the first visible position to first plus child
     * count minus one; with first 3 and 5 children that is 3 to 7, and position 5 maps to child
     * index 2.
     */
    public View getViewAt(int position, ListView listView) {
        final int firstVisiblePosition = listView.getFirstVisiblePosition();
        final int lastVisiblePosition = firstVisiblePosition + listView.getChildCount() - 1;

        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstVisiblePosition;
            return listView.getChildAt(childIndex);
        }
    }

    class ViewHolder{
        ImageView checkIcon;
        /** 是否被选中状态
         */
        boolean checked = false;
    }

    /**
     * The checked feedback type among the rows on screen, or null when none is checked.
     */
    public String getSelectedType() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            Object tag = listView.getChildAt(i).getTag();
            if (tag instanceof ViewHolder && ((ViewHolder) tag).checked) {
                // Child index i sits at adapter position first visible plus i, so with first
                // visible 4 the second child (i = 1) gives item 5.
                return (String) adapter.getItem(listView.getFirstVisiblePosition() + i);
            }
        }
        return null;
    }

    /**
     * Walks the visible adapter positions and unchecks every row other than position.
     */
    private void uncheckOthers(int position,ListView l){
        int first = l.getFirstVisiblePosition();
        int count = l.getChildCount();
        // The loop covers only on-screen positions, so getViewAt returns an attached child here
        // and clearing its holder changes what that child will draw.
        for(int i = first;i < first + count; i ++){
            if(i != position){
                final View view = getViewAt(i, l);
                ViewHolder holder = (ViewHolder) view.getTag();
                if(holder.checked){
                    holder.checked = false;
                }
                view.setTag(holder);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("testuser", "-------------item click");
        // If the row has no holder yet a new one starts checked; otherwise the flag is toggled, so
        // clicking the checked row leaves none checked.
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder == null){
            holder = new ViewHolder();
            holder.checked = true;
        }else{
            holder.checked = !holder.checked;
        }

        view.setTag(holder);

        //只能选中一项,把其他项设置为unchecked
        if(holder.checked){
            uncheckOthers(position, listView);
        }

        // Redraws the rows so each check icon matches its holder's flag after the changes above.
        adapter.notifyDataSetChanged();
    }
}
