/*
 * Stand-in for play-services-base's TaskApiCall (com.google.android.gms.common.api.internal),
 * which no registry here serves: one call of an API client, built with the features it needs and
 * the work to run against the connected service client. Only the members telemetry/ calls.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.TaskCompletionSource;

import telemetry.api.ResultCallback;

public final class TaskApiCall {
    private final Feature[] features;
    private final boolean autoResolveMissingFeatures;
    private final ResultCallback call;

    private TaskApiCall(Feature[] features, boolean autoResolveMissingFeatures, ResultCallback call) {
        this.features = features;
        this.autoResolveMissingFeatures = autoResolveMissingFeatures;
        this.call = call;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Feature[] getFeatures() {
        return features;
    }

    /** Runs the work; if it throws, the task fails with that exception. */
    public void run(Object client, TaskCompletionSource source) {
        try {
            call.onResult(client, source);
        } catch (RuntimeException e) {
            source.trySetException(e);
        }
    }

    public static final class Builder {
        private Feature[] features;
        private boolean autoResolveMissingFeatures = true;
        private ResultCallback call;

        public Builder setFeatures(Feature... features) {
            this.features = features;
            return this;
        }

        public Builder setAutoResolveMissingFeatures(boolean autoResolve) {
            this.autoResolveMissingFeatures = autoResolve;
            return this;
        }

        public Builder run(ResultCallback call) {
            this.call = call;
            return this;
        }

        public TaskApiCall build() {
            if (call == null) {
                throw new IllegalArgumentException("execute parameter required");
            }
            return new TaskApiCall(features, autoResolveMissingFeatures, call);
        }
    }
}
