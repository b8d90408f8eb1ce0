/*
 * Callback a service client posts when its bind fails or the binder it gets is unusable.
 */
package telemetry.api;

import com.google.android.gms.common.ConnectionResult;

public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
