package com.cylatra.tipapp.banner;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.BuildVersionUtil;
import com.cylatra.tipapp.banner.adapter.LayoutAdapter;
import com.cylatra.tipapp.banner.model.BannerResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Pager of banner images with a row of page dots below it; the banner list is read from the
 * fragment arguments.
 */
public class BannerFragment extends Fragment {

    private static final String BANNERDATA = "bannerData";

    BannerResponse data;

    RecyclerViewPager bannerViewPager;
    LinearLayout layoutPaging;


    public BannerFragment() {
    }

    /**
     * Passes the banner list through the arguments bundle, so it comes back when the system
     * recreates the fragment.
     */
    public static BannerFragment newInstance(BannerResponse banner) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putParcelable(BANNERDATA, banner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner,
                container,
                false);
        // init instances
        initInstances(view);


        // if arguments / data is exist
        if (getArguments() != null) {
            // data stays null when no arguments were set, and the adapter constructor and
            // setupLayoutPaging both call data.getBanner().
            data = getArguments().getParcelable(BANNERDATA);
        }

        bannerViewPager = (RecyclerViewPager) view.findViewById(R.id.bannerViewPager);
        LinearLayoutManager layout = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        // A swipe past 15% of the page width is enough to move to the next page.
        bannerViewPager.setTriggerOffset(0.15f);
        // Set fling factor.
        bannerViewPager.setFlingFactor(0.25f);
        bannerViewPager.setLayoutManager(layout);
        // The adapter is built with data and reads the banner list straight away, so data must
        // already be set here.
        bannerViewPager.setAdapter(new LayoutAdapter(getContext(), bannerViewPager, data));
        bannerViewPager.setHasFixedSize(true);
        bannerViewPager.setLongClickable(true);

        layoutPaging = (LinearLayout) view.findViewById(R.id.layoutPaging);
        // Draws the dots once at the start; the scroll listener redraws them on each scroll state
        // change.
        setupLayoutPaging();

        // Add Timer for auto scroll viewpager
        Timer timer = new Timer("schedule", true);
        // The first auto-advance runs after 5000 ms; the daemon timer thread hands it to the main
        // thread, and goNextBanner then schedules each next step itself.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                bannerViewPager.post(() -> goNextBanner());
            }
        }, 5000);

        // listener
        bannerViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {

            /**
             * Callback method to be invoked when the RecyclerView has
             * been scrolled. This will be called after the scroll has
             * completed.
             * <p>
             * This callback will also be called if visible item range
             * changes after a layout calculation. In that case, dx and
             * dy will be 0.
             *
             * @param recyclerView The RecyclerView which scrolled.
             * @param dx           The amount of horizontal scroll.
             * @param dy           The amount of vertical scroll.
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The dots are rebuilt from scratch whenever the scroll state changes, so the
                // highlighted dot follows the page the user lands on.
                setupLayoutPaging();

            }

        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initInstances(View rootView) {
        // init instances
    }

    /**
     * Rebuilds one dot per banner and highlights the dot at the current position. Nothing changes
     * while the position is -1.
     */
    public void setupLayoutPaging() {
        int current = bannerViewPager.getCurrentPosition();
        Log.v("current", current + "");
        if(current > -1) {
            layoutPaging.removeAllViews();
            for (int i = 0; i < data.getBanner().size(); i++) {
                // The dot size is a dimension in pixels rounded to whole pixels; the 5 px side
                // margins are raw pixels, not dp.
                Float sizeIcon = getResources().getDimension(R.dimen.paging_icon);
                LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(Math.round(sizeIcon), Math.round(sizeIcon));
                marginLayoutParams.setMargins(5, 0, 5, 0);
                ImageView iv = new ImageView(getContext());
                if (i == current) {
                    iv.setImageDrawable(BuildVersionUtil.getDrawable(getContext(), R.drawable.paging_current));
                } else {
                    iv.setImageDrawable(BuildVersionUtil.getDrawable(getContext(), R.drawable.paging));
                }
                iv.setLayoutParams(marginLayoutParams);
                layoutPaging.addView(iv);
            }
        }
    }

    /**
     * Moves to the next banner and wraps from the last one to index 0. For example, with 3 banners
     * the order is 0, 1, 2, 0. Each call then schedules the next call 5000 ms later on a new
     * timer, which runs it on the main thread.
     */
    public void goNextBanner() {
        // auto scroll to next index
        int current = bannerViewPager.getCurrentPosition();
        // if we scroll at end, back to first index
        if(current == data.getBanner().size() - 1) {
            // Set to -1 so that current + 1 below becomes 0.
            current = -1;
        }
        bannerViewPager.smoothScrollToPosition(current + 1);

        Timer timer = new Timer("schedule", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                bannerViewPager.post(() -> goNextBanner());
            }
        }, 5000);
    }

}
