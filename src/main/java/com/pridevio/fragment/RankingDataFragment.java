/*
 * Shows one of two rankings, chosen by the ARG_RANKING_TYPE argument. Type 1 requests the pupil's
 * ranking and shows it through RankingAdapter, with the pupil's own entry put first. Type 2 first
 * lists classes through ClassRankAdapter. Tapping a class requests that class's ranking, and when
 * it arrives the list switches to a new RankingAdapter and class taps are blocked.
 * switchToClassAdapter brings the class list back, and enableItemClick unblocks the taps. onResult
 * stores each result in a field and posts a message with the request code, and the handler then
 * updates the list from those fields.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.ClassRankAdapter;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.ClassInfoRequest;
import com.pridevio.request.RankingRequest;
import com.pridevio.common.ClassInfo;
import com.pridevio.common.RankingInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * @file RankingDataFragment.java
 * @package com.pridevio.fragment
 * @description 排名框架
 */
public class RankingDataFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * 分类型传递
     */
    public static final String ARG_RANKING_TYPE = "ranking_type";

    /**
     * 我的排名
     */
    public static final int TYPE_PUPIL_RANKING = 1;

    /**
     * 班级排名
     */
    public static final int TYPE_CLASS_RANKING = 2;

    private Activity activity;
    private View rootView;
    private ListView listView;
    private View emptyView;
    /**
     * Starts as null, and ClassRankAdapter is built with that value in initByType. The loaded list
     * is handed over later through setData when the 195 message is handled.
     */
    private List<ClassInfo> classList;
    /**
     * Replaced by each 307 result, and when the response carries the pupil's own rank, that entry
     * sits at index 0.
     */
    private List<RankingInfo> rankingItems;
    private RankingAdapter rankingAdapter;
    private UserInfo userInfo;

    private String errorMessage;
    private int rankingType;

    /**
     * True while class mode is showing a ranking in place of the class list, and cleared by
     * switchToClassAdapter.
     */
    private boolean classAdapterPending;
    private ClassRankAdapter classRankAdapter;
    /**
     * Only classItemClickListener checks this flag. It is turned off when a class ranking is shown
     * and turned back on by a 308 failure or enableItemClick.
     */
    private boolean itemClickable = true;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // pupil ranking loaded
                case 307:
                    if (rankingType == TYPE_PUPIL_RANKING) {
                        // In pupil mode the adapter from initByType is already attached and reads
                        // the new rankingItems.
                        rankingAdapter.notifyDataSetChanged();
                    } else if (rankingType == TYPE_CLASS_RANKING) {

                        // In class mode the ranking replaces the class list, and class taps are
                        // blocked because classItemClickListener would still index classList by
                        // the ranking's row positions.
                        classAdapterPending = true;
                        itemClickable = false;
                        rankingAdapter = new RankingAdapter(activity);
                        listView.setAdapter(rankingAdapter);
                    }
                    break;
                // loading the pupil ranking failed
                case 308:
                    listView.setEmptyView(emptyView);
                    // After a failed ranking load the class list stays in place, so tapping is
                    // allowed again.
                    itemClickable = true;
                    showToast(errorMessage);
                    break;
                // class list loaded
                case 195:
                    // A null or empty class list shows the empty view instead.
                    if (null != classList && classList.size() > 0) {
                        classRankAdapter.setData(classList);
                    } else {
                        listView.setEmptyView(emptyView);
                    }
                    break;
                // loading the class list failed
                case 196:
                    listView.setEmptyView(emptyView);
                    showToast(errorMessage);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ranking_data, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initByType();
    }

    private void initByType() {
        userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(activity);
        // Arguments must be present. A missing type reads as 0, which falls to default, so no
        // adapter, listener or request is set up.
        rankingType = getArguments().getInt(ARG_RANKING_TYPE, 0);
        switch (rankingType) {
            case TYPE_PUPIL_RANKING:
                listView.setOnItemClickListener(this);
                requestPupilRanking();
                rankingAdapter = new RankingAdapter(activity);
                listView.setAdapter(rankingAdapter);
                break;
            case TYPE_CLASS_RANKING:
                listView.setOnItemClickListener(classItemClickListener);
                requestClassRanking();
                classRankAdapter = new ClassRankAdapter(activity, classList);
                listView.setAdapter(classRankAdapter);
                break;
            default:
                break;
        }
    }

    private void requestClassRanking() {
        // With no user info no request is sent and the list stays empty.
        if (null != userInfo) {
            ClassInfoRequest request = new ClassInfoRequest("", "", 3);
            // Classes are looked up by the pupil's id set through setStudentId.
            request.setStudentId(userInfo.pupilId);
            startRequest(request, this);
        }
    }

    private void requestPupilRanking() {
        if (null != userInfo) {
            startRequest(new RankingRequest(userInfo.pupilId), this);
        }
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view_layout);
        listView = (ListView) rootView.findViewById(R.id.lsv_ranking_data);
        // Universal Image Loader pauses image loading while the list is scrolled by touch (true)
        // but not during a fling (false).
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    class RankingAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;

        public RankingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Avatars are decoded as RGB_565 and cached in memory, and the launcher icon is shown
            // when one fails to load.
            displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                    .showImageOnFail(R.drawable.ic_launcher)
                    .build();
        }

        @Override
        public int getCount() {
            // A null or empty list gives 0 rows.
            return rankingItems != null && rankingItems.size() > 0 ? rankingItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return rankingItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is stored as the row's tag at the end of the method, for new and recycled
            // rows alike, so a recycled convertView always carries one.
            ViewHolder holder = null;
            RankingInfo rankingInfo = (RankingInfo) getItem(position);
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_ranking_data, parent, false);
                holder.orderText = (TextView) convertView.findViewById(R.id.tv_order);
                holder.headerIcon = (CircleImageView) convertView.findViewById(R.id.iv_header_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_study_time);
                holder.dividerLine = convertView.findViewById(R.id.divider_line_view);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (null != rankingInfo) {
                // The avatar URL is ServerConfig.downloadUrlPrefix followed by the file name
                // ImageCache.getFileName derives from stuHeaderUrl.
                String url = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(rankingInfo.stuHeaderUrl);
                ImageLoader.getInstance().displayImage(url, holder.headerIcon, displayOptions);

                holder.timeText.setText(formatHours(rankingInfo.sumTime) + "h");
                // Row 0 is always drawn as the pupil's own entry: it shows "第" + rank + "名" in
                // black with the divider shown, while other rows show the pupil's name in light
                // black.
                if (0 == position) {
                    holder.nameText.setText("第" + rankingInfo.rank + "名");
                    holder.nameText.setTextColor(Color.BLACK);
                    holder.timeText.setTextColor(Color.BLACK);
                    holder.dividerLine.setVisibility(View.VISIBLE);
                } else {
                    holder.nameText.setText(rankingInfo.stuName);
                    holder.nameText.setTextColor(getResources().getColor(R.color.light_black));
                    holder.timeText.setTextColor(getResources().getColor(R.color.light_black));
                    holder.dividerLine.setVisibility(View.GONE);
                }

                // The order column shows "我" on row 0, medal drawables on rows 1 to 3, and the
                // plain position from row 4 on, so row 5 shows "5".
                if (0 == position) {
                    holder.orderText.setText("我");
                    holder.orderText.setBackground(null);
                } else if (1 == position) {
                    holder.orderText.setText("");
                    holder.orderText.setBackgroundResource(R.drawable.list_first);
                } else if (2 == position) {
                    holder.orderText.setText("");
                    holder.orderText.setBackgroundResource(R.drawable.list_second);
                } else if (3 == position) {
                    holder.orderText.setText("");
                    holder.orderText.setBackgroundResource(R.drawable.list_third);
                } else {
                    holder.orderText.setText(String.valueOf(position));
                    holder.orderText.setBackground(null);
                }
            }
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            private TextView orderText;
            private CircleImageView headerIcon;
            private TextView nameText;
            private TextView timeText;
            private View dividerLine;
        }
    }

    @Override
    public void onResult(int requestCode, ApiRequest response) {
        switch (requestCode) {
            case 195:
                if (response instanceof ClassInfoRequest) {
                    // classList is only replaced when the response is a ClassInfoRequest, but the
                    // 195 message is sent either way.
                    classList = ((ClassInfoRequest) response).getClassList();
                }
                handler.sendEmptyMessage(195);
                break;
            case 196:
                errorMessage = ((ClassInfoRequest) response).getErrorMessage();
                handler.sendEmptyMessage(196);
                break;
            case 307:
                if (response instanceof RankingRequest) {
                    RankingInfo rankingInfo = ((RankingRequest) response).getMyRank();
                    rankingItems = ((RankingRequest) response).getRankList();
                    if (null != rankingInfo) {
                        // Putting the own rank at index 0 moves the ranking's first entry to
                        // position 1, the row that gets the first medal.
                        rankingItems.add(0, rankingInfo);
                    }
                }
                Logger.log("----------size = " + rankingItems.size());
                handler.sendEmptyMessage(307);
                break;
            case 308:
                if (response instanceof RankingRequest) {
                    errorMessage = ((RankingRequest) response).getErrorMessage();
                }
                handler.sendEmptyMessage(308);
                break;
            default:
                break;
        }
    }

    protected void onClassSelected(ClassInfo info) {
        // A class ranking comes back under code 307, just like the pupil ranking, and the
        // handler's class-mode branch shows it.
        startRequest(new RankingRequest(userInfo.pupilId, info.classId), this);
    }

    /**
     * 判断是否需要切换数据
     * 
     * @return true(需要替换); false(不需要替换)
     */
    public boolean switchToClassAdapter() {
        // Only class mode with a ranking on screen switches back. Class taps stay blocked until
        // enableItemClick is called.
        if (rankingType == TYPE_CLASS_RANKING && classAdapterPending) {
            listView.setAdapter(classRankAdapter);
            classAdapterPending = false;
            return true;
        }
        return false;
    }

    public CharSequence formatHours(long time) {
        // time is divided by 3600 and rounded half up to two decimals. For example 5400 gives
        // 1.50, shown as "1.5", and 100 gives 0.03.
        BigDecimal bigDecimal = new BigDecimal(time).divide(new BigDecimal(3600), 2, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(bigDecimal.doubleValue());
    }

    private AdapterView.OnItemClickListener classItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickable) {
                // position indexes classList directly, which matches only while ClassRankAdapter
                // is the attached adapter.
                ClassInfo info = classList.get(position);
                if (null != info) {
                    onClassSelected(info);
                }
            }
        }
    };

    public void enableItemClick() {
        itemClickable = true;
    }
}
