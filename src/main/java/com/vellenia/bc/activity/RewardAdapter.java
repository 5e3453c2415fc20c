/*
 * Feeds a RecyclerView with one row per entry of a JSON array of reward codes, for a fixed country
 * and reward type. RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to
 * createHolder and bindHolder. createHolder also captures the Context that bindHolder later uses
 * for strings and resources. Each bound row reads the shared server config from AppSession to show
 * the amount and the click cost, and picks its background by reward type. Clicks go to an optional
 * OnRewardClickListener with the row's current adapter position.
 */
package com.vellenia.bc.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.data.ServerSettingData;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the reward codes for one country and reward type. A null code array shows an empty list.
 */
public class RewardAdapter extends RecyclerView.Adapter {
    /**
     * Set in createHolder from the parent, so it is null until the first holder is created;
     * bindHolder depends on that order.
     */
    private Context context;
    private String countryCode;
    private String rewardType;
    /**
     * Entries are read by position as strings; null means zero items.
     */
    private JSONArray rewardCodes;
    private OnRewardClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder((RewardAdapter.RewardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RewardAdapter(String countryCode, String rewardType, JSONArray codes) {
        this.countryCode = countryCode;
        this.rewardType = rewardType;
        this.rewardCodes = codes;
    }

    public void setListener(OnRewardClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when the array is null or the entry at that position is missing. bindHolder
     * then leaves the row's views untouched.
     */
    public String getCode(int position) {
        if (this.rewardCodes != null) {
            try {
                return this.rewardCodes.getString(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return this.rewardCodes == null ? 0 : this.rewardCodes.length();
    }

    public RewardViewHolder createHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_reward_sub, parent, false);
        return new RewardViewHolder(view);
    }

    public void bindHolder(final RewardViewHolder holder, int position) {
        String code = getCode(position);
        if (code != null) {
            ServerSettingData config = AppSession.getInstance().getConfig();
            // The amount is the number the config extracts from the code; it is both displayed and
            // used as the cost key below.
            int amountInt = config.getFirstNumber(code);
            // The amount string resource is a format template filled with the integer amount.
            String amount = String.format(this.context.getString(R.string.amount), amountInt);
            holder.amountView.setText(amount);

            // The cost depends on the country, the reward type and the amount, not on the code
            // string itself.
            int cost = config.getHongbaoClicks(this.countryCode, this.rewardType, amountInt);
            holder.costView.setText(String.valueOf(cost));

            // The background drawable is named bg_reward_<rewardType>. If no such drawable
            // exists, getIdentifier returns 0.
            String imgName = "bg_reward_" + this.rewardType;
            int imgResId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
            holder.backgroundView.setImageResource(imgResId);
        }

        // The listener is attached only if it was set before binding; rows bound earlier keep no
        // click handler.
        if (this.listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than the bind-time position, which
                    // can be stale after items move.
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    /**
     * Caches the background, cost and amount views of one recycle_view_reward_sub row so binding
     * avoids repeated lookups.
     */
    public static class RewardViewHolder extends RecyclerView.ViewHolder {
        public ImageView backgroundView;
        public TextView costView;
        public TextView amountView;

        public RewardViewHolder(View view) {
            super(view);

            backgroundView = view.findViewById(R.id.rewardBgIv);
            costView = view.findViewById(R.id.rewardCost);
            amountView = view.findViewById(R.id.rewardAmount);
        }
    }

    public interface OnRewardClickListener {
        void onItemClick(View view, int position);
    }
}
