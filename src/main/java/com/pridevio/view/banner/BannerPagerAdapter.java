/*
 * Supplies one ImageView per banner page and loads that page's URL through the shared Universal
 * Image Loader instance. getCount reports a huge virtual count so the pager can keep moving
 * forward, and every position is folded back to an index in imageUrls with modulo. getRealCount
 * gives the indicator and the auto-scroller the true list size, and page taps reach an optional
 * listener with the real index.
 */
package com.pridevio.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * the adapter for {@link BannerViewPager}
 */
public class BannerPagerAdapter extends RecyclingPagerAdapter {
    private List<String> imageUrls;
    private Context context;
    private OnPageClickListener pageClickListener;

    public BannerPagerAdapter(Context context, List<String> imageUrls) {
        init();
        this.context = context;
        this.imageUrls = imageUrls; 
    }

    private void init() {
    }

    @Override
    public int getCount() {
        // An empty list gives 0 pages; otherwise Integer.MAX_VALUE virtual pages, so positions run
        // far past the list and must go through toRealPosition.
        return imageUrls.size() <= 0 ? 0 : Integer.MAX_VALUE;
    }
    /**
     * count position because of virtual positions.
     *
     * @param position the virtual position
     * @return the real position
     */
    private int toRealPosition(int position) {
        int realCount = imageUrls.size();
        // Reached only with a nonempty list, because an empty one yields no pages to bind; for
        // example, 4 URLs and position 9 give index 1.
        return position % realCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ImageViewHolder viewHolder;
        // A new ImageView carries its holder in its tag, and a recycled view handed back by the
        // RecycleBin returns that holder from the same tag.
        if(convertView == null) {
            viewHolder = new ImageViewHolder();
            convertView = new ImageView(context);
            viewHolder.imageView = (ImageView) convertView;
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(imageUrls.get(toRealPosition(position)),viewHolder.imageView);
        // The click listener is replaced on every bind, so it reports this binding's position
        // rather than the position from the view's earlier use.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pageClickListener != null) {
                    pageClickListener.onPageClick(toRealPosition(position));
                }
            }
        });
        return convertView;
    }

    private static class ImageViewHolder {
        ImageView imageView;
    }

    public int getRealCount() {
        return imageUrls.size();
    }

    public void setOnPageClickListener(OnPageClickListener pageClickListener) {
        this.pageClickListener = pageClickListener;
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }


}
