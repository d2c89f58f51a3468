/*
 * Full-screen photo viewer. It reads a list of image URLs and a start index from the launching
 * Intent, and builds a pager with one Picasso-loaded page per URL. It links a dot indicator to the
 * pager and opens on the requested page. The back arrow closes the screen.
 */
package com.renrevo.ordermanagement.ui.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevo.ordermanagement.R;
import com.renrevo.ordermanagement.utils.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Order_View_Full_Image_Activity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView txt_header;
    private PagerAdapter adapter;
    private CirclePageIndicator indicator;
    private float density;
    private ViewPager viewpager;
    private int photo_position = 0;
    /**
     * Starts as an empty list, which onCreate replaces with the list from the Intent.
     */
    private ArrayList<String> photo_array = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_view_full_image_activity);
        txt_header = findViewById(R.id.txt_header);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_header.setText(getResources().getString(R.string.view_full_image));

        Intent mIntent = getIntent();
        if (mIntent != null) {
            photo_array = mIntent.getStringArrayListExtra("photo_array");
            // A default of 0 opens the first photo when no index was passed.
            photo_position = mIntent.getIntExtra("photo_position", 0);
        }

        density = getResources().getDisplayMetrics().density;
        viewpager = findViewById(R.id.pager_view);
        indicator = findViewById(R.id.indicator_view);

        // The pager and indicator are set up only when there is at least one URL. Otherwise the
        // screen shows an empty pager.
        if (photo_array.size() > 0) {
            try {
                adapter = new Order_View_Full_Image_Activity.ViewPagerAdapter_Full_View(this, photo_array);
                viewpager.setAdapter(adapter);
                indicator.setViewPager(viewpager);
                indicator.setRadius(5 * density);

                indicator.setPageColor(getResources().getColor(R.color.bg_main_color));
                indicator.setFillColor(getResources().getColor(R.color.bg_white_color));
                indicator.setStrokeColor(getResources().getColor(R.color.bg_main_color));
                indicator.setStrokeWidth(1 * density);
                // This runs after setAdapter so the pager knows how many pages there are.
                // ViewPager clamps an index past the end to the last page.
                viewpager.setCurrentItem(photo_position);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();

        }
    }

    /**
     * Works like the detail screen's adapter, but inflates item_full_image and has no tap action.
     * The root of that layout must be a RelativeLayout because of the casts below.
     */
    class ViewPagerAdapter_Full_View extends PagerAdapter {

        Context context;
        int position = 3;
        LayoutInflater inflater;
        ArrayList<String> photo_array;


        public ViewPagerAdapter_Full_View(Order_View_Full_Image_Activity mainActivity, ArrayList<String> photo_array) {

            this.context = mainActivity;
            this.photo_array = photo_array;

        }

        @Override
        public int getCount() {
            return photo_array.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == ((RelativeLayout) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_full_image, container, false);

            ImageView ima1 = view.findViewById(R.id.ima1);
            try {
                // A failed download shows the error image, and exceptions thrown while building
                // the request are logged.
                Picasso.get().load(photo_array.get(position)).placeholder(R.mipmap.placeholder).error(R.mipmap.error).into(ima1);
            } catch (Exception e) {
                Log.e("Exception", "" + e.toString());
            }

            ((ViewPager) container).addView(view, 0);

            // The page view itself is the key object that isViewFromObject compares against.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // remove a page
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

    }
}
