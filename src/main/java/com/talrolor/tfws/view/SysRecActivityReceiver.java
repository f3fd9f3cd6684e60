/*
 * Listens for broadcasts on behalf of a SysRecActivity; on the CONF_BR_CloseSysRec action it sets
 * the global recorder's media state to 0, then closes that activity.
 */
package com.talrolor.tfws.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SysRecActivityReceiver extends BroadcastReceiver {
    private static final String TAG = "SysRecActivityReceiver";
    private SysRecActivity myContext;	//上下文对象 
    public SysRecActivityReceiver(SysRecActivity pSysRecActivity) {
        myContext = pSysRecActivity;
    }
 
    @Override
    public void onReceive(Context context, Intent intent) { 
        String action = intent.getAction();
        // The constant is compared first, so a null action is ignored.
        if("CONF_BR_CloseSysRec".equals(action)) {
        	myContext.appContext.getMyAppGlobal().getMySysRec().setMediaRec(0);
        	myContext.closeMySelf();
        }
    }
}
