/*
 * Callbacks a service client posts on its looper when it connects or is suspended.
 */
package telemetry.api;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
