/*
 * Sends one UDP datagram on a background thread and, if it had to open the socket itself, stays on
 * as that socket's reader. run() looks up a socket in the context's shared UDPSocket map under the
 * port plus "s-", creates and registers one if it is absent or closed, and sends to the broadcast
 * address or the resolved hostname. Each reply is stored in the context under a fresh sequence
 * number and announced to a main-thread handler. Every map and counter access happens under the
 * context lock.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ThreadSend extends Thread {
	private int port;
	/**
	 * Port whose key selects the socket to reuse; the constructor replaces -1 or 0 with the
	 * destination port.
	 */
	private int useOpenedSocketOnPort;
	private String hostname;
	private byte[] data;
	private UDPExtensionContext context;
	private InetAddress broadcastAddr;

	public ThreadSend(FREContext context, int port, int useOpenedSocketOnPort, String hostname, byte[] data, InetAddress broadcastAddr) {
		this.context = (UDPExtensionContext)context;
		this.hostname = hostname;
		this.port = port;
		// Example: port 8080 with useOpenedSocketOnPort 0 looks up key "8080s-", while a value of
		// 9000 looks up "9000s-" whatever the destination.
		if (useOpenedSocketOnPort == -1 || useOpenedSocketOnPort == 0)
			this.useOpenedSocketOnPort = port;
		else this.useOpenedSocketOnPort = useOpenedSocketOnPort;
		this.data = data;
		this.broadcastAddr = broadcastAddr;
	}

	@Override
	public void run() {
		// Set only when this thread creates the socket; it makes the thread loop as the socket's
		// reader and closes the socket in finally.
		boolean mustReceive = false;
		DatagramSocket clientSocket = null;
		try
		{
			synchronized ( context )
			{
				clientSocket = context.UDPSocket.get(useOpenedSocketOnPort+"s-");
			}
			if( clientSocket == null || clientSocket.isClosed() )
			{
				if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "ThreadSend Socket was closed. New created.");
				// No local port is given, so the system picks a free one, which is registered
				// again under its own number before the send.
				clientSocket = new DatagramSocket();
				mustReceive = true;
				synchronized ( context )
				{
					context.UDPSocket.put(useOpenedSocketOnPort+"s-", clientSocket);
				}
			}
			DatagramPacket packet;
			if( broadcastAddr != null )
			{				
				// Broadcast sends need SO_BROADCAST enabled; the hostname is not used in this
				// branch.
				clientSocket.setBroadcast(true);
				packet = new DatagramPacket( data, data.length, broadcastAddr, port );
			}
			else  
			{ 
				final InetAddress address = InetAddress.getByName(hostname); 
				packet = new DatagramPacket( data, data.length, address, port);
			}
			
			
			if ( UDPExtension.OUTPUT_DEBUG ) {
				String dataLog="0x";
				for (int i=0;i<data.length;i++) {
					dataLog = dataLog + hexToString(data[i])+" ";
				}
				Log.i("IPCamNativeAndroid", "ThreadSend: Sent "+dataLog+" to "+hostname+":"+port+" (RemoteAddr="+packet.getAddress()+" RemPort="+packet.getPort()+" source port="+clientSocket.getLocalPort()+")");
			}
			
			synchronized ( context )
			{
				// Keying the socket by its local port as well lets a later send that passes this
				// port as useOpenedSocketOnPort reuse it, so its replies reach this reader.
				context.UDPSocket.put(clientSocket.getLocalPort()+"s-", clientSocket);
			}
			clientSocket.send(packet);
			if ( mustReceive )
			{
				// Loops until the socket is closed; receive on a closed socket throws
				// SocketException, which leaves the loop through the outer catch.
				while (clientSocket != null && !clientSocket.isClosed() ) {
					//Receiver code
					byte[] receiveData = new byte[2500];
					DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
					try {
						clientSocket.receive( receivePacket );
					} catch ( SocketTimeoutException ste )
					{
						if  ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "ThreadSend SocketTimeoutException (port "+port+").");
						continue;
					}
					//store the packet under a new sequence number and notify the main thread handler
					int sni;
					String sn;
					// Reading, incrementing and storing the sequence number under one lock keeps
					// two readers from taking the same number; e.g. seqno 4 becomes 5 and the
					// packet is stored under "5".
					synchronized ( context )
					{
						sni = context.getSeqno();
						sni = sni + 1;
						context.setSeqno( sni );
						sn = String.valueOf( sni );
						context.getLastPacketReceived().put( sn, receivePacket );
						Message toMain = Message.obtain();
						toMain.arg1 = sni;

						// The handler is chosen by whether a broadcast address was given, so
						// replies go to the function type that started the send.
						if( broadcastAddr != null )
							UDPBroadcastFunction.mMainHandler.sendMessage(toMain);
						else
							UDPSendFunction.mMainHandler.sendMessage(toMain);
					}
					if ( UDPExtension.OUTPUT_DEBUG ) {
						String dataLog="0x";
						for (int i=0;i<data.length;i++) {
							dataLog = dataLog + hexToString(data[i])+" ";
						}
						Log.i("IPCamNativeAndroid", "ThreadSend received packet: #"+sn+" "+dataLog+" length: "+receivePacket.getLength()+"B local : "+clientSocket.getLocalAddress()+":"+clientSocket.getLocalPort()+" dest : "+clientSocket.getInetAddress()+":"+clientSocket.getPort()+" response from initial port="+port);
					}	

					receiveData = null;
				}

			}
		} 
		catch (SocketException e)
		{
			if ( e != null ) context.lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "ThreadSend UnknownHostException");
			if ( UDPExtension.OUTPUT_DEBUG ) Log.e("IPCamNativeAndroid", "ThreadSend UnknownHostException: "+e.getMessage() );
		}
		catch (UnknownHostException e)
		{
			if ( e != null ) context.lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "ThreadSend UnknownHostException");
			if ( UDPExtension.OUTPUT_DEBUG ) Log.e("IPCamNativeAndroid", "ThreadSend UnknownHostException: "+e.getMessage() );
			e.printStackTrace();
		}
		catch (IOException e)
		{
			if ( e != null ) context.lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "ThreadSend IOException");
			if ( UDPExtension.OUTPUT_DEBUG ) Log.e("IPCamNativeAndroid", "ThreadSend IOException: "+e.getMessage() );
			e.printStackTrace();
		}
		catch (Exception e)
		{
			if ( e != null ) context.lastErrorMessage = e.getMessage();
			context.dispatchStatusEventAsync("error", "ThreadSend Exception");
			if ( UDPExtension.OUTPUT_DEBUG ) Log.e("IPCamNativeAndroid", "ThreadSend Exception: "+e);
			Log.e("IPCamNativeAndroid", Log.getStackTraceString( e ));
		}
		finally
		{
			// A socket this thread created is closed when its thread ends, also when the host or the
			// send failed, so a later send never reuses a socket that nobody reads.
			if ( mustReceive ) clientSocket.close();
		}
	}
	
	/**
	 * Masks to 0..255 and pads to two lowercase hex digits: 0x0A gives "0a", -1 gives "ff".
	 */
	private String hexToString(byte b)
	{
		int i = b & 0xff;
		if ( i < 16 ) return "0"+Integer.toHexString(i);
		else return Integer.toHexString( i );
	}
}
