/*
 * First tab of the reward screen: turns the USA section of the session config into one group per
 * payment method and shows them in a vertical list through CountryRewardAdapter, which draws each
 * group's rewards. The groups are built once, when the view is created.
 */
package com.vellenia.bc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.data.PaymentMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseRewardFragment extends Fragment {

    private RecyclerView rewardRecycler;
    private CountryRewardAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_reward, container, false);

        rewardRecycler = view.findViewById(R.id.recycleViewCountryRewards);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rewardRecycler.setLayoutManager(layoutManager);

        // The activity is passed so that the adapter can finish it after a reward is confirmed.
        adapter = new CountryRewardAdapter("usa", buildCountryRewards(), getActivity());
        rewardRecycler.setAdapter(adapter);

        return view;
    }

    // One reward group per payment method offered in the USA
    public List<CountryRewardGroup> buildCountryRewards() {
        List<CountryRewardGroup> groups = new ArrayList<>();

        JSONObject usaRewards = AppSession.getInstance().getConfig().getCountryRewardList("usa");

        // With no USA section the list stays empty and the adapter shows no rows.
        if (usaRewards != null) {
            // Loop through each reward group
            for (int i = 0; i < PaymentMethods.paymentMethods.length; i++) {
                String rewardType = PaymentMethods.paymentMethods[i];
                JSONArray items;
                // getJSONArray throws when the method key is missing or is not an array, and that
                // method is then skipped. Groups therefore keep PaymentMethods order minus the
                // absent ones: with three methods and only the first and third present, the list
                // has two groups.
                try {
                    items = usaRewards.getJSONArray(rewardType);
                    CountryRewardGroup group = new CountryRewardGroup();
                    // CountryRewardAdapter builds the "reward_name_" string key and the paypal
                    // check from the reward type.
                    group.rewardType = rewardType;
                    group.rewards = items;
                    groups.add(group);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return groups;
    }

    /**
     * Inner (non-static) class, so each instance holds a reference to the fragment; rewards is the
     * group's raw JSON array.
     */
    public class CountryRewardGroup {
        public String rewardType;
        public JSONArray rewards;
    }
}
