/*
 * Second tab of the reward screen: lists the user's redeem history. Each time the fragment resumes
 * it asks the backend for the log. On a reply without an error it reads the log from AppSession
 * and shows it in a ListView, whose empty view shows a no-reward text.
 */
package com.vellenia.bc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.network.NetworkManager;
import com.vellenia.bc.network.ResponseCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRewardFragment extends Fragment {

    private ListView logList;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_reward, container, false);

        logList = view.findViewById(R.id.logList);
        emptyText = view.findViewById(R.id.textNoLog);
        // The empty view shows whenever the list has no adapter or zero rows, including before the
        // first reply arrives.
        logList.setEmptyView(emptyText);

        return view;
    }

    private void requestRedeemLog() {
        NetworkManager.getInstance().reqGetRedeemLog(new ResponseCallback() {
            @Override
            public void onResult(JSONObject result, Map<String, String> headers) {
                handleLogResponse(result, headers);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requested on every resume, so returning to this tab refreshes the log.
        requestRedeemLog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void handleLogResponse(JSONObject result, Map<String, String> headers) {
        // Redeem log
        if (!result.has("error")) {
            // Error replies leave the previous list in place.
            showLog();
        }
    }

    private JSONArray getRedeemLog() {
        return AppSession.getInstance().getRedeemLog();
    }

    private void showLog() {
        emptyText.setText(R.string.no_reward);
        // The rows come from AppSession, not from the reply object, and each call replaces the old
        // adapter with a new one.
        RewardLogAdapter adapter = new RewardLogAdapter(getActivity(), getRedeemLog());
        logList.setAdapter(adapter);
    }
}
