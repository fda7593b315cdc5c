/*
 * Lets the user pick names from a list, either as a picker fed by the launching intent or, in
 * single-choice mode, by stepping through province, city, district, school, grade and class. Taps
 * and the back button move currentLevel one step and remember the level left in previousLevel. For
 * the place levels they ask DataManager for data, and dataCallback rebuilds items and posts
 * MSG_UPDATE_LIST so the handler retitles the tip and refills the adapter. Grade and class lists
 * come from string arrays and are shown through a fresh SelectAdapter. Check marks live in
 * per-position ItemViewHolder objects that the helper methods reach through getItemViewAt. Confirm
 * returns the checked names, or writes the picked school, grade and class into UserInfo and sends
 * a CreateQrCodeRequest whose result comes back through onResult.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.data.DataManager;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.BaseInfoListener;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.CreateQrCodeRequest;
import com.pridevio.request.SchoolListTask;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 学校信息选择界面
 */
public class SchoolSelectActivity extends BaseActivity {

    /**
     * Names shown at the province to school levels, refilled in place by dataCallback.
     * setLevelItems keeps this same list object, so in multiple-choice mode the null header row it
     * inserts at index 0 also appears here.
     */
    private List<String> items;

    /**
     * Set in initViews to the first entry of items, before any null header row is inserted.
     */
    private String currentItem;
    /**
     * Copied into items in initViews, and only when the "select_items" extra is absent.
     */
    private String[] itemArray;

    /**
     * Flipped by each tap on the header row, the row whose name tag is null, and decides whether
     * that tap checks or unchecks every row.
     */
    private boolean allChecked = false;
    /**
     * Read from the "multiple_choice" extra, default true. When true, the adapter setters put a
     * null "select all" row first and taps toggle check marks; when false, taps drill down a
     * level.
     */
    private boolean multipleChoice = true;

    private TextView titleView;
    private TextView tipsView;
    private TextView backButton;
    private TextView confirmButton;
    private ListView listView;

    /**
     * The drill-down order: a single-choice tap moves one step forward and the back button one
     * step back.
     */
    private enum SelectLevel {
        PROVINCE, CITY, DISTRICT, SCHOOL, GRADE, CLASS;
    }
    
    private SelectLevel currentLevel = SelectLevel.PROVINCE;
    /**
     * The level that was current before the last step, or the same level after a back step. When a
     * load comes back empty, dataCallback restores currentLevel from it: tapping a province sets
     * PROVINCE and CITY, and an empty city list puts currentLevel back to PROVINCE.
     */
    private SelectLevel previousLevel = null;
    
    /**
     * Replaced by a new instance when the grade or class list is shown, so its holders start
     * empty.
     */
    private SelectAdapter adapter;
    private DataManager dataManager;
    
    /**
     * Loaded from DataManager on the first confirm in single-choice mode and edited in place after
     * that.
     */
    private UserInfo userInfo;
    
    /**
     * Created by handler message 3 and dismissed by messages 168 and 169.
     */
    private Dialog progressDialog;
    
    //学校信息选择
    private String selectedProvince;
    private String selectedCity;
    private String selectedDistrict;
    private String selectedSchool;
    private String selectedGrade;
    private String selectedClass;
    
    /**
     * Registered with DataManager in initViews and passed to every load call, so both load results
     * and item-count queries arrive here.
     */
    private BaseInfoListener dataCallback = new BaseInfoListener () {

        // For status 0 it shows the loading dialog through the handler and dispatches a
        // SchoolListTask. Any status is returned unchanged.
        @Override
        public int getItemCountFor(int status) {
            if (status == 0) {
                handler.sendEmptyMessage(3);
                SchoolListTask task = new SchoolListTask(SchoolSelectActivity.this, null);
                dispatchRequest(task, SchoolSelectActivity.this);
            }
            return status;
        }

        @Override
        public void onBaseInfoLoaded(List<BaseInfo> list) {
            // currentLevel has already been moved on by the tap or back press before the load, so
            // it names the list to build. Each branch keeps the distinct names in order of first
            // appearance; cities A, B, A give [A, B]. At the province, grade and class levels
            // items is left as it was, but the update is still posted.
            if (list != null && list.size() > 0) {
                if (currentLevel == SelectLevel.CITY) {
                    // The clear works in place on the list the adapter also holds as levelItems.
                    if (items != null && items.size() > 0) {
                        items.clear();
                    }
                    int count = list.size();
                    for (int i = 0; i < count; i ++) {
                        SchoolInfo info = (SchoolInfo) list.get(i);
                        String city = info.city;
                        if (!items.contains(city)) {
                            items.add(city);
                        }
                    }
                } else if (currentLevel == SelectLevel.DISTRICT) {
                    if (items != null && items.size() > 0) {
                        items.clear();
                    }
                
                    int count = list.size();
                    for (int i = 0; i < count; i ++) {
                        SchoolInfo info = (SchoolInfo) list.get(i);
                        String district = info.district;
                        if (!items.contains(district)) {
                            items.add(district);
                        }
                    }
                } else if (currentLevel == SelectLevel.SCHOOL){
                    if (items != null && items.size() > 0) {
                        items.clear();
                    }
                
                    int count = list.size();
                    for (int i = 0; i < count; i ++) {
                        SchoolInfo info = (SchoolInfo) list.get(i);
                        String school = info.school;
                        if (!items.contains(school)) {
                            items.add(school);
                        }
                    }
                }
                // The view update runs in handleMessage on the handler's looper, the thread that
                // built the activity.
                handler.sendEmptyMessage(MSG_UPDATE_LIST);
            } else {
                // A null or empty result does not post an update, so the list keeps showing the
                // names of the level before. The chain of branches amounts to currentLevel =
                // previousLevel; with previousLevel null the level stays as it is.
                if (previousLevel != null) {
                    if (previousLevel == SelectLevel.PROVINCE) {
                        currentLevel = SelectLevel.PROVINCE;
                    } else if (previousLevel == SelectLevel.CITY) {
                        currentLevel = SelectLevel.CITY;
                    } else if (previousLevel == SelectLevel.DISTRICT) {
                        currentLevel = SelectLevel.DISTRICT;
                    } else if (previousLevel == SelectLevel.SCHOOL) {
                        currentLevel = SelectLevel.SCHOOL;
                    } else if (previousLevel == SelectLevel.GRADE) {
                        currentLevel = SelectLevel.GRADE;
                    } else if (previousLevel == SelectLevel.CLASS) {
                        currentLevel = SelectLevel.CLASS;
                    }
                }
            }
        }
    };
    
    private static final int MSG_UPDATE_LIST = 1;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_CHECKED = 2;
    private static final int STATE_DONE = 3;
    
    /**
     * Message codes: MSG_UPDATE_LIST redraws the list for currentLevel, 2 closes with RESULT_OK,
     * and 3 shows the loading dialog. 108, 168 and 169 repeat the request results of the same
     * numbers from onResult.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    
                    // Picks the tip text for the level being shown.
                    if (currentLevel == SelectLevel.PROVINCE) {
                        tipsView.setText(R.string.select_province);
                    } else if (currentLevel == SelectLevel.CITY) {
                        tipsView.setText(R.string.select_city);
                    } else if (currentLevel == SelectLevel.DISTRICT) {
                        tipsView.setText(R.string.select_district);
                    } else if (currentLevel == SelectLevel.SCHOOL) {
                        tipsView.setText(R.string.select_school);
                    } else if (currentLevel == SelectLevel.GRADE) {
                        tipsView.setText(R.string.select_grade);
                    } else if (currentLevel == SelectLevel.CLASS) {
                        tipsView.setText(R.string.select_class);
                    }
                    
                    // setLevelItems clears the per-position holders, so every check mark is reset
                    // when the new names appear.
                    adapter.setLevelItems(items);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 3:
                    progressDialog = DialogUtils.createLoadingDialog(SchoolSelectActivity.this);
                    progressDialog.show();
                    break;
                case 108:
                    Toast.makeText(SchoolSelectActivity.this, "更新失败，请重试!", Toast.LENGTH_SHORT).show();
                    
                    break;
                case 168:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SchoolSelectActivity.this, "加载成功!", Toast.LENGTH_SHORT).show();
                    break;
                case 169:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SchoolSelectActivity.this, "加载失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Handles row taps. In multiple-choice mode it toggles check marks; otherwise it moves down
     * the levels, keeping only one checked row at the school and class levels.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // The header row is told apart by its null name tag, which getView stores for the null
            // item at index 0.
            if (multipleChoice) {
                if (view.getTag(R.id.tag_second) == null) {
                    allChecked = !allChecked;

                    if (allChecked) {
                        checkAllItems();
                    } else {
                        uncheckAllItems();
                    }
                } else {
                    // The header's mark follows the other rows. Take rows header, A and B with A
                    // checked: tapping B checks it, all named rows are now checked, so the header
                    // is checked too. Tapping A next clears the header first, because A is about
                    // to be unchecked.
                    ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);
                    if (holder != null) {
                        if (holder.checked) {
                            if (areAllItemsChecked()) {
                                View firstView = getItemViewAt(0);
                                // fHolder is the same object the adapter keeps for position 0, so
                                // changing its flag changes that row. notifyDataSetChanged then
                                // redraws the icons from the holders.
                                ItemViewHolder fHolder = (ItemViewHolder) firstView.getTag(R.id.tag_first);
                                fHolder.checked = false;
                                firstView.setTag(R.id.tag_first, fHolder);
                            }
                            holder.checked = !holder.checked;

                            view.setTag(R.id.tag_first, holder);

                            adapter.notifyDataSetChanged();
                        } else {
                            holder.checked = !holder.checked;
                            view.setTag(R.id.tag_first, holder);

                            //Check All
                            if (areAllItemsChecked()) {
                                View firstView = getItemViewAt(0);
                                ItemViewHolder fHolder = (ItemViewHolder) firstView.getTag(R.id.tag_first);
                                fHolder.checked = true;
                                firstView.setTag(R.id.tag_first, fHolder);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
          
                if (currentLevel == SelectLevel.PROVINCE) {
                    ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

                    // In single-choice mode there is no header row, so the name tag holds the
                    // tapped name.
                    selectedProvince = (String) view.getTag(R.id.tag_second);
                    // A single-choice list that is not the province list is a plain picker: the
                    // tapped name goes back at once as "result".
                    if (!Arrays.asList(getResources().getStringArray(R.array.province)).contains(selectedProvince)) {
                        ArrayList<String> picked = new ArrayList<String>();
                        picked.add(selectedProvince);
                        setResult(RESULT_OK, new Intent().putExtra("result", picked));
                        finish();
                        return;
                    }

                    // The level is moved on before the load so that dataCallback builds the city
                    // list.
                    previousLevel = SelectLevel.PROVINCE;
                    currentLevel = SelectLevel.CITY;

                    // The city names arrive later through dataCallback, which rebuilds items and
                    // posts the list update.
                    dataManager.loadCities(SchoolSelectActivity.this, selectedProvince, 
                                                                  dataCallback);
                } else if (currentLevel == SelectLevel.CITY) {
                    // Same order as the province step: set the levels, read the tapped name, then
                    // load the districts of that city.
                    previousLevel = SelectLevel.CITY;
                    currentLevel = SelectLevel.DISTRICT;

                    ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

                    selectedCity = (String) view.getTag(R.id.tag_second);
                    
                    dataManager.loadDistricts(SchoolSelectActivity.this, selectedCity, 
                                                                  dataCallback);
                } else if (currentLevel == SelectLevel.DISTRICT) {
                    // Loads the schools of the tapped district; the previous level is kept for the
                    // empty-result fallback.
                    previousLevel = SelectLevel.DISTRICT;
                    currentLevel = SelectLevel.SCHOOL;

                    ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

                    selectedDistrict = (String) view.getTag(R.id.tag_second);
                    
                    dataManager.loadSchools(SchoolSelectActivity.this, selectedDistrict, 
                                                                  dataCallback);
                } else if (currentLevel == SelectLevel.SCHOOL) {
                    // Works like a radio group. If the tapped school is now checked, every other
                    // checked row is cleared: with X checked, tapping Y leaves only Y checked.
                    // Tapping Y again unchecks it, but selectedSchool still holds Y.
                    previousLevel = SelectLevel.SCHOOL;

                    ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

                    holder.checked = !holder.checked;

                    selectedSchool = (String) view.getTag(R.id.tag_second);
                    view.setTag(R.id.tag_first, holder);
                    
                    // getItemViewAt gives off-screen rows a view carrying their position's holder,
                    // so marks on rows scrolled out of view are cleared as well.
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i ++) {
                        View v = getItemViewAt(i);
                        if (view.equals(v)) {
                            continue;
                        }

                        ItemViewHolder h = (ItemViewHolder) v.getTag(R.id.tag_first);
                        if (holder.checked && h.checked) {
                            h.checked = false;
                            v.setTag(R.id.tag_first, h);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    
                    // Switches to the grade list after a 100 ms delay, so the check mark set by
                    // notifyDataSetChanged above can be drawn on the school list first.
                    // currentLevel stays SCHOOL until the runnable runs.
                    listView.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            // currentLevel is set before the new adapter is bound, because
                            // getCount and getView pick gradeItems only at the GRADE level.
                            currentLevel = SelectLevel.GRADE;
                            
                            List<String> gradeList = new ArrayList<String>();
                            String[] grades = getResources().getStringArray(R.array.grade_list);
                            for (int i = 0; i < grades.length; i++) {
                                gradeList.add(grades[i]);
                            }

                            adapter = new SelectAdapter(SchoolSelectActivity.this);
                            adapter.setGradeItems(gradeList);
                            listView.setAdapter(adapter);
                        }
                    }, 100);
                } else if (currentLevel == SelectLevel.GRADE) {
                    // A grade tap records the name and goes straight to the class list; no check
                    // mark is kept for the grade.
                    previousLevel = SelectLevel.GRADE;
                    currentLevel = SelectLevel.CLASS;
                    
                    selectedGrade = (String) view.getTag(R.id.tag_second);
                    
                    List<String> classList = new ArrayList<String>();
                    String[] classes = getResources().getStringArray(R.array.select_classes);
                    for (int i = 0; i < classes.length; i++) {
                        classList.add(classes[i]);
                    }

                    // A fresh adapter, so no check marks from the grade list carry over.
                    adapter = new SelectAdapter(SchoolSelectActivity.this);
                    adapter.setClassItems(classList);
                    listView.setAdapter(adapter);
                } else if (currentLevel == SelectLevel.CLASS) {
                    // Same radio-group logic as the school level; the screen stays on the class
                    // list until confirm.
                    ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

                    previousLevel = SelectLevel.CLASS;
                    holder.checked = !holder.checked;

                    selectedClass = (String) view.getTag(R.id.tag_second);
                    
                    view.setTag(R.id.tag_first, holder);

                    int count = adapter.getCount();
                    for (int i = 0; i < count; i ++) {
                        View v = getItemViewAt(i);
                        if (view.equals(v)) {
                            continue;
                        }
                        
                        ItemViewHolder h = (ItemViewHolder) v.getTag(R.id.tag_first);
                        if (holder.checked && h.checked) {
                            h.checked = false;
                            v.setTag(R.id.tag_first, h);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews looks up views, so it has to run after setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_select_layout);

        initViews();
    }

    @Override
    public void onResult(int what, ApiRequest r) {
        switch (what) {
            case 107:
                // userInfo is the object onClick filled in before sending the request; it is saved
                // before message 2 closes the screen with RESULT_OK.
                dataManager.saveUserInfo(SchoolSelectActivity.this, userInfo, false);

                handler.sendEmptyMessage(2);
                break;
            case 108:
                handler.sendEmptyMessage(108);
                break;
            case 168:
                handler.sendEmptyMessage(168);
                break;
            case 169:
                handler.sendEmptyMessage(169);
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog result = null;

        switch (id) {
            case 1:
                // The first listener closes the screen with a fade-out animation; the second does
                // nothing.
                result = CommonUtils.createConfirmDialog(this, "温馨提示", "是否真的要放弃修改?", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(0, R.anim.anim_activity_fade_out);
                    }
                }, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                
                result.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                break;
            default:
                // Ids other than 1 go to the Activity default.
                result = super.onCreateDialog(id, args);
                break;
        }

        return result;
    }

    @Override
    public void initViews() {
        //Initialize Action Bar
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.btn_common);
        confirmButton.setText(R.string.buttonOK);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        //end Action Bar
        dataManager = ClientApplication.getInstance().getDataManager();
        // Registering lets DataManager call getItemCountFor on dataCallback.
        dataManager.registerCallback(SchoolSelectActivity.this, dataCallback);
        listView = (ListView) findViewById(R.id.listview_items);
        // The adapter is made before the items are read and bound to the list only at the end.
        adapter = new SelectAdapter(this);
        tipsView = (TextView) findViewById(R.id.select_tips);
        tipsView.setText(R.string.select_province);
        
        //Initialize Data Items
        Intent intent = getIntent();
        if (intent != null) {
            // An ArrayList in "select_items" wins; otherwise the "select_array" array is copied
            // into a new list. If both are absent, items stays null and the list starts empty.
            items = intent.getStringArrayListExtra("select_items");
            if (items == null) {
                itemArray = intent.getStringArrayExtra("select_array");

                if (itemArray != null) {
                    items = new ArrayList<String>();
                    for (int i = 0; i < itemArray.length; i ++) {
                        items.add(itemArray[i]);
                    }
                }
            }
            // Read before setLevelItems below, because that call decides from this flag whether to
            // add the header row.
            multipleChoice = intent.getBooleanExtra("multiple_choice", true);
            String backTitle = intent.getStringExtra("back_title");
            if (!TextUtils.isEmpty(backTitle)) {
                backButton.setText(backTitle);
            }
        }

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.choose_subject);
        // A non-null intent replaces the default title with the "title" extra when that extra is
        // present.
        if (intent != null && intent.getStringExtra("title") != null) {
            titleView.setText(intent.getStringExtra("title"));
        }

        if (items != null) {
            // An empty items list throws IndexOutOfBoundsException here. The province array is not
            // loaded at start; it is used only for the picker check on a tap and when stepping
            // back from the city level.
            currentItem = items.get(0);
            
            adapter.setLevelItems(items);
        }

        // The list is bound after the items are set, and the tap listener is added with it.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void checkNetwork() {

    }

    /**
     * checked is the only state kept between redraws; the two views are looked up again on every
     * getView call, because a recycled row view may have drawn another position.
     */
    class ItemViewHolder {
        boolean checked = false;
        TextView nameView;
        ImageView checkIcon;
    }

    /**
     * One adapter type for all levels: getCount, getItem and getView read gradeItems at the GRADE
     * level, classItems at the CLASS level and levelItems at every other level.
     */
    private class SelectAdapter extends BaseAdapter {
        
        private final LayoutInflater inflater;
        private Context context;
        private List<String> levelItems = new ArrayList<String>();
        private List<String> gradeItems = new ArrayList<String>();
        private List<String> classItems = new ArrayList<String>();
        /** The row holders by position; a new list starts with none. */
        private final SparseArray<ItemViewHolder> holders = new SparseArray<ItemViewHolder>();
        
        
        public SelectAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }
       
        
        /**
         * Keeps the passed list itself and, in multiple-choice mode, inserts null at index 0 as
         * the "select all" row. A null argument leaves the list and the holders unchanged.
         */
        public void setLevelItems(List<String> items) {
            if (items != null) {
                holders.clear();
                this.levelItems = items;
                if (multipleChoice) {
                    this.levelItems.add(0, null);
                }
            }
        }
        
        /**
         * Same as setLevelItems, for the list used at the GRADE level.
         */
        public void setGradeItems(List<String> items) {
            if (items != null) {
                holders.clear();
                this.gradeItems = items;
                if (multipleChoice) {
                    this.gradeItems.add(0, null);
                }
            }
        }
        
        /**
         * Same as setLevelItems, for the list used at the CLASS level.
         */
        public void setClassItems(List<String> items) {
            if (items != null) {
                holders.clear();
                this.classItems = items;
                if (multipleChoice) {
                    this.classItems.add(0, null);
                }
            }
        }
        
        @Override
        public int getCount() {
            if (currentLevel == SelectLevel.GRADE) {
                return gradeItems.size();
            } else if (currentLevel == SelectLevel.CLASS) {
                return classItems.size();
            } else {
                return levelItems.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (currentLevel == SelectLevel.GRADE) {
                return gradeItems.get(position);
            } else if (currentLevel == SelectLevel.CLASS) {
                return classItems.get(position);
            } else {
                return levelItems.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever a list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            String item = null;
            
            if (currentLevel == SelectLevel.GRADE) {
                item = gradeItems.get(position);
            } else if (currentLevel == SelectLevel.CLASS) {
                item = classItems.get(position);
            } else {
                item = levelItems.get(position);
            }
            
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select, parent, false);
            }

            // The holder belongs to the position, so its checked flag stays with the row whether
            // the row is on screen, recycled or built fresh for an off-screen position.
            holder = holders.get(position);
            if (holder == null) {
                holder = new ItemViewHolder();
                holders.put(position, holder);
            }

            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            if (item != null) {
                holder.nameView.setText(item);
            } else {
                holder.nameView.setText(R.string.item_select_all);
            }

            holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_selected);
            holder.checkIcon.setVisibility(holder.checked ? View.VISIBLE : View.GONE);

            convertView.setTag(R.id.tag_first, holder);
            convertView.setTag(R.id.tag_second, item);
            return convertView;
        }
    }

    /**
     * Header rows are skipped because their name tag is null. A list with only the header, or no
     * rows, counts as all checked: header, A checked and B unchecked gives false.
     */
    private boolean areAllItemsChecked() {
        boolean checkedAll = true;

        int count = adapter.getCount();
        for (int i = 0; i < count; i ++) {
            View view = getItemViewAt(i);
            ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

            if (view.getTag(R.id.tag_second) != null) {
                if (!holder.checked) {
                    checkedAll = false;
                    break;
                }
            }
        }
        return checkedAll;
    }

    /**
     * Rows on screen are returned as the live child views. Any other position gets a view built by
     * getView with no convertView. That view is not attached to the list, but it carries the
     * position's holder, so its checked flag is the row's.
     */
    private View getItemViewAt(int position) {
        View view = null;

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // Child views map to consecutive positions: with the first visible position 5 and four
        // children, positions 5 to 8 are on screen and position 7 is child 2.
        int lastVisiblePosition = listView.getChildCount() + firstVisiblePosition - 1;

        if (position >= firstVisiblePosition
            && position <= lastVisiblePosition) {
            view = listView.getChildAt(position - firstVisiblePosition);
        } else {
            // Goes through the list's current adapter, which after a grade or class switch is the
            // new instance.
            view = listView.getAdapter().getView(position, null, listView);
        }
        return view;
    }

    /**
     * Marks every row, the header included. notifyDataSetChanged runs once per row, and the icons
     * are redrawn from the holders.
     */
    private void checkAllItems() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i ++) {
            View view = getItemViewAt(i);
            ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

            if (holder != null) {
                holder.checked = true;
            }
            view.setTag(R.id.tag_first, holder);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The mirror of checkAllItems: every holder, the header included, is cleared.
     */
    private void uncheckAllItems() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i ++) {
            View view = getItemViewAt(i);
            ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

            if (holder != null) {
                holder.checked = false;
            }
            view.setTag(R.id.tag_first, holder);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the names of checked non-header rows in position order and stores the position of
     * the last one. With header, A checked, B, and C checked it returns [A, C] and sets
     * lastCheckedIndex to 3.
     */
    private List<String> collectCheckedItems() {
        List<String> list = new ArrayList<String>();

        int count = adapter.getCount();
        for (int i = 0; i < count; i ++) {
            View view = getItemViewAt(i);
            ItemViewHolder holder = (ItemViewHolder) view.getTag(R.id.tag_first);

            if (view.getTag(R.id.tag_second) != null
                && holder.checked) {
                list.add((String) view.getTag(R.id.tag_second));
                lastCheckedIndex = i;
            }
        }
        return list;
    }

    /**
     * Position of the last checked row from the most recent collectCheckedItems call; if nothing
     * was checked it keeps its earlier value, 0 at start.
     */
    private int lastCheckedIndex;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // Back steps up one level; at the province level it asks to give up the changes.
            // previousLevel is set equal to the new level, so an empty reload leaves the screen at
            // that level.
            if (currentLevel == SelectLevel.PROVINCE) {
                showDialog(1);
            } else if (currentLevel == SelectLevel.CITY) {
                currentLevel = SelectLevel.PROVINCE;
                previousLevel = SelectLevel.PROVINCE;
                tipsView.setText(R.string.select_province);

                // The province list comes from the resource array and goes into the current
                // adapter, which clears its holders.
                List<String> provinceList = new ArrayList<String>();
                String[] provinces = getResources().getStringArray(R.array.province);
                for (int i = 0; i < provinces.length; i++) {
                    provinceList.add(provinces[i]);
                }
                adapter.setLevelItems(provinceList);
                adapter.notifyDataSetChanged();
            } else if (currentLevel == SelectLevel.DISTRICT) {
                currentLevel = SelectLevel.CITY;
                previousLevel = SelectLevel.CITY;
                tipsView.setText(R.string.select_city);
                
                dataManager.loadCities(SchoolSelectActivity.this, 
                        selectedProvince, dataCallback);
            } else if (currentLevel == SelectLevel.SCHOOL) {
                currentLevel = SelectLevel.DISTRICT;
                previousLevel = SelectLevel.DISTRICT;
                tipsView.setText(R.string.select_district);
                
                dataManager.loadDistricts(SchoolSelectActivity.this, 
                        selectedCity, dataCallback);
            } else if (currentLevel == SelectLevel.GRADE) {
                currentLevel = SelectLevel.SCHOOL;
                previousLevel = SelectLevel.SCHOOL;
                tipsView.setText(R.string.select_school);
                
                // At this point the adapter is the grade instance. Its levelItems is filled by the
                // update, and getCount reads that list because the level is back to SCHOOL.
                dataManager.loadSchools(SchoolSelectActivity.this, 
                        selectedDistrict, dataCallback);
            } else if (currentLevel == SelectLevel.CLASS) {
                tipsView.setText(R.string.select_grade);
                currentLevel = SelectLevel.GRADE;
                previousLevel = SelectLevel.GRADE;

                List<String> gradeList = new ArrayList<String>();
                String[] grade = getResources().getStringArray(R.array.grade_list);
                for (int i = 0; i < grade.length; i++) {
                    gradeList.add(grade[i]);
                }

                // A new adapter, so the grade picked before is not shown as checked.
                adapter = new SelectAdapter(this);
                adapter.setGradeItems(gradeList);
                listView.setAdapter(adapter);
            }
            break;
        case R.id.btn_common:
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            
            // Checked names are collected first, but only the multiple-choice branch uses them.
            List<String> checked = collectCheckedItems();
            // In multiple-choice mode the screen is a list picker: the checked names go back as
            // "result".
            if (multipleChoice) {
                extras.putSerializable("result", (Serializable) checked);
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            // At least one of school, grade and class must be non-empty before the request is
            // sent. Otherwise only the toast is shown.
            if (!TextUtils.isEmpty(selectedSchool) || !TextUtils.isEmpty(selectedGrade)
                    || !TextUtils.isEmpty(selectedClass)) {
                // The stored user info is fetched only on the first confirm; later confirms reuse
                // and edit the same object.
                if (userInfo == null) {
                    DataManager manager = ClientApplication.getInstance().getDataManager();
                    userInfo = manager.getUserInfo(this);
                }

                if (!TextUtils.isEmpty(selectedSchool)) {
                    userInfo.school = selectedSchool;
                }

                if (!TextUtils.isEmpty(selectedGrade)) {
                    // Unless the grade contains the str_gaosan or str_chusan text, a suffix is
                    // added by month. Calendar.MONTH counts from 0, so January to September (0 to
                    // 8) add "上" and October to December add "下"; a grade confirmed in March
                    // (month 2) gets "上".
                    if (!TextUtils.isEmpty(selectedGrade)
                            && !(selectedGrade.contains(getResources().getString(R.string.str_gaosan))
                                    || selectedGrade.contains(getResources().getString(R.string.str_chusan)))) {
                        Calendar c = Calendar.getInstance();
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        if (month < 9) {
                            selectedGrade = selectedGrade + "上";
                        } else {
                            selectedGrade = selectedGrade + "下";
                        }
                    }
                    userInfo.grade = selectedGrade;
                }

                if (!TextUtils.isEmpty(selectedClass)) {
                    userInfo.pupilClass = selectedClass;
                }

                // The result comes back through onResult. Code 107 saves userInfo and
                // closes the screen with RESULT_OK.
                dispatchRequest(new CreateQrCodeRequest(userInfo, this), this);
            } else {
                Toast.makeText(this, "学校、年级、班级至少选择一项!", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the same confirmation at every level, so the system back key never steps up a
        // level.
        showDialog(1);
    }

}
