/*
 * Builds ViewPager banner pages from a device's advertisements. When there is more than one
 * advertisement, getCount reports a practically endless count, and instantiateItem maps each page
 * position back into the list with a modulo, so the same advertisements repeat as the user swipes.
 * Only advertisements of type 0 get a filled-in page, with an image loaded by Glide, a title and,
 * when the title is not empty, a subtitle. Tapping such a page looks up the advertisement's
 * device, broadcasts an unread-count refresh and opens the customer service screen for that
 * device.
 */
package com.dravivia.doorbell.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.R;
import com.dravivia.doorbell.model.Advertisement;
import com.dravivia.doorbell.model.Device;
import com.dravivia.onlinehelp.views.CustomerServiceCenter;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<Advertisement> banners;
    private LayoutInflater inflater;
    Context context;

    public BannerPagerAdapter(Context context, Device device) {
        this.banners = device.getAdvertisements();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the page view that instantiateItem returned, so removing it
        // reverses the addView made there.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // More than one banner scrolls endlessly
        return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page uses its own inflated view as its key object, so an identity comparison is
        // enough.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView;
        TextView titleView;
        TextView subtitleView;

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_banner_container, null);
        // Maps the virtual position onto a real banner: with 3 banners, position 7 gives index 1.
        // With one banner the count is 1, so only position 0 is requested, and with none no page
        // is built at all.
        final int index = position % banners.size();
        // Any other type keeps the bare container layout inflated above, with no image, no text
        // and no click handler.
        if (banners.get(index).getType() == 0) {

            if (!TextUtils.isEmpty(banners.get(index).getTitle())) {
                layout = (RelativeLayout) inflater.inflate(R.layout.item_title_banner_view, null);
                titleView = (TextView) layout.findViewById(R.id.title);
                subtitleView = (TextView) layout.findViewById(R.id.sub_title);
                imageView = (ImageView) layout.findViewById(R.id.container);
                imageView.setImageResource(R.mipmap.banner_default);
                // Glide.with(context) ties the image request to the adapter's context.
                Glide.with(context).load(banners.get(index).getImageUrl()).into(imageView);
                titleView.setText(banners.get(index).getTitle());
                subtitleView.setText(banners.get(index).getContent());
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap reads the banner through the captured index when it happens; if
                        // no device matches the advertisement's device id, the tap does nothing.
                        Intent intent = new Intent(context, CustomerServiceCenter.class);
                        Device device = DoorbellApplication.findDevice(banners.get(index).getDeviceId());
                        if (device != null) {
                            Intent intentRefresh = new Intent();
                            // The refresh broadcast is sent before the screen opens, and only when
                            // a device was found.
                            intentRefresh.setAction("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT");
                            context.sendBroadcast(intentRefresh);
                            intent.putExtra("DEVICE_EXTRA", device);
                            intent.putExtra("CUSTOMER_SERVICE_FROM_ADVERTISEMENT", true);
                            context.startActivity(intent);
                        }
                    }
                });

            } else {
                // An empty title gets the same layout and tap behaviour as above, but the subtitle
                // is cleared instead of showing the advertisement's content.
                layout = (RelativeLayout) inflater.inflate(R.layout.item_title_banner_view, null);
                titleView = (TextView) layout.findViewById(R.id.title);
                subtitleView = (TextView) layout.findViewById(R.id.sub_title);
                imageView = (ImageView) layout.findViewById(R.id.container);
                imageView.setImageResource(R.mipmap.banner_default);
                Glide.with(context).load(banners.get(index).getImageUrl()).into(imageView);
                titleView.setText(banners.get(index).getTitle());
                subtitleView.setText("");
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CustomerServiceCenter.class);
                        Device device = DoorbellApplication.findDevice(banners.get(index).getDeviceId());
                        if (device != null) {
                            Intent intentRefresh = new Intent();
                            intentRefresh.setAction("ACTION_REFRESH_ADVERTISE_UNREAD_COUNT");
                            context.sendBroadcast(intentRefresh);
                            intent.putExtra("DEVICE_EXTRA", device);
                            intent.putExtra("CUSTOMER_SERVICE_FROM_ADVERTISEMENT", true);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
        // The page is attached to the pager's container here and removed again in destroyItem.
        container.addView(layout);
        return layout;
    }
}
