package cn.brivovia.gamemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResultReceiver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's ResultReceiver: send posts the result to the receiver's handler as on a device, where
 * Robolectric's own one calls onReceiveResult on the sending (worker) thread.
 */
@Implements(ResultReceiver.class)
public class DeviceResultReceiver extends ShadowResultReceiver {
    @RealObject
    private ResultReceiver real;

    @Implementation
    @Override
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler == null) {
            deliver.run();
        } else {
            handler.post(deliver);
        }
    }
}
