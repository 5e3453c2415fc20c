/*
 * Renders a ListView of redemption log entries, each a JSON object in the array given at
 * construction. getView inflates a fresh row per call, splits the entry's reward string into code,
 * method and amount, and fills the time, amount, account and status views. Status text comes from
 * a string resource named after the status number. An entry with status 0 instead shows a redeem
 * button, which opens RedeemActivity for a result with the entry's id and reward string.
 */
package com.vellenia.bc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vellenia.bc.R;
import com.vellenia.bc.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardLogAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Must be non-null, because getCount reads its length directly.
     */
    private JSONArray rewards;

    @Override
    public Object getItem(int i) {
        return getLog(i);
    }

    public RewardLogAdapter(Activity activity, JSONArray rewards) {
        this.activity = activity;
        this.rewards = rewards;
    }

    @Override
    public int getCount() {
        return this.rewards.length();
    }

    /**
     * Returns null if the entry is missing or is not an object.
     */
    public JSONObject getLog(int position) {
        try {
            return this.rewards.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_view_reward_log, parent, false);

        TextView time = view.findViewById(R.id.time);
        TextView amount = view.findViewById(R.id.amount);
        TextView account = view.findViewById(R.id.account);
        TextView status = view.findViewById(R.id.status);
        Button button = view.findViewById(R.id.redeemButton);

        JSONObject log = getLog(position);
        try {
            final String reward = log.getString("reward");
            final int rewardId = log.getInt("reward_id");
            // The reward string is expected as code:method:amount with at least three parts; e.g.
            // c:paypal:5 gives code c, method paypal and amount 5.
            String[] parts = reward.split(":");

            String code = parts[0];
            String method = parts[1];
            int amountNumber = Integer.parseInt(parts[2]);

            String amountText = String.format(activity.getString(R.string.amount), String.valueOf(amountNumber));

            String methodText = Utils.getStringByName(method);
            String codeText = Utils.getStringByName(code);
            // Rows whose method is paypal omit the code text; other methods append it after the
            // method name.
            if (method.equals("paypal")) {
                amount.setText(amountText + " " + methodText);
            } else {
                amount.setText(amountText + " " + methodText + " " + codeText);
            }

            String accountText = log.getString("account");
            // An empty account shows a double-dash placeholder.
            account.setText(accountText.isEmpty() ? "--" : accountText);

            String timeText = log.getString("redemption_time");
            // Keeps only the text before the first space of the redemption time.
            time.setText(timeText != "null" ? timeText.substring(0, timeText.indexOf(" ")) : "--");

            int statusNumber = log.getInt("status");
            // getIdentifier returns 0 when no reward_status_<n> string exists, which selects the
            // error text below.
            int statusStringId = activity.getResources().getIdentifier("reward_status_" + statusNumber, "string", activity.getPackageName());
            status.setText(statusStringId != 0 ? activity.getResources().getString(statusStringId) : activity.getString(R.string.error));
            // Status 0 swaps the status label for the redeem button; INVISIBLE keeps the hidden
            // view's layout space.
            if (statusNumber == 0) {
                status.setVisibility(View.INVISIBLE);
                button.setVisibility(View.VISIBLE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(activity, RedeemActivity.class);
                        intent.putExtra("rewardId", rewardId);
                        intent.putExtra("reward", reward);
                        // Request code 1 lets the host activity recognise the result coming back
                        // from RedeemActivity.
                        activity.startActivityForResult(intent, 1);
                    }
                });
            } else {
                status.setVisibility(View.VISIBLE);
                button.setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an entry when the data changes.
        return position;
    }
}
