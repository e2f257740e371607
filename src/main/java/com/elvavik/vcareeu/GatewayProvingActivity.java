package com.elvavik.vcareeu;

import android.app.Activity;

/**
 * The screen RouteProvingActivity opens once the gateway has answered; its extras are ssid,
 * password, ssid_saved, ip, mac and flag.
 */
public class GatewayProvingActivity extends Activity {
}
