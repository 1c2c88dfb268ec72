package com.ss.bytertc.base.media.screen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in (stubs/) for the RTC SDK's screen capture foreground service: it only carries the
 * settings the app hands it, as no screen is captured here.
 */
public class RXScreenCaptureService extends Service {
    public static Intent getServiceIntent(Context context, int type, Intent param) {
        return new Intent(context, RXScreenCaptureService.class).putExtra("type", type).putExtras(param);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
