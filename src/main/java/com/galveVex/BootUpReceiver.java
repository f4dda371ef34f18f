package com.galveVex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the polling service whenever this receiver gets any broadcast.
 */
public class BootUpReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      Intent serviceIntent = new Intent(context, ServiceClassName.class);
      context.startService(serviceIntent);
   }
}
