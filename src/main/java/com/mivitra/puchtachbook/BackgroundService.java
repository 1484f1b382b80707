package com.mivitra.puchtachbook;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * A started, non-bound service. It starts itself again through onTaskRemoved when the app's task
 * is removed. START_STICKY asks the system to recreate it after the process is killed.
 */
public class BackgroundService extends Service {

    /**
     * Handler for new intents.
     *
     * @param intent  The intent.
     * @param flags   The flags.
     * @param startId An ID for the intent.
     * @return START_STICKY.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        Toast.makeText(getApplicationContext(), "This is a Service running in Background", Toast.LENGTH_SHORT).show();

        return START_STICKY;
    }

    /**
     * Handler for this app being killed.
     *
     * @param rootIntent The root intent that was killed.
     */
    @Override
    public void onTaskRemoved(final Intent rootIntent) {

        final Intent restartServiceIntent = new Intent(getApplicationContext(),
                BackgroundService.class);
        // Limits the explicit restart intent to this app's package.
        restartServiceIntent.setPackage(getPackageName());

        startService(restartServiceIntent);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Handler for service binding.
     *
     * @param intent The intent.
     * @return A binder for the service.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is not supported; the service is used only through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
