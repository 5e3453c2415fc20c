/*
 * Shows a grid of DisplayItem tasks in a RecyclerView, mixing ordinary task cells with a Facebook
 * native banner ad cell. The item's subtitle decides both the view type and how the cell is
 * filled. The ad marker subtitle uses the ad layout and the ad currently held by
 * FacebookAdNetwork, while any other subtitle is turned into resource names for the icon, title
 * and info text. onCreateViewHolder stores the Context that onBindViewHolder later needs, and
 * setTasks swaps the list and redraws everything. Clicks on any cell go to an optional
 * OnTaskClickListener with the cell's current position.
 */
package com.vellenia.bc.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.bc.R;
import com.vellenia.bc.ads.FacebookAdNetwork;
import com.vellenia.bc.data.CheckinTask;
import com.vellenia.bc.data.DisplayItem;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Captured in onCreateViewHolder; onBindViewHolder assumes a holder was created first.
     */
    private Context context;
    private ViewGroup parent;
    /**
     * May be null, which yields zero items.
     */
    private List<DisplayItem> tasks;
    private OnTaskClickListener listener;

    public TaskAdapter(List<DisplayItem> tasks) {
        this.tasks = tasks;
    }

    /**
     * Replaces the list reference and redraws all cells; no per-item change events are sent.
     */
    public void setTasks(List<DisplayItem> tasks) {
        this.tasks = tasks;
        this.notifyDataSetChanged();
    }

    public void setListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Throws for an out-of-range position when a list is set; returns null only when there is no
     * list.
     */
    public DisplayItem getTask(int position) {
        if (tasks != null) {
            return tasks.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public int getItemViewType(int position) {
        DisplayItem task = getTask(position);
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate
        // viewType directly and choose the holder by the same value.
        if (task.getSubtitle() == "facebookNativeBannerAd") {
            return R.layout.grid_view_task_facebook_native_banner_ad;
        }
        return R.layout.grid_view_task;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return viewType == R.layout.grid_view_task_facebook_native_banner_ad ? new TaskAdapter.AdViewHolder(view) : new TaskAdapter.TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DisplayItem task = tasks.get(position);

        if (task.getSubtitle() == "facebookNativeBannerAd") {
            AdViewHolder adHolder = (AdViewHolder)(holder);
            // When no banner ad is available, the holder keeps whatever it showed before.
            NativeBannerAd nativeBannerAd = FacebookAdNetwork.getNativeBannerAd();
            if (nativeBannerAd != null) {
                adHolder.titleView.setText(nativeBannerAd.getAdvertiserName());
                adHolder.infoView.setText(nativeBannerAd.getAdSocialContext());

                // The cast requires the root view of the ad layout to be a NativeAdLayout.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, (NativeAdLayout) adHolder.itemView);
                // Add the AdChoices icon
                adOptionsView.setSingleIcon(true);
                // Clearing first keeps a recycled holder from stacking a second AdChoices view.
                adHolder.adChoicesContainer.removeAllViews();
                adHolder.adChoicesContainer.addView(adOptionsView, 0);

                adHolder.sponsoredLabelView.setText(nativeBannerAd.getSponsoredTranslation());
                adHolder.callToActionView.setText(nativeBannerAd.getAdCallToAction());
                adHolder.callToActionView.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                // Register the title, CTA button, info and icon to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adHolder.titleView);
                clickableViews.add(adHolder.callToActionView);
                clickableViews.add(adHolder.infoView);
                clickableViews.add(adHolder.iconView);
                // The icon view is passed both as the ad's icon target and as one of the clickable
                // views.
                nativeBannerAd.registerViewForInteraction(adHolder.itemView, adHolder.iconView, clickableViews);
            }
        } else {
            TaskAdapter.TaskViewHolder taskHolder = (TaskViewHolder)(holder);

            // Resources are looked up by name from the subtitle, ic_<subtitle> for the icon and
            // task_<subtitle> for the title; e.g. subtitle rate uses ic_rate and task_rate.
            int drawableId = context.getResources().getIdentifier("ic_" + task.getSubtitle(), "drawable", context.getPackageName());
            taskHolder.iconView.setImageResource(drawableId);

            int stringId = context.getResources().getIdentifier("task_" + task.getSubtitle(), "string", context.getPackageName());
            // Numbered tasks append their title, which AppSession sets to a running count, giving
            // the task name followed by #1, #2 and so on.
            if (task.getSubtitle() == "use_app" || task.getSubtitle() == "watch_video") {
                taskHolder.titleView.setText(context.getString(stringId) + " #" + task.getTitle());
            } else {
                taskHolder.titleView.setText(context.getString(stringId));
            }

            // getIdentifier returns 0 when no task_info_<subtitle> string exists.
            int infoStringId = context.getResources().getIdentifier("task_info_" + task.getSubtitle(), "string", context.getPackageName());

            // Check-in uses the tomorrow template once the user has checked in today, and the
            // generic template otherwise. Other tasks use their own info string, or the generic
            // one when the lookup returned 0. The cast relies on the checkin subtitle being set
            // only on a CheckinTask, as AppSession does.
            int defaultInfoStringId = task.getSubtitle() == "checkin" ? (((CheckinTask)(task)).isCheckedInToday() ? R.string.task_info_checkin_tomorrow : R.string.task_info) : (infoStringId == 0 ? R.string.task_info : infoStringId);
            String template = context.getResources().getString(defaultInfoStringId);
            // The template's placeholder gets the sort order, which for the invite tasks is a
            // reward from the config and for check-in is the computed reward.
            String info = String.format(template, String.valueOf(task.getSortOrder()));
            taskHolder.infoView.setText(info);
        }

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, since the bound position can be stale
                    // after items move.
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    /**
     * Holder for ordinary task cells inflated from grid_view_task.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView infoView;

        public TaskViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.img);
            titleView = view.findViewById(R.id.title);
            infoView = view.findViewById(R.id.info);
        }
    }

    /**
     * Holder for the ad cell; its title, info, call-to-action and icon views are registered as
     * clickable with the ad.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdIconView iconView;
        public TextView titleView;
        public TextView infoView;
        public RelativeLayout adChoicesContainer;
        public TextView sponsoredLabelView;
        public Button callToActionView;

        public AdViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.img);
            titleView = view.findViewById(R.id.title);
            infoView = view.findViewById(R.id.info);
            adChoicesContainer = view.findViewById(R.id.adChoicesContainer);
            sponsoredLabelView = view.findViewById(R.id.nativeAdSponsoredLabel);
            callToActionView = view.findViewById(R.id.nativeAdCallToAction);
        }
    }

    public interface OnTaskClickListener {
        void onItemClick(View view, int position);
    }
}
