/*
 * Binds one topic record to a list row that shows a display number, subject name, knowledge point,
 * creation time, a seckill badge and up to three topic images, and opens the topic viewer when the
 * row is tapped. setDisplayNumber must be called before bindData, because bindData shows
 * displayNumber exactly as set. topics is read when the row is tapped, and the click handler packs
 * it into a Bundle together with the bound record. Images come through the shared ImageLoader with
 * memory-only caching, and a shared listener sizes each image view from the screen width and the
 * image's aspect ratio.
 */
package com.pridevio.view.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public  class TodayTopicViewHolder extends BaseViewHolder {
	private	TextView numberView;
	private TextView subjectView;
	private TextView timeView;
    private TextView knowledgeView,seckillView;
	private ImageView topicImageView;
	private ImageView topicImageView2;
	private ImageView topicImageView3;
	/**
	 * The record bound most recently; it stays null until bindData first receives data, and until
	 * then a tap does nothing.
	 */
	private CreateTopicInfo topicInfo;
	/**
	 * Formats creation times as 24-hour hours and minutes, for example 14:05, in the default time
	 * zone.
	 */
	private SimpleDateFormat timeFormat;
	private List<CreateTopicInfo> topics;
	/**
	 * Shown as given; bindData does not derive the number from the record's place in topics.
	 */
	private int displayNumber;
	private Context context;
	public TodayTopicViewHolder(View itemView,Context context) {
		super(itemView,context);
		this.context=context;
		timeFormat=new SimpleDateFormat("HH:mm");
		numberView=(TextView) itemView.findViewById(R.id.item_tv_number);
		seckillView=(TextView) itemView.findViewById(R.id.item_ti_miao_sha);
		knowledgeView=(TextView) itemView.findViewById(R.id.item_tv_knowlege);
		subjectView=(TextView) itemView.findViewById(R.id.item_tv_subject);
		topicImageView=(ImageView) itemView.findViewById(R.id.item_iv_topic_image);
		topicImageView2=(ImageView) itemView.findViewById(R.id.item_iv_topic_image1);
		topicImageView3=(ImageView) itemView.findViewById(R.id.item_iv_topic_image2);
		timeView=(TextView) itemView.findViewById(R.id.item_tv_time);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(topicInfo!=null){
					// Builds the SubjectInfo from the record's subject type and the display name
					// CommonUtils gives for that type.
					SubjectInfo subjectInfo=new SubjectInfo(topicInfo.mSubjectType,CommonUtils.getSubjectName(topicInfo.mSubjectType));
					Intent intent=new Intent(TodayTopicViewHolder.this.context,TopicViewActivityNew.class);
					Bundle bundle=new Bundle();
					bundle.putBoolean("getAllSimilartyTopic", true);
					bundle.putSerializable("topicInfo", topicInfo);
					bundle.putSerializable("subjectInfo", subjectInfo);
					// The list is copied element by element into a BaseInfo array for the Bundle;
					// a null or empty list leaves the "topics" key out.
					if(topics!=null&&topics.size()>0){
						BaseInfo[] baseInfos=new BaseInfo[topics.size()];
						for(int i=0;i<topics.size();i++){
							baseInfos[i]=topics.get(i);
						}
						bundle.putSerializable("topics", baseInfos);
					}
					intent.putExtras(bundle);
					TodayTopicViewHolder.this.context.startActivity(intent);
				}
			}
		});
	}
	
	public List<CreateTopicInfo> getTopics() {
		return topics;
	}

	public void setTopics(List<CreateTopicInfo> topics) {
		this.topics = topics;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

	@Override
    public void bindData(Object data) {
	    super.bindData(data);
        // Null data leaves every view untouched.
        if(data!=null){
	        // Binding the same object again (compared by identity, not equals) only logs, so the
	        // views keep what they already show.
	        if(topicInfo!=null&&data==topicInfo){
		        Logger.log("--TodayTopicViewHolder--initData--mKnowledgePoint="+topicInfo.mKnowledgePoint+",this="+this);
	        }else{
		        topicInfo=(CreateTopicInfo) data;
		        if(topicInfo!=null){
			        Logger.log("--TodayTopicViewHolder--initData--position="+getPosition()+",oldPosition="+getOldPosition()+",mInfos="+topics);
			        if(topics!=null&&topics.size()>0){
				        for(int i=0;i<topics.size();i++){
					        if(topics.get(i)==topicInfo){
						        int temp=i+1;
					        }
				        }
			        }
			        numberView.setText(String.valueOf(displayNumber));
			        // The badge shows only when topicSource contains "题秒杀"; an empty or null
			        // source hides it.
			        if(!TextUtils.isEmpty(topicInfo.topicSource)){
				        if(topicInfo.topicSource.contains("题秒杀")){
					        seckillView.setVisibility(View.VISIBLE);
				        }else{
					        seckillView.setVisibility(View.GONE);
				        }
			        }else{
				        seckillView.setVisibility(View.GONE);
			        }
			        if(!TextUtils.isEmpty(topicInfo.mKnowledgePoint)){
				        knowledgeView.setText(topicInfo.mKnowledgePoint);
			        }else{
				        // Records without a knowledge point get the fixed placeholder text instead
				        // of an empty label.
				        knowledgeView.setText("未指定知识点");
			        }
			        subjectView.setText(CommonUtils.getSubjectName(topicInfo.mSubjectType));
			        // mCreateTime is taken as epoch milliseconds, which is what Date(long)
			        // expects.
			        timeView.setText(timeFormat.format(new Date(topicInfo.mCreateTime)));
			        // mTopUrlKey holds one image key or several comma-separated keys
			        String imageUrl;
			        if(topicInfo.mTopUrlKey.contains(",")){
				        String[] urlArrays=topicInfo.mTopUrlKey.split(",");
				        // Two keys fill the first two image views and hide the third, and three
				        // keys fill all three; any other number of parts changes none of the image
				        // views.
				        if(urlArrays.length==2){
					        // Each URL is the server download prefix followed by the file name
					        // that ImageCache derives from one key.
					        imageUrl = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(urlArrays[0]);
					        ImageLoader.getInstance().displayImage(imageUrl, topicImageView,displayOptions, imageListener);
					        topicImageView.setVisibility(View.VISIBLE);
					        imageUrl = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(urlArrays[1]);
					        ImageLoader.getInstance().displayImage(imageUrl, topicImageView2,displayOptions, imageListener);
					        topicImageView2.setVisibility(View.VISIBLE);
					        topicImageView3.setVisibility(View.GONE);
				        }else if(urlArrays.length==3){
					        imageUrl = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(urlArrays[0]);
					        ImageLoader.getInstance().displayImage(imageUrl, topicImageView,displayOptions, imageListener);
					        topicImageView.setVisibility(View.VISIBLE);
					        imageUrl = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(urlArrays[1]);
					        ImageLoader.getInstance().displayImage(imageUrl, topicImageView2,displayOptions, imageListener);
					        topicImageView2.setVisibility(View.VISIBLE);
					        imageUrl = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(urlArrays[2]);
					        ImageLoader.getInstance().displayImage(imageUrl, topicImageView3,displayOptions, imageListener);
					        topicImageView3.setVisibility(View.VISIBLE);
				        }
			        }else{
				        // A single key fills only the first view and hides the other two, which a
				        // recycled row may still be showing.
				        imageUrl = ServerConfig.downloadUrlPrefix+ ImageCache.getFileName(topicInfo.mTopUrlKey);
				        ImageLoader.getInstance().displayImage(imageUrl, topicImageView,displayOptions, imageListener);
				        topicImageView.setVisibility(View.VISIBLE);
				        topicImageView2.setVisibility(View.GONE);
				        topicImageView3.setVisibility(View.GONE);
			        }
		        }
		        // The bound record is also stored on the row view under R.id.tag_first, so code
		        // holding only the row view can reach its record.
		        itemView.setTag(R.id.tag_first, topicInfo);
	        }
        }

    }
	private boolean showLoading = true;
	/**
	 * Instance initializers run before the constructor body, so these options and imageListener
	 * below are ready when bindData first uses them. The disk cache is off, and the loading and
	 * failure drawables fill the view in the meantime.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(false)
	.showImageOnLoading(R.drawable.topic_loading)
	.showImageOnFail(R.drawable.topic_load_fail).build();

	/**
	 * Static nested class, so it holds no reference to a holder and one instance can serve all
	 * three image views.
	 */
	private static class TopicImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
			// Without a bitmap there is no ratio to apply, so the placeholder size set in
			// onLoadingStarted stays.
			if(loadedImage!=null){
				ImageView imageView=(ImageView) view;	
				if(imageView!=null){
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					// The width is the screen width minus 28dp on each side: a 1080px screen at
					// density 3 gives 1080 - 168 = 912. The height keeps the bitmap's aspect
					// ratio, so a 600x400 image gives 912 / 600 * 400 = 608.
					params.width =  ClientApplication.getScreenWidth()-(int)(28*2*CommonUtils.density);
					params.height = (int)((float)params.width/loadedImage.getWidth()*loadedImage.getHeight());
					imageView.setLayoutParams(params);
				}
			}
		}
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ImageView imageView=(ImageView) view;		
			if(imageView!=null){
				// Before a bitmap arrives the view gets the same width, a fixed 251dp height and
				// the loading drawable.
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = ClientApplication.getScreenWidth()-(int)(28*2*CommonUtils.density);
				params.height = (int)(251*CommonUtils.density);
				imageView.setLayoutParams(params);
				imageView.setImageResource(R.drawable.topic_loading);
			}
		}
	}
    
	/**
	 * One listener per holder, passed to every displayImage call in bindData.
	 */
	private TopicImageListener imageListener=new TopicImageListener();
	
}
