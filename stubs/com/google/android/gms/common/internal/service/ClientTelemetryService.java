/*
 * Stand-in for the device's client telemetry service (a part of Google Play services that
 * telemetry/TelemetryServiceClient binds by the action com.google.android.gms.common.telemetry.service.START).
 * It takes the one-way call 1 of IClientTelemetryService (interface token, a flag, TelemetryData)
 * and records each TelemetryData it receives, in order.
 */
package com.google.android.gms.common.internal.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import telemetry.api.TelemetryData;

public class ClientTelemetryService extends Service {
    public static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

    /** Everything received so far, oldest first. */
    public static final List<TelemetryData> received = new CopyOnWriteArrayList<>();

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != 1) {
                return false;
            }
            data.enforceInterface(DESCRIPTOR);
            if (data.readInt() != 0) {
                received.add(TelemetryData.CREATOR.createFromParcel(data));
            }
            return true;
        }
    };

    public ClientTelemetryService() {
        binder.attachInterface(null, DESCRIPTOR);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
