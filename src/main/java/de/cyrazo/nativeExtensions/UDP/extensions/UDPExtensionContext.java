/*
 * Holds the state shared by one native context's functions: sockets keyed by string, received
 * packets keyed by sequence number, the counter that numbers them and the last error text.
 * getFunctions binds each ActionScript name to its handler object. rotateJPEG rewrites a camera
 * image, turned by a given angle, into the public Pictures/Cam folder. The synchronized accessors
 * lock this object, the same monitor other classes take with synchronized(context), so that lock
 * can make several calls one step.
 */
package de.cyrazo.nativeExtensions.UDP.extensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.Map;

public class UDPExtensionContext extends FREContext {
	public WifiManager wm = null;
	/**
	 * Received packets keyed by the decimal sequence number given on arrival, e.g. "5".
	 */
	private HashMap<String, DatagramPacket> lastPacketReceived = new HashMap<String, DatagramPacket>();
	/**
	 * Open sockets keyed by strings; lookups use either a bare port such as "5000" or a port plus
	 * "s-" such as "5000s-".
	 */
	public HashMap<String, DatagramSocket> UDPSocket = new HashMap<String, DatagramSocket>();
	/**
	 * Message of the most recent caught exception; it stays "none" until one is recorded.
	 */
	public String lastErrorMessage = "none";
	private int seqno = 0;

	@Override
	public void dispose() {

	}
	
	/**
	 * Each ActionScript name is bound to a fresh handler instance for this context.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		//Associate the original actionscript name with the new java function class
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("initMe", new UDPInitFunction());
		functionMap.put("isSupported", new UDPSupportedFunction());
		functionMap.put("udpBroadcastIt", new UDPBroadcastFunction());
		functionMap.put("udpSendIt", new UDPSendFunction());
		functionMap.put("getLastPacketReceived", new UDPGetLastPacketReceivedFunction());
		functionMap.put("getLastError", new UDPGetLastErrorFunction());
		functionMap.put("listen", new UDPListenFunction());
		functionMap.put("close", new UDPCloseFunction());
		functionMap.put("getIPAddress", new UDPGetIPAddressFunction());
		functionMap.put("getSubnetMask", new UDPGetSubnetMaskFunction());
		functionMap.put("createEMail", new createEMailFunction());
		functionMap.put("saveSnapshot", new saveSnapshotFunction());
		functionMap.put("suspend", new UDPSuspendFunction());
		functionMap.put("wakeup", new UDPWakeupFunction());
		return functionMap;
	}
	/**
	 * Returns the new path, Pictures/Cam/ plus the input's file name, on success, or the input
	 * path if any step throws.
	 */
	public String rotateJPEG( String path, int rotation, int exifHeaderLength )
	{
		String oldPath = path;
		try
		{
			Bitmap bmp = BitmapFactory.decodeFile( path ); 
			if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "rotateJPEG opening bitmap file: "+path);
			
			// The first exifHeaderLength bytes of the original file are copied unchanged to the
			// front of the new file, ahead of the re-encoded JPEG.
			byte[] exif = new byte [exifHeaderLength];
			try ( FileInputStream fis = new FileInputStream(path) )
			{
				fis.read( exif );
			}
			
			if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "read exif: "+exifHeaderLength);

			Matrix matrix = new Matrix();
			// The angle is in degrees; createBitmap applies the rotation to the whole image.
			matrix.postRotate(rotation);

			Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
			String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/Cam/";
			
			File newdir = new File(dir);
			if ( !newdir.exists() ) {
				if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "Creating Cam folder:" + newdir.getAbsolutePath() );
				newdir.mkdirs();
			}

			// Example: "/storage/DCIM/img.jpg" yields "img.jpg", so the output goes to the Cam
			// folder under that name.
			String[] temp = path.split("/");
			path = dir+temp[temp.length-1];
			if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "Writing rotated image to: " + path);
			
			try ( FileOutputStream fos = new FileOutputStream( path ) )
			{
				fos.write(exif);
				fos.flush();
			}
			
			// Append mode makes the JPEG data follow the header bytes written just before.
			try ( FileOutputStream fos1 = new FileOutputStream( path, true ) )
			{
				rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
				fos1.flush();
			}
			if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "write ok to: " + path);
			
			File f = new File( oldPath );
			if ( f.delete() )
			{
				if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "Old file removed: "+oldPath);	
			}
			else
			{
				if ( UDPExtension.OUTPUT_DEBUG ) Log.i("IPCamNativeAndroid", "Old file NOT removed: "+oldPath );				
			}
			
		}
		catch ( Exception e )
		{
			Log.e("IPCamNativeAndroid", "error: "+e);
			path = oldPath;
		}
		// On any failure the original path is returned; its file is only deleted after the rotated
		// one is written.
		return path;
	}

	/**
	 * The method locks the context itself, the same monitor as the synchronized(context) blocks
	 * elsewhere.
	 */
	public synchronized int getSeqno() {
		return seqno;
	}

	public synchronized void setSeqno(int seqno) {
		this.seqno = seqno;
	}

	/**
	 * Returns the live map, not a copy, so callers change it in place while holding the context
	 * lock.
	 */
	public synchronized HashMap<String, DatagramPacket> getLastPacketReceived() {
		return lastPacketReceived;
	}

	public synchronized void setLastPacketReceived(HashMap<String, DatagramPacket> lastPacketReceived) {
		this.lastPacketReceived = lastPacketReceived;
	}
}
