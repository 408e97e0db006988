/*
 * Tracks the device's local IPv4 address on a background thread, polling every two seconds. It
 * prefers the Wi-Fi address and falls back to the first non-loopback IPv4 address of any network
 * interface. When the address differs from the last one seen, it stores it, passes it to the P2P
 * SDK through P2PSetLocalAddr and posts a WifiEvent on the default EventBus. Start must come
 * before End, which sets the stop flag and waits for the thread to finish.
 */
package com.example.yeelens.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.yeelens.event.WifiEvent;

import de.greenrobot.event.EventBus;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import p2ptran.sdk.p2ptransdk;

public class NetworkChecker implements Runnable
{
    private Context m_ctx = null;
    /**
     * Starts empty so that the first valid address always counts as a change and triggers
     * notification.
     */
    private String m_szIP = new String();

    private boolean m_isRunning = false;
    private volatile boolean m_isEnd = true;
    private Thread m_thread = null;

    private String getWifiIpAddress() 
    {
        WifiManager wifiManager = (WifiManager) m_ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        return String.format(
                "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    public String get3GIpAddress() 
    {
        try 
        {
            // Returns the first match in enumeration order; returns null if none is found or a
            // SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    public int HandleNetwork()
    {
        String strIP = getWifiIpAddress();

        if(strIP == null || strIP.equalsIgnoreCase("0.0.0.0") || strIP.equalsIgnoreCase(""))
        {
            strIP = get3GIpAddress();
        }

        // A null fallback keeps the stored address and skips notification; the comparison ignores
        // case.
        if(strIP != null && m_szIP.equalsIgnoreCase(strIP) == false)
        {
            // ip 地址换了
            m_szIP = strIP;

            p2ptransdk.P2PSetLocalAddr(0, strIP, 0);
            
            WifiEvent event=new WifiEvent();
            EventBus.getDefault().post(event);
        }

        // Always returns 0, so run always sleeps between polls.
        return 0;
    }

    @Override
    public void run() 
    {
        // m_isEnd is volatile so End's write is seen here; m_isRunning is cleared only after the
        // loop exits.
        while(m_isEnd == false)
        {
            int nActionCount = HandleNetwork();

            if(nActionCount <= 0)
            {
                try {
                    // An interrupt is swallowed and polling continues until m_isEnd is set.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {

                }
            }
        }
        m_isRunning = false;
    }

    /**
     * The Context serves the WifiManager lookup on the worker thread. Each call starts a new
     * thread and replaces m_thread.
     */
    public int Start(Context ctx)
    {
        m_ctx = ctx;

        m_isRunning = true;
        m_isEnd = false;

        m_thread = new Thread(this);
        m_thread.start();

        return 0;
    }

    /**
     * Needs a prior Start, because m_thread is joined. The join can block for up to one two-second
     * sleep.
     */
    public int End()
    {
        m_isEnd = true;

        try {
            m_thread.join();
            while(m_isRunning){
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
        }


        return 0;
    }

    /**
     * Stays empty until the first address is found.
     */
    public String GetLocalIP()
    {
        return m_szIP;
    }
}
