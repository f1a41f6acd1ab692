package com.lanlaria.zingclubfreeapp.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;

import java.util.List;

/**
 * Connects to the configured wi-fi hotspot in the backgroud to provide iñternet connection to zingclub
 * application
 *
 */
public class InternetClass {
	
	/**
	 * Connects to the configured wi-fi hotspot in the backgroud to provide iñternet connection to zingclub
	 * applications. Requires the applications context
	 */
	public void connectToInterNet(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("demo_wifi", Context.MODE_PRIVATE);
        String testWifiName = sp.getString("wifi_name", context.getString(R.string.wifi_name));

        WifiConfiguration conf =null;
        String connectedWifiSSID=null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if( wifi.isWifiEnabled() )
        { 
            System.out.println( "connected wifi name is::::::::::"+connectedWifiSSID );
			conf = new WifiConfiguration();
			conf.SSID = "\"" + testWifiName + "\"";   // Please note the quotes. String should contain ssid in quotes
			conf.preSharedKey = "\""+ sp.getString("wifi_password", context.getString(R.string.wifi_pwd))+"\"";
			
			if( !checkForConfiguredNetwork(testWifiName, context) )
			{
				wifi.addNetwork(conf);
			}
			boolean isConnected = false;
			List<WifiConfiguration> list = wifi.getConfiguredNetworks();
			for( WifiConfiguration config : list ) 
			{
				if( config.SSID != null && config.SSID.equals( "\"" + testWifiName + "\"" ) )
				{
					System.out.println( "wifi name is:" + config.SSID);
					wifi.enableNetwork(config.networkId, true);
					wifi.reconnect();
					isConnected = true;
					break;
				}
                else
                {
                    System.out.println("no wifi found" + config.SSID);
                }
			}
			
			if( isConnected == false )
			{
				Toast.makeText(context, "Unable to locate the wifi", Toast.LENGTH_LONG).show();
			}
        }
        else
        {
            Toast.makeText(context, "Wifi is switched off", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Checks whether device is already configured with test wifi 
	 */
	private boolean checkForConfiguredNetwork( String testWifiName, Context context)
	{
		boolean isConfigured = false;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> list = wifi.getConfiguredNetworks();
		for( WifiConfiguration config : list ) 
		{
            System.out.println( "inside checking configured networks:" + config.SSID);
			if( config.SSID != null && config.SSID.equals("\"" + testWifiName + "\"") )
			{
                System.out.println("inside checking configured networks:" + "true");
                isConfigured = true;
				break;
			}
		}
		return isConfigured;
	}

    /**
     * Disconnects from wifi if already connected
     */
    public void disconnectInternetForce( Context context)
    {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled())
        {
            // first get ConnectionInfo
            WifiInfo currentConnection = wifiManager.getConnectionInfo();
            // disconnect this connection
            wifiManager.disconnect();
            // No remove the current connection from the list AND save
            wifiManager.removeNetwork(currentConnection.getNetworkId());
            wifiManager.saveConfiguration();
        }

    }
}
