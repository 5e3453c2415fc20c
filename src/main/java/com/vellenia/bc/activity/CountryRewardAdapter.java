/*
 * Adapter for the reward list: each row shows a payment method's localized title and a horizontal
 * nested list of that method's rewards through RewardAdapter. Tapping a reward turns its code into
 * a numeric id from the config and asks for confirmation in a dialog. On OK it records the choice
 * on the session user, sends it to the backend and closes the hosting activity. The context taken
 * when a row view is created is kept for resource lookups and dialogs during binding.
 */
package com.vellenia.bc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellenia.bc.R;
import com.vellenia.bc.data.AppSession;
import com.vellenia.bc.network.NetworkManager;
import com.vellenia.bc.util.Utils;

import java.util.List;

public class CountryRewardAdapter extends RecyclerView.Adapter {

    /**
     * The country passed in ("usa" from ChooseRewardFragment).
     */
    private String countryCode;
    /**
     * Groups in display order; getItemCount treats null as an empty list.
     */
    private List<ChooseRewardFragment.CountryRewardGroup> rewardGroups;
    /**
     * Optional row-click listener; a row gets a click handler only when this is non-null at bind
     * time.
     */
    private OnRewardClickListener listener;

    private Context context;
    private Activity activity;

    public CountryRewardAdapter(String country, List<ChooseRewardFragment.CountryRewardGroup> rewardGroups, Activity activity) {
        this.countryCode = country;
        this.rewardGroups = rewardGroups;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return rewardGroups == null ? 0 : rewardGroups.size();
    }

    public CountryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Stored here because binding reads it; RecyclerView creates a holder before it binds that
        // holder.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_country_reward, parent, false);
        return new CountryViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountryHolder((CountryViewHolder) holder, position);
    }

    public void bindCountryHolder(final CountryViewHolder holder, final int position) {
        final ChooseRewardFragment.CountryRewardGroup group = rewardGroups.get(position);

        // Reward type name
        int id = context.getResources().getIdentifier("reward_name_" + group.rewardType, "string", context.getPackageName());
        // Looks up reward_name_<type>, e.g. reward_name_paypal for the paypal group; a missing
        // string shows ERROR instead.
        if (id != 0) {
            String name = context.getResources().getString(id);
            holder.titleText.setText(name);
        } else {
            holder.titleText.setText("ERROR");
        }

        // Made once per group and holder: a holder recycled from another group gets this group's
        // rewards and handler.
        if (holder.rewardRecycler.getTag() != group) {
            // The tag is compared by object identity, so groups from a newly built list get new
            // inner adapters even when their method is unchanged.
            holder.rewardRecycler.setTag(group);
            final RewardAdapter rewardAdapter = new RewardAdapter(countryCode, group.rewardType, group.rewards);
            rewardAdapter.setListener(new RewardAdapter.OnRewardClickListener() {
                @Override
                public void onItemClick(View v, int p) {
                    // The tapped position maps to a reward code, and getFirstNumber turns it into
                    // the int used as the reward id. It is computed before the dialog so that the
                    // OK handler can reuse it.
                    String code = rewardAdapter.getCode(p);
                    final int rewardId = AppSession.getInstance().getConfig().getFirstNumber(code);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle(R.string.choose_reward_dialog_title);
                    String info;

                    // Only the paypal method gets the PayPal wording; every other method uses the
                    // card text.
                    if (group.rewardType.equals("paypal"))
                        info = context.getResources().getString(R.string.choose_reward_dialog_info_paypal);
                    else
                        info = context.getResources().getString(R.string.choose_reward_dialog_info_card);

                    String regionCode = "usa";
                    // The dialog text is HTML: the chosen info string is formatted with
                    // Utils.getStringByName("usa") and then parsed by Html.fromHtml.
                    alertDialogBuilder.setMessage(Html.fromHtml(String.format(info, Utils.getStringByName(regionCode))));

                    alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is stored on the session user before the request.
                            // reqSetReward gets no callback, so the activity closes without
                            // waiting for the reply.
                            AppSession.getInstance().getUser().setGettingReward(countryCode, group.rewardType, rewardId);
                            NetworkManager.getInstance().reqSetReward(null);
                            activity.finish();
                        }
                    });
                    // Cancel only dismisses the dialog; nothing is stored.
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                    alertDialogBuilder.create().show();
                }
            });
            holder.rewardRecycler.setAdapter(rewardAdapter);
        }

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so it reflects moves made after binding;
                    // it can be RecyclerView.NO_POSITION while the list is changing.
                    int pos = holder.getAdapterPosition();
                    listener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    /**
     * The holder builds its horizontal inner list and its spacing once, so a recycled holder
     * reuses them and only the inner adapter changes.
     */
    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RecyclerView rewardRecycler;

        public CountryViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.rewardTitle);
            rewardRecycler = view.findViewById(R.id.rewardList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rewardRecycler.setLayoutManager(linearLayoutManager);

            // Add spacing between list items
            rewardRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    // Every inner item except the last gets 8dp of right spacing: with three
                    // rewards, positions 0 and 1 are padded and position 2 is not.
                    if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                        outRect.right = Utils.dpToPx(8);
                    }
                }
            });
        }
    }

    public interface OnRewardClickListener {
        void onItemClick(View view, int position);
    }
}
