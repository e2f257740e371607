package com.elvavik.vcareeu.utils;

import com.google.gson.Gson;
import com.elvavik.vcareeu.Zksmart;
import com.elvavik.vcareeu.entity.ConfigData;
import com.elvavik.vcareeu.http.ConnetionTools;

/**
 * Sends one command to the saved gateway through the platform's remote configuration call.
 */
public class SendDataRunnable implements Runnable {

	private ConfigData configData;

	public void setConfigData(ConfigData configData) {
		this.configData = configData;
	}

	@Override
	public void run() {
		// Both saved values are "" when the gateway setup has not saved them; setConfigData must
		// be called before run.
		ConnetionTools.instean(Zksmart.zksmart).config(Zksmart.zksmart.getShareVlues("gwMac"),
				Zksmart.zksmart.getShareVlues("SID"), configData.getType(),
				new Gson().toJson(configData));
	}
}
