/*
 * Adapts a JSON response callback. call takes the first argument as a JSONObject and reads its
 * message object. It then hands data to onSuccess when ec is "0", and the message to onError
 * otherwise. Subclasses implement onSuccess, while onError does nothing unless overridden.
 */
package com.draneza.merchant.app;

import android.util.Log;

import com.draneza.merchant.entity.JsonMessageCode;
import com.lanrovio.async.Arguments;
import com.lanrovio.async.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetCallback implements ICallback {
    @Override
    public final void call(Arguments arguments) {
        JSONObject json = (JSONObject) arguments.get(0);
        Log.d("@dev","json...."+json.toString());

        try {
        	
        	/* message 的数据结构如下:
        	{
        		"message"
        				{
        					"ec":"0",
        					"em":"",
        				}
        					
        	}*/
        	JsonMessageCode message;
        	
            JSONObject jsonMessage = json.getJSONObject("message");
            if (jsonMessage == null) {
            	jsonMessage.put("ec", "-1");
            	jsonMessage.put("em", "服务器没有返回数据");
            	message = new JsonMessageCode("-1","服务器没有返回数据");
			} else {
				 message = new JsonMessageCode(jsonMessage.getString("ec"), jsonMessage.getString("em"));
			}
            // A failed lookup of message, ec, em or data lands in the catch, which passes the
            // whole response to onError with code -1.
            if ("0".equals(jsonMessage.getString("ec"))) {
                onSuccess(json.getJSONObject("data"), message);
            } else {
            	onError(jsonMessage, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(json, new JsonMessageCode("-1", "服务器没有返回数据"));
        }
    }

    protected abstract void onSuccess(JSONObject data, JsonMessageCode message);

    protected void onError(JSONObject data, JsonMessageCode message) {
    }
}
