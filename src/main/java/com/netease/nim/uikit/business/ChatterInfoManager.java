/*
 * Keeps one shared map from an id string to a ChatterInfoBean, reached through get().
 * setChatterInfo fills the map, getChatterInfo reads from it, and reset empties it but keeps the
 * same map object.
 */
package com.netease.nim.uikit.business;

import com.netease.nim.uikit.bean.ChatterInfoBean;

import java.util.HashMap;
import java.util.Map;

public class ChatterInfoManager {
    public Map<String, ChatterInfoBean> mChatterList;

    /**
     * The holder class is initialized, and so the single instance is built, the first time get()
     * runs.
     */
    public static ChatterInfoManager get() {
        return Singleton.INSTANCE;
    }

    /**
     * Returns null both for an id that was never set and for any id after reset().
     */
    public ChatterInfoBean getChatterInfo(String id) {
        if (mChatterList != null) {
            return mChatterList.get(id);
        }
        return null;
    }

    public void reset() {
        if (mChatterList != null)
            mChatterList.clear();
    }

    private ChatterInfoManager() {
        mChatterList = new HashMap<>();
    }

    /**
     * A second call with the same id replaces the earlier bean, because a HashMap keeps one value
     * per key.
     */
    public void setChatterInfo(String id, ChatterInfoBean chatterInfoBean) {
        if (mChatterList != null) {
            mChatterList.put(id, chatterInfoBean);
        }
    }

    private static final class Singleton {
        public static final ChatterInfoManager INSTANCE = new ChatterInfoManager();
    }
}
