/*
 * Holds the chosen QoS strategy number and writes it under qos_strategy; a null JSON object is
 * skipped without error.
 */
package com.netease.nrtc.monitor.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class QosStrategyStatistic implements StatisticItem {

    public int qosStrategy;

    @Override
    public void populate(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        json.put("qos_strategy", qosStrategy);
    }

    public QosStrategyBuilder builder() {
        return new QosStrategyBuilder();
    }

    /**
     * As an inner class, every builder returned by builder() writes into the same enclosing
     * instance.
     */
    public class QosStrategyBuilder {

        public QosStrategyBuilder setStrategy(int qosStrategy) {
            QosStrategyStatistic.this.qosStrategy = qosStrategy;
            return this;
        }
    }
}
