/*
 * Forwards each message to an IHandler held only weakly, so a queued message does not keep that
 * target reachable; once the target is collected, messages are dropped silently.
 */
package com.quadara.elnolin.android.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private WeakReference<IHandler> mWeakRef;

    public WeakHandler(IHandler cls) {
		mWeakRef = new WeakReference<IHandler>(cls);
    }

    @Override
    public void handleMessage(Message msg) {
    	if (mWeakRef == null) {
    		return;
    	}
    	
    	IHandler cls = mWeakRef.get();
    	if (cls != null) {
    		cls.handleMessage(msg);
    	}
    }
    
    public interface IHandler {
    	void handleMessage(Message msg);
    }
}
