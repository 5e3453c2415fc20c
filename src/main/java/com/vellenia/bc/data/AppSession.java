/*
 * Holds process-wide session state in one eagerly created instance: the user, the server config,
 * device data, the redeem log and a few flags. setUser and setConfig build fresh objects from
 * server JSON. The task list built from them is cached until buildTasks runs again, and callers
 * track staleness through the task-list valid flag. buildTasks reads both the user and the config,
 * so both must be set before the first getTasks call.
 */
package com.vellenia.bc.data;

import com.vellenia.bc.ads.AdNetworkManager;
import com.vellenia.bc.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSession {
    private final static AppSession instance = new AppSession();

    private UserInfo user;
    private ServerSettingData config;
    private DeviceData device;
    private ArrayList<DisplayItem> tasks;

    /**
     * Starts true; invalidateTaskList marks it stale and buildTasks sets it again.
     */
    private boolean taskListValid = true;
    private boolean accelerating;
    private boolean adsEnabled = true;

    /**
     * Kept so other code can reach the same check-in item that sits first in the task list.
     */
    private CheckinTask checkinTask;
    private JSONArray redeemLog;

    private AppSession() {

    }

    public static AppSession getInstance() {
        return instance;
    }

    public void initDevice() {
        this.device = new DeviceData();
        // Fields are read through DeviceData's getters after collect; the advertising id arrives
        // later on a background thread.
        this.device.collect();
    }

    public boolean isAccelerating() {
        return this.accelerating;
    }

    public void setAccelerating() {
        this.accelerating = true;
    }

    public void clearAccelerating() {
        this.accelerating = false;
    }

    //更新する必要あるかチェック
    public boolean isTaskListValid() {
        return this.taskListValid;
    }

    public void invalidateTaskList() {
        this.taskListValid = false;
    }

    public void validateTaskList() {
        this.taskListValid = true;
    }

    //タスクを取得
    public ArrayList<DisplayItem> getTasks() {
        // Builds only once; later changes to the user or config need an explicit buildTasks call.
        if (this.tasks == null) {
            buildTasks();
        }
        return this.tasks;
    }

    //タスク一覧作成
    public void buildTasks() {
        //タスクリスト更新するマーク
        validateTaskList();
        //タスク配列設定
        this.tasks = new ArrayList<>();

        //日替わりログインのタスク設定
        this.checkinTask = new CheckinTask();
        // Check-in always comes first. After it come the invitation-code task if the user has no
        // inviter, invite friends, video tasks, app-offer tasks, and the rating task if the app is
        // not up to date.
        this.checkinTask.setSubtitle("checkin");
        this.checkinTask.setImageUrl("checkin");
        this.tasks.add(this.checkinTask);

        //招待者がない場合、招待者コード入力のタスク設定
        if (getUser().hasNoInviter()) {
            DisplayItem inviteCodeTask = new DisplayItem();
            inviteCodeTask.setSubtitle("input_invitation_code");
            inviteCodeTask.setImageUrl("input_invitation_code");
            // The sort order carries the reward shown in the task's info text.
            inviteCodeTask.setSortOrder(getConfig().getInviteeReward());
            this.tasks.add(inviteCodeTask);
        }

        DisplayItem inviteFriendsTask = new DisplayItem();
        inviteFriendsTask.setSubtitle("invite_friends");
        inviteFriendsTask.setImageUrl("invite_friends");
        inviteFriendsTask.setSortOrder(getConfig().getInviterReward());
        //招待者タスク設定
        this.tasks.add(inviteFriendsTask);

        List<String> usefulNetworks = Arrays.asList(AdNetworkManager.videoAdNetworks);
        String[] videoUrls = getConfig().getVideoOffers();
        // n counts only accepted networks, so titles stay consecutive; e.g. offers [A, X, B] with
        // only A and B known give tasks titled 1 and 2. The image URL field holds the network
        // name.
        for (int i = 0, n = 1; i < videoUrls.length; i++) {
            if (usefulNetworks.contains(videoUrls[i])) {
                //動画広告タスク設定
                DisplayItem watchVideoTask = new DisplayItem();
                watchVideoTask.setSubtitle("watch_video");
                watchVideoTask.setImageUrl(videoUrls[i]);
                watchVideoTask.setTitle(String.valueOf(n++));
                this.tasks.add(watchVideoTask);
            }
        }

        List<String> offerwallNetworks = Arrays.asList(AdNetworkManager.offerwallNetworks);
        String[] offerUrls = getConfig().getAppOffers();
        // Numbered separately from the video tasks, starting again at 1.
        for (int i = 0, n = 1; i < offerUrls.length; i++) {
            if (offerwallNetworks.contains(offerUrls[i])) {
                //アプリを使うタスク設定
                DisplayItem useAppTask = new DisplayItem();
                useAppTask.setSubtitle("use_app");
                useAppTask.setTitle(String.valueOf(n++));
                useAppTask.setImageUrl(offerUrls[i]);
                this.tasks.add(useAppTask);
            }
        }

        // The rating task is added only when Utils.isUpToDate returns false, with sort order 0.
        if (!Utils.isUpToDate()) {
            //アプリレート促進タスク設定
            DisplayItem rateAppTask = new DisplayItem();
            rateAppTask.setSubtitle("rate");
            rateAppTask.setImageUrl("rate");
            rateAppTask.setSortOrder(0);
            this.tasks.add(rateAppTask);
        }


    }

    //ユーザ初期化したか判断
    public boolean hasUser() {
        return getUser() != null;
    }

    //ユーザ情報を取得
    public UserInfo getUser() {
        return user;
    }

    //ユーザ情報設定
    public void setUser(JSONObject obj) {
        // Replaces the previous user object rather than updating it.
        this.user = new UserInfo();
        this.user.initWithUserData(obj);
    }

    //サーバー設定を取得
    public ServerSettingData getConfig() {
        return config;
    }

    //サーバー設定を設定
    public void setConfig(JSONObject obj) {
        this.config = new ServerSettingData();
        this.config.initWithServerData(obj);
    }

    //システム状態を取得
    public DeviceData getDevice() {
        return device;
    }

    public CheckinTask getCheckinTask() {
        return checkinTask;
    }

    public void setRedeemLog(JSONArray log) {
        this.redeemLog = log;
    }

    public JSONArray getRedeemLog() {
        return this.redeemLog;
    }

    public void disableAds() {
        this.adsEnabled = false;
    }

    public void enableAds() {
        this.adsEnabled = true;
    }
}
