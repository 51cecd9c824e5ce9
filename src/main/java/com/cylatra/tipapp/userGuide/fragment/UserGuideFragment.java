/*
 * onCreateView builds the list on arrayList, which starts empty, and then calls loadData. The
 * asynchronous response fills userGuideList and arrayList in the same order, so row i and entry i
 * are the same guide item. A tap reads the id and the description from userGuideList by that
 * index. The host must be a DashboardActivity that also implements FragmentUserGuide, because
 * onResume and onDestroy cast to both.
 */
package com.cylatra.tipapp.userGuide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity;
import com.cylatra.tipapp.howTo.activity.HowToDetailActivity;
import com.cylatra.tipapp.userGuide.model.Usability;
import com.cylatra.tipapp.userGuide.model.UserGuide;
import com.cylatra.tipapp.userGuide.network.UserGuideApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the user guide entries fetched for the current locale; tapping one opens its content in
 * HowToDetailActivity, marked as a user guide entry.
 */
public class UserGuideFragment extends Fragment {

    ListView listView;
    /**
     * Null until the first successful response. Rows only exist after it is set, so a tap never
     * finds it null.
     */
    List<Usability> userGuideList;
    UserGuideAdapter adapter;
    /**
     * The adapter's own backing list: loadData refills it in place rather than replacing it, which
     * is why notifyDataSetChanged is enough to show the new rows.
     */
    ArrayList<String> arrayList = new ArrayList<>();

    public static UserGuideFragment newInstance() {
        UserGuideFragment fragment = new UserGuideFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_user_guide, container, false);
        listView = (ListView) myView.findViewById(R.id.userGuideListView);
        adapter = new UserGuideAdapter(getContext(), R.layout.custom_list_user_guide, arrayList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HowToDetailActivity.class);
                intent.putExtra("ID", userGuideList.get(position).getId());
                intent.putExtra("DESCRIPTION", userGuideList.get(position).getDescription());
                intent.putExtra(HowToDetailActivity.USER_GUIDE, true);
                startActivity(intent);
            }
        });
        // Runs whenever the view is created, so coming back to this fragment fetches the guide
        // again.
        loadData();
        return myView;
    }

    public void loadData() {
        UserGuideApi apiService = UserGuideApi.retrofit.create(UserGuideApi.class);
        // The locale sent comes from a string resource, so it follows the app's resource language.
        apiService.getUserGuide(getString(R.string.locale)).enqueue(new Callback<UserGuide>() {
            @Override
            public void onResponse(Call<UserGuide> call, Response<UserGuide> response) {
                // A missing body or list leaves the rows as they were; onFailure does nothing, so
                // after a failed call the list also stays as it was.
                if (response.body() != null && response.body().getUsability() != null) {
                    userGuideList = response.body().getUsability();
                    // Clearing first keeps a reload from adding the rows twice.
                    arrayList.clear();
                    for (Usability usability : userGuideList) {
                        arrayList.add(usability.getDescription());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<UserGuide> call, Throwable t) {
            }
        });
    }

    @Override
    public void onResume() {
        // The cast below throws ClassCastException when the host activity is not a
        // DashboardActivity.
        super.onResume();
        ((DashboardActivity) getActivity()).setDashboardTitle(R.string.main_menu_label_userGuide);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((FragmentUserGuide) getContext()).onDestroyUserGuide();
    }

    /**
     * Implemented by the host activity, which is told when the guide list goes away.
     */
    public interface FragmentUserGuide {
        /**
         * Called from this fragment's onDestroy through a cast of its context, so a host that does
         * not implement this interface makes that cast throw.
         */
        void onDestroyUserGuide();
    }
}
