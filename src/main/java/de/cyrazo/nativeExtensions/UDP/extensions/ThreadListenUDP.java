/*
 * Listens for UDP datagrams on one port in a background thread and hands each one to the extension
 * context. It reuses a socket stored in the context's UDPSocket map under the port string, or
 * binds and stores a new one. Each packet gets the next sequence number and is kept in the
 * context's last-packet map under that number. A message with that number then goes to
 * UDPListenFunction.mMainHandler so the main thread can dispatch events. Receiving stops when the
 * socket closes or fails, and the finally block closes it.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ThreadListenUDP extends Thread {

	private UDPExtensionContext context;
	
	private int port;				// define the UDP port
	
	/**
	 * The context must be a UDPExtensionContext or the cast throws; if reading the port fails, the
	 * error is only logged and port stays 0.
	 */
	public ThreadListenUDP(FREContext context, FREObject[] args) {
		
		this.context = (UDPExtensionContext)context;
		
		try {
			this.port = args[0].getAsInt();
			
		} catch (IllegalStateException e) {
			Log.e("IPCamNativeAndroid", "ThreadListenUDP constructor IllegalStateException" + e.getMessage());
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			Log.e("IPCamNativeAndroid", "ThreadListenUDP constructor FRETypeMismatchException" + e.getMessage());
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			Log.e("IPCamNativeAndroid", "ThreadListenUDP constructor FREInvalidObjectException" + e.getMessage());
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			Log.e("IPCamNativeAndroid", "ThreadListenUDP constructor FREWrongThreadException" + e.getMessage());
			e.printStackTrace();
		}
		
	}

	@Override
	public void run() {
		DatagramSocket clientSocket = null;
		
		Looper.prepare();
		
        try {   
        	
        	// use previous socket if exist
			synchronized (context) {
				// Keys are port strings, e.g. port 5000 is stored as "5000", so a socket left open
				// by an earlier listener on the same port is reused.
				clientSocket = this.context.UDPSocket.get(String.valueOf(this.port)); 
			}
			
			// check if the connection already exist
        	for (  ;  ;  ) { 
        		if (null == clientSocket || clientSocket.isClosed()) { 
		        	clientSocket = new DatagramSocket(this.port);
		        	
		        	synchronized (context) {
		        		this.context.UDPSocket.put(String.valueOf(this.port), clientSocket);
		        	}
		        	
        			if(UDPExtension.OUTPUT_DEBUG) Log.i("IPCamNativeAndroid", "-->ThreadListenUDP New Socket created. Listening to UDP "+port+" - LocAddr="+clientSocket.getLocalAddress() + " LocPort=" + clientSocket.getLocalPort() + " RemAddr="+ clientSocket.getInetAddress() + " RemPort="+ clientSocket.getPort() + " broadcast:" + clientSocket.getBroadcast() + " reuseAddr: " + clientSocket.getReuseAddress());
        		}
        		
        		while(null != clientSocket && !clientSocket.isClosed()) 
				{
        			// A fresh buffer per packet is needed because the packet stays in the context
        			// map after this iteration; longer datagrams are cut to 2500 bytes.
        			byte[] receiveData = new byte[2500];
        			
        			DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length);
        			try {
        				clientSocket.receive(receivedPacket);
        			} catch (SocketTimeoutException ste) {
        				if(UDPExtension.OUTPUT_DEBUG) Log.i("IPCamNativeAndroid", "ThreadListenUDP SocketTimeoutException (port "+port+"). bytesTransferred="+ste.bytesTransferred+"b");
        				continue;
        			}
        			int seqno;
        			String currentSeqno;
        			// Taking the number, storing the packet and posting the message under one lock
        			// keeps counter and map in step; with seqno 7, this packet becomes 8 and is
        			// stored under "8".
        			synchronized (context) {
        				seqno = context.getSeqno()+1;
        				context.setSeqno(seqno);
        				currentSeqno = String.valueOf(seqno);
        				this.context.getLastPacketReceived().put(currentSeqno,receivedPacket);
        				
        				//Call the main thread to dispatch events about the packet received.
        				Message received = Message.obtain();
        				// Only the sequence number travels in the message, so the handler must
        				// fetch the packet from the map by its string form.
        				received.arg1 = seqno;
        				UDPListenFunction.mMainHandler.sendMessage(received);
        			}
        			
            		if(UDPExtension.OUTPUT_DEBUG) Log.i("IPCamNativeAndroid", "ThreadListenUDP received packet: #"+currentSeqno+" length: "+receivedPacket.getLength()+"B local : "+ clientSocket.getLocalAddress() +":"+clientSocket.getLocalPort() + " dest : "+ clientSocket.getInetAddress()+ ":"+clientSocket.getPort());
        			
        			receiveData=null;
				}
		        	
        		break;
            }
        } catch (UnknownHostException ex) {
        	if (ex != null) {
        		this.context.lastErrorMessage = ex.getMessage();
        	}
			this.context.dispatchStatusEventAsync("error", "ThreadListenUDP UnknownHostException");
			Log.e("IPCamNativeAndroid", "ThreadListenUDP UnknownHostException");
        } catch (IOException e) {
        	if(e!=null)	if(UDPExtension.OUTPUT_DEBUG) Log.i("IPCamNativeAndroid", "ThreadListenUDP thread finished, connection closed on port "+port+". ("+e.getMessage()+")");
        	synchronized (context) {
        		this.context.UDPSocket.remove(String.valueOf(port));
        	}
        	
		} catch (Exception e) {
	        	this.context.dispatchStatusEventAsync("error", "ThreadListenUDP Exception");
	        	if (e != null) {
	        		Log.e("IPCamNativeAndroid", "ThreadListenUDP Exception: " + e.getMessage());
	        		this.context.lastErrorMessage = e.getMessage();
	        		Log.e("IPCamNativeAndroid", Log.getStackTraceString(e));
	        	}
		} finally {
			if (null != clientSocket) {
				try {
					clientSocket.close();
				} catch(Exception e) { }
			}
			if(UDPExtension.OUTPUT_DEBUG) Log.i("IPCamNativeAndroid", "ThreadListenUDP End of thread (port "+port+").");
		}
    }

}
