/*
 * Shows a list of how-to entries fetched for the app's locale, and opens a detail screen for the
 * entry the user taps. onCreateView calls loadData, which starts an asynchronous request; when the
 * response arrives, the callback fills arrayList with each entry's description. The adapter wraps
 * that same list, so notifyDataSetChanged refreshes the rows. userGuideList keeps the full entries
 * so that a tapped position can pass that entry's id and description on. The host activity must be
 * a DashboardActivity for the title call and must implement UserGuideFragment.FragmentUserGuide
 * for the destroy notice.
 */
package com.cylatra.tipapp.howTo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity;
import com.cylatra.tipapp.howTo.activity.HowToDetailActivity;
import com.cylatra.tipapp.userGuide.fragment.UserGuideAdapter;
import com.cylatra.tipapp.userGuide.fragment.UserGuideFragment;
import com.cylatra.tipapp.userGuide.model.Usability;
import com.cylatra.tipapp.userGuide.model.UserGuide;
import com.cylatra.tipapp.userGuide.network.UserGuideApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HowToFragment extends Fragment {


    ListView listView;
    /**
     * Entries from the last successful response, kept in the same order as the descriptions in
     * arrayList, so one row position indexes both lists.
     */
    List<Usability>  userGuideList;
    UserGuideAdapter adapter;
    /**
     * Description strings shown by the adapter; loadData replaces this list before the adapter is
     * built.
     */
    ArrayList<String> arrayList;

    int change  = 0;

    public HowToFragment() {
        // Required empty public constructor
    }

    public static HowToFragment newInstance() {
        HowToFragment fragment = new HowToFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView =  inflater.inflate(R.layout.fragment_user_guide, container, false);
        listView = (ListView) myView.findViewById(R.id.userGuideListView);
        arrayList =  new ArrayList<>();

        // loadData assigns a new arrayList, so the adapter must be created after this call to wrap
        // the list the callback fills. Retrofit delivers the callback later on the main thread,
        // and by then adapter is already set.
        loadData();
        adapter = new UserGuideAdapter(getContext(), R.layout.custom_list_user_guide, arrayList);
        listView.setAdapter(adapter);

        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight into userGuideList because both lists were filled
                // in the same loop.
                String userID = userGuideList.get(position).getId();
                Intent intent = new Intent(getActivity() ,  HowToDetailActivity.class);
                intent.putExtra("ID",userID);
                intent.putExtra("DESCRIPTION",userGuideList.get(position).getDescription());
                startActivity(intent);
            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void loadData() {
        UserGuideApi apiService = UserGuideApi.retrofit.create(UserGuideApi.class);
        Call<UserGuide> user = apiService.getHowTo(getString(R.string.locale));
        arrayList = new ArrayList<>();

        user.enqueue(new Callback<UserGuide>() {
            @Override
            public void onResponse(Call<UserGuide> call, Response<UserGuide> response) {
                // A null body, as Retrofit gives for a non-success status, leaves the list empty;
                // onFailure below also does nothing, so failed loads just show no rows.
                if(response.body() != null) {
                    userGuideList = response.body().getUsability();
                    Log.i("body ", "Result = " + new Gson().toJson(userGuideList));

                    for (Usability usability : userGuideList) {
                        arrayList.add(usability.getDescription());
                        Log.v("api", usability.getDescription());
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
        super.onResume();
        ((DashboardActivity) getActivity()).setDashboardTitle(R.string.main_menu_label_how_to);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((UserGuideFragment.FragmentUserGuide) getContext()).onDestroyUserGuide();
    }

    public interface FragmentUserGuide {
        public void onDestroyUserGuide();
    }

}
