/*
 * Lets the user pick an identity and then a grade, then routes to a next screen chosen by the
 * launching intent. onCreate wires the views, then checkNetwork reads next_action and
 * is_experience. It fills the grade list either from the DataManager cache (for update_grade) or
 * through a GradeListRequest, whose reply comes back in onResult and is applied by the handler on
 * the main thread. Identity taps store the choice in the SubjectManager singleton and either
 * reveal the grade panel or route on, while the confirm button stores the checked grade and
 * routes. The selected row lives in checkedPosition, which getView turns into each row's holder
 * flag and pressed state.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.GradeInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.data.DataManager;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GradeListRequest;

import java.util.List;

public class IdentityPickActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;

    private TextView titleText;

    private RelativeLayout fatherButton, childButton, optionLayout;

    private LinearLayout identifyLayout;

    private RelativeLayout gradeLayout;

    private TextView confirmButton;

    /**
     * Shared SubjectManager singleton; identity and grade are written here, and goToNextScreen
     * reads the identity back to pick its target.
     */
    private SubjectManager identityManager;

    private ListView gradeList;

    private GradeAdapter gradeAdapter;

    /**
     * Grade list taken from the cache or the network reply and handed to the adapter, which keeps
     * its own reference to it.
     */
    private List<GradeInfo> grades;

    private DataManager gradeStore;

    /**
     * Value of the next_action extra. Null or empty sends the user to MainActivity; goto_register,
     * goto_home and update_grade each choose a different route in goToNextScreen.
     */
    private String nextAction = null;

    /**
     * Set from the is_experience extra; when true, an identity tap routes straight on without ever
     * showing the grade panel.
     */
    private boolean isExperience = false;

    /**
     * Adapter position of the checked grade row, or INVALID_POSITION when none is checked. getView
     * derives every row's checked flag and pressed state from it.
     */
    private int checkedPosition = AdapterView.INVALID_POSITION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before checkNetwork, because checkNetwork uses gradeList and
        // titleText, which are found there.
        setContentView(R.layout.identity_pick_layout);
        initViews();
        checkNetwork();
    }

    @Override
    public void initViews() {
        identityManager = SubjectManager.getInstance();

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.select_itentify);

        identifyLayout = (LinearLayout) findViewById(R.id.identify_pick);
        gradeLayout = (RelativeLayout) findViewById(R.id.pick_grade);
        gradeList = (ListView) findViewById(R.id.grade_items);
        gradeList.setOnItemClickListener(itemClickListener);

        confirmButton = (TextView) findViewById(R.id.btn_common);
        confirmButton.setText(R.string.buttonOK);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        fatherButton = (RelativeLayout) findViewById(R.id.father);
        fatherButton.setOnClickListener(this);

        childButton = (RelativeLayout) findViewById(R.id.child);
        childButton.setOnClickListener(this);

        // optionLayout is reused for three rows. Each row keeps its click listener, but the field
        // ends up holding only the ielts row.
        optionLayout = (RelativeLayout) findViewById(R.id.mother);
        optionLayout.setOnClickListener(this);
        optionLayout = (RelativeLayout) findViewById(R.id.toefl);
        optionLayout.setOnClickListener(this);
        optionLayout = (RelativeLayout) findViewById(R.id.ielts);
        optionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Animation animation = null;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // The identity is stored before routing because goToNextScreen reads it back. On the
            // first tap the grade panel fades in. Once the panel is visible, or in experience
            // mode, the tap routes onward and closes this screen.
            case R.id.father:
                if (identifyLayout.isShown()) {
                    identifyLayout.setVisibility(View.GONE);
                }
                identityManager.setIdentity("father");
                if (gradeLayout.getVisibility() != View.VISIBLE && !isExperience) {
                    gradeLayout.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
                    gradeLayout.startAnimation(animation);
                    titleText.setText(R.string.select_grade);
                } else {
                    goToNextScreen();
                    finish();
                }
                break;
            case R.id.child:
                if (identifyLayout.isShown()) {
                    identifyLayout.setVisibility(View.GONE);
                }
                identityManager.setIdentity("child");
                // isShown also needs every ancestor to be visible, whereas the other identity
                // cases test only the panel's own visibility; while the panel is on screen the two
                // tests agree.
                if (gradeLayout.isShown() || isExperience) {
                    goToNextScreen();
                    finish();
                } else {
                    gradeLayout.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
                    gradeLayout.startAnimation(animation);
                    titleText.setText(R.string.select_grade);
                }
                break;
            case R.id.mother:
                if (identifyLayout.isShown()) {
                    identifyLayout.setVisibility(View.GONE);
                }
                identityManager.setIdentity("mother");
                if (gradeLayout.getVisibility() != View.VISIBLE && !isExperience) {
                    gradeLayout.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
                    gradeLayout.startAnimation(animation);
                    titleText.setText(R.string.select_grade);
                } else {
                    goToNextScreen();
                    finish();
                }
                break;
            case R.id.toefl:
                if (identifyLayout.isShown()) {
                    identifyLayout.setVisibility(View.GONE);
                }
                identityManager.setIdentity("toefl");
                if (gradeLayout.getVisibility() != View.VISIBLE && !isExperience) {
                    gradeLayout.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
                    gradeLayout.startAnimation(animation);
                    titleText.setText(R.string.select_grade);
                } else {
                    goToNextScreen();
                    finish();
                }
                break;
            case R.id.ielts:
                if (identifyLayout.isShown()) {
                    identifyLayout.setVisibility(View.GONE);
                }
                identityManager.setIdentity("ielts");
                if (gradeLayout.getVisibility() != View.VISIBLE && !isExperience) {
                    gradeLayout.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
                    gradeLayout.startAnimation(animation);
                    titleText.setText(R.string.select_grade);
                } else {
                    goToNextScreen();
                    finish();
                }
                break;
            case R.id.btn_common: {
                // Checks every adapter position for a checked holder. Off-screen positions get a
                // freshly built view whose flag comes from checkedPosition, so a chosen row that
                // has scrolled away is still found. With no grades the loop is skipped and a
                // prompt is shown.
                int totalChildCount = gradeAdapter.getCount();
                for (int i = 0; i < totalChildCount; i++) {
                    View childView = getVisibleItemView(i, gradeList);
                    GradeViewHolder holder = (GradeViewHolder) childView.getTag(R.id.tag_first);
                    if (holder.checked) {
                        // The grade stored is the row's displayed name text, not the id of its
                        // GradeInfo.
                        identityManager.setGrade(holder.name.getText().toString());
                        goToNextScreen();
                        finish();
                        return;
                    }
                }
                // With nothing checked, the prompt asks for a grade if the grade panel is on
                // screen and for an identity otherwise.
                if (gradeLayout.isShown()) {
                    Toast.makeText(this, "请选择年级!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请选择身份!", Toast.LENGTH_SHORT).show();
                }
            }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the tapped row. If it became checked, every other checked row is cleared, so at most
     * one row is checked at a time. Unchecking leaves the other rows alone. notifyDataSetChanged
     * redraws the pressed state, which getView takes from checkedPosition.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GradeViewHolder clickedItemHolder = (GradeViewHolder) view.getTag(R.id.tag_first);
            clickedItemHolder.checked = !clickedItemHolder.checked;
            // Example: tapping row 2 while row 5 is checked sets checkedPosition to 2; tapping row
            // 2 again sets it back to INVALID_POSITION.
            checkedPosition = clickedItemHolder.checked ? position : AdapterView.INVALID_POSITION;
            view.setTag(R.id.tag_first, clickedItemHolder);
            int totalChildCount = gradeAdapter.getCount();
            for (int i = 0; i < totalChildCount; i++) {
                View childView = getVisibleItemView(i, gradeList);
                // Rows that are off screen are built fresh by getVisibleItemView, so clearing
                // their flag only touches a throwaway view; the redraw below rebuilds every flag
                // from checkedPosition anyway.
                if (!view.equals(childView)) {
                    GradeViewHolder holder = (GradeViewHolder) childView.getTag(R.id.tag_first);
                    if (clickedItemHolder.checked && holder.checked) {
                        holder.checked = false;
                        childView.setTag(R.id.tag_first, holder);
                    }
                }
            }
            gradeAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the on-screen row for an adapter position, or builds a new, unattached one when the
     * position is scrolled out. Example: with first visible position 3 and 5 children, the last
     * visible is 7. Position 5 gives child index 2, while position 9 goes through getView with no
     * recycled view.
     */
    public View getVisibleItemView(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if ((pos < firstListItemPosition) || (pos > lastListItemPosition)) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Routes by nextAction and the stored identity. For child, toefl and ielts, goto_register
     * opens PupilRegisterActivity and goto_home opens MainActivity; any other identity gets
     * RegisterActivity or LoginActivity instead. update_grade only returns RESULT_OK, and a
     * non-empty value matching none of these starts nothing.
     */
    private void goToNextScreen() {
        if (!TextUtils.isEmpty(nextAction)) {
            if ("goto_register".equals(nextAction)) {
                startActivity(
                        "child".equals(identityManager.getIdentity()) || "toefl".equals(identityManager.getIdentity())
                                || "ielts".equals(identityManager.getIdentity()) ? new Intent(this, PupilRegisterActivity.class) : new Intent(this,
                                RegisterActivity.class));
            } else if ("goto_home".equals(nextAction)) {
                startActivity("child".equals(identityManager.getIdentity()) || "toefl".equals(identityManager.getIdentity())
                        || "ielts".equals(identityManager.getIdentity()) ? new Intent(this, MainActivity.class) : new Intent(this,
                        LoginActivity.class));
            } else if ("update_grade".equals(nextAction)) {
                // The launching screen receives RESULT_OK; the onClick callers also call finish
                // after this returns.
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // With no next_action extra, every identity goes to MainActivity.
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void checkNetwork() {
        // Attaches an empty adapter before reading the intent, so the list reports no rows until
        // grades arrive. If the intent is null, nothing is loaded.
        gradeStore = ClientApplication.getInstance().getDataManager();
        gradeAdapter = new GradeAdapter(this);
        gradeList.setAdapter(gradeAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            nextAction = intent.getStringExtra("next_action");
            isExperience = intent.getBooleanExtra("is_experience", false);
            // 更新年级
            if ("update_grade".equals(nextAction)) {
                // update_grade reuses the cached grade list and jumps straight to the grade panel;
                // a null or empty cache leaves the list empty.
                grades = gradeStore.getGradeList(this);
                titleText.setText(R.string.select_grade);
                identifyLayout.setVisibility(View.GONE);
                gradeLayout.setVisibility(View.VISIBLE);
                if (grades != null && grades.size() > 0) {
                    gradeAdapter.setGrades(grades);
                }

            } else {
                // Every other action fetches grades from the server. The outcome arrives in
                // onResult with one of the two codes below.
                dispatchRequest(new GradeListRequest(this), this);
            }

        }
    }

    /**
     * Result codes shared by onResult and by the messages it posts to the handler.
     */
    private static final int GET_GRADE_LIST_FAILED = 306;

    private static final int GET_GRADE_LIST_SUCCESS = 305;

    /**
     * Created during field initialization on the main thread, so its messages, and the adapter
     * update they trigger, run on the main thread whichever thread calls onResult.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_GRADE_LIST_SUCCESS: {
                    gradeAdapter.setGrades(grades);
                    break;
                }
            }
        }
    };

    @Override
    public void onResult(int what, ApiRequest apiRequest) {
        switch (what) {
            case GET_GRADE_LIST_SUCCESS: {
                if (apiRequest instanceof GradeListRequest) {
                    // Grades are replaced only when the request is a GradeListRequest; otherwise
                    // the earlier list, possibly null, is handed to the adapter again.
                    grades = ((GradeListRequest) apiRequest).getGradeList();
                }
                handler.sendEmptyMessage(GET_GRADE_LIST_SUCCESS);
                break;
            }
            case GET_GRADE_LIST_FAILED: {
                handler.sendEmptyMessage(GET_GRADE_LIST_FAILED);
                break;
            }
        }
    }

    /**
     * Picks the row icon from grade id ranges. Ids 1 to 3, 4 to 9 and 10 to 15 each share one
     * drawable, while 16 and 17 have their own. Any other id leaves the icon unchanged.
     */
    private void setGradeIcon(int gradeId, ImageView icon) {
        switch (gradeId) {
            case 1:
            case 2:
            case 3:
                icon.setImageResource(R.drawable.senior_high_school_selector);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                icon.setImageResource(R.drawable.junior_high_school);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                icon.setImageResource(R.drawable.primary_school_selector);
                break;
            case 16:
                icon.setImageResource(R.drawable.university_school_selector);
                break;
            case 17:
                icon.setImageResource(R.drawable.other_school_selector);
                break;
        }
    }

    /**
     * Holds its own reference to the grade list, set by setGrades; until then getCount reports 0,
     * so getView is never asked for a row.
     */
    private class GradeAdapter extends BaseAdapter {
        private List<GradeInfo> grades;

        private final LayoutInflater inflater;

        public GradeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setGrades(List<GradeInfo> grades) {
            this.grades = grades;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list and an empty list both count as no rows.
            if (grades != null && grades.size() > 0) {
                return grades.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return grades.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change meaning whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GradeInfo info = grades.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grade_select_item, parent, false);
            }
            GradeViewHolder holder = null;
            // The holder lives in the row's tag_first. Its checked flag is set from the selected
            // position, and view references are refreshed on every call.
            if (convertView.getTag(R.id.tag_first) == null) {
                holder = new GradeViewHolder();
            } else {
                holder = (GradeViewHolder) convertView.getTag(R.id.tag_first);
            }
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_selected);
            // A null entry keeps whatever text and icon the recycled row already showed.
            if (info != null) {
                holder.name.setText(info.name);
                setGradeIcon(info.id, holder.icon);
            }
            // Recomputed on each bind so that a recycled row never keeps the checked flag of the
            // position it showed before.
            holder.checked = position == checkedPosition;
            if (holder.checked) {
                holder.name.setPressed(true);
                holder.icon.setPressed(true);
            } else {
                holder.name.setPressed(false);
                holder.icon.setPressed(false);
            }
            convertView.setTag(R.id.tag_first, holder);
            // tag_second carries the row's GradeInfo next to the holder in tag_first.
            convertView.setTag(R.id.tag_second, info);
            return convertView;
        }
    }

    // ViewHolder
    class GradeViewHolder {
        ImageView icon;

        TextView name;

        /**
         * This flag mirrors the selected position for the row's current position and is read back
         * from the row tag by the click handlers.
         */
        boolean checked = false;
    }
}
