package com.quadara.elnolin.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.quadara.elnolin.android.database.SharedPref;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MySdkReceiver extends BroadcastReceiver {
    /**
     * Forwards the referrer broadcast to Adjust's receiver, then stores
     * the decoded referrer.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Adjust's receiver gets the intent first, so attribution does not depend on the decoding
        // below.
        AdjustReferrerReceiver receiver = new AdjustReferrerReceiver();
        receiver.onReceive(context, intent);
        
        String rawReferrer = intent.getStringExtra("referrer");
        Log.i("elnolinSdk", "rawReferrer: " + rawReferrer);
        // With no referrer extra, nothing is stored.
        if(null!=rawReferrer){
        	String referrer = null;
        	try {
        		referrer = URLDecoder.decode(rawReferrer, "UTF-8");
        	} catch (UnsupportedEncodingException | IllegalArgumentException e) {
        		// This placeholder is stored when the referrer holds a broken escape sequence, or
        		// if the charset lookup fails.
        		referrer = "malformed";
        	}
        	Log.i("elnolinSdk", "referrer: " + referrer);
        	//write the referer into sharepreference
        	SharedPref.write("X-abn-referrer", referrer, context);
        }
    }
}
