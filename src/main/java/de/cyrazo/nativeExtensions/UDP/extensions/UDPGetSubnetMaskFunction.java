/*
 * Returns the Wi-Fi interface's subnet mask in dotted form to the ActionScript side. It takes the
 * IPv4 address from the context's WifiManager and finds the network interface that carries it. It
 * then turns the prefix length of the matching interface address into four octets. If the
 * interface is missing or down, or the lookup throws, mask stays null and that null goes to
 * FREObject.newObject.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.net.wifi.WifiInfo;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPGetSubnetMaskFunction implements FREFunction {
	/**
	 * Splits the int low byte first: 0x0102A8C0 gives {0xC0, 0xA8, 0x02, 0x01}, read as
	 * 192.168.2.1.
	 */
	private static byte[] int32toBytes(int hex)
	{
		byte[] b = new byte[4];
		b[3] = (byte)((hex & (255 << 24) )>> 24);
		b[2] = (byte)((hex & (255 << 16) ) >> 16);
		b[1] = (byte)((hex & (255 << 8) ) >> 8);
		b[0] = (byte)((hex & 255) );
		return b;
	}


	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject out = null;
		String mask = null;
		try {
			synchronized ( context )
			{
				try
				{
	    			WifiInfo info = ((UDPExtensionContext)context).wm.getConnectionInfo();
		        	byte bytes[] = int32toBytes(info.getIpAddress());
		        	InetAddress ifaceaddr = InetAddress.getByAddress(bytes);
		        	NetworkInterface iface = NetworkInterface.getByInetAddress(ifaceaddr);
		        	if ( iface != null && iface.isUp() )
		        		for ( InterfaceAddress addr : iface.getInterfaceAddresses() )
		        		{
		        			if (addr != null && addr.getAddress().equals( ifaceaddr )) {
		        				  // The arithmetic shift copies the sign bit: prefix 24 gives
		        				  // 0x80000000 >> 23 = 0xFFFFFF00, printed as 255.255.255.0.
		        				  int shift = (1<<31) >> (addr.getNetworkPrefixLength()-1);
		        				  mask = ""+((shift >> 24) & 255) + "." + ((shift >> 16) & 255) + "." + ((shift >> 8) & 255) + "." + (shift & 255);
		        			}
		        		}
					}
					catch ( UnknownHostException e )
					{}
					catch ( SocketException e )
					{}
					Log.i("IPCamNativeAndroid", "Device subnet mask: "+mask );
					out = FREObject.newObject( mask );
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return out;
	}
}
