/*
 * Keeps named AES keys in a password-protected key store file in the app's private storage, and
 * converts between runtime byte arrays and Java byte arrays. The constructor loads the store,
 * creates and saves a 128-bit key under the given name if it is absent, and holds that key in a
 * field. encrypt and decrypt then use the key, returning null when it is missing or the cipher
 * fails. The function classes build a new instance per call, so each call reloads the file.
 */
package de.cyrazo.nativeExtensions.system;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class KeyStoreAccess 
{
	/**
	 * Stays null when the store cannot be read or the alias holds a non-secret entry, which makes
	 * encrypt and decrypt return null.
	 */
	private SecretKey key = null;
	private char[] secret = new char[12];
	
	public KeyStoreAccess( Context ctx, String name ) 
	{
		// The same characters guard both the whole file, on load and store, and each entry,
		// through protectionParameter, so they must match what earlier runs wrote.
		secret = new char[] { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '\0' };
		
		try 
		{
			KeyStore store = KeyStore.getInstance( KeyStore.getDefaultType() );
			KeyStore.ProtectionParameter protectionParameter = new KeyStore.PasswordProtection( secret );
			KeyStore.SecretKeyEntry secretKeyEntry;
			KeyGenerator keyGenerator;
			
			// Only a missing file starts an empty store; a file that fails to load is kept, so its
			// keys are not overwritten.
			try ( FileInputStream sourceData = ctx.openFileInput( "keyStore" ) )
			{
				store.load( sourceData, secret );
			}
			catch ( FileNotFoundException e )
			{
				store.load( null );
			}
			
			// Each name gets its own key in the one file. The first use of a name creates its key,
			// so decrypting under a name never used before runs with a fresh key.
			if ( !store.containsAlias( name ) ) 
			{
				keyGenerator = KeyGenerator.getInstance( "AES" );
				keyGenerator.init( 128 );
				key = keyGenerator.generateKey();
				secretKeyEntry = new KeyStore.SecretKeyEntry( key );
				
				store.setEntry( name, secretKeyEntry, protectionParameter );
				
				// The whole store, with every earlier alias, is rewritten so the new key persists;
				// the file is written only when a key was added.
				try ( FileOutputStream outStream = ctx.openFileOutput( "keyStore", Context.MODE_PRIVATE ) )
				{
					store.store( outStream, secret );
				}
				
			} else {
				KeyStore.Entry secretKeyEntryGeneric = store.getEntry( name, protectionParameter );
				// An entry of any other kind leaves key null.
				if ( secretKeyEntryGeneric instanceof KeyStore.SecretKeyEntry )
					key = ( (KeyStore.SecretKeyEntry) secretKeyEntryGeneric ).getSecretKey();
			}
		} catch ( UnrecoverableEntryException e ) {
			// Errors are only logged and the object is still built. If saving fails after
			// generation, the new key is used by this instance but is not on disk.
			Log.e( "crypt", e.getMessage() );
		} catch ( KeyStoreException e ) {
			Log.e( "crypt", e.getMessage() );
		} catch ( CertificateException e ) {
			Log.e( "crypt", e.getMessage() );
		} catch ( NoSuchAlgorithmException e ) {
			Log.e( "crypt", e.getMessage() );
		} catch ( IOException e ) {
			Log.e( "crypt", e.getMessage() );
		}
	}
	
	public byte[] encrypt( byte[] toEncrypt ) 
	{
		byte[] encodedBytes = null;
		Cipher cipher;
		
		if ( key != null ) 
		{
			try 
			{
				// The bare "AES" name leaves mode and padding to the provider's defaults; decrypt
				// uses the same name so both directions agree.
				cipher = Cipher.getInstance( "AES" );
				cipher.init( Cipher.ENCRYPT_MODE, key );
				encodedBytes = cipher.doFinal( toEncrypt );
			} 
			catch ( InvalidKeyException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException e ) 
			{
			}
		}
		
		// null here means either no key or a swallowed cipher error; callers cannot tell which.
		return encodedBytes;
	}
	
	public byte[] decrypt( byte[] toDecrypt ) 
	{
		byte[] decodedBytes = null;
		Cipher cipher;
		
		if ( key != null ) 
		{
			try 
			{
				cipher = Cipher.getInstance( "AES" );
				cipher.init( Cipher.DECRYPT_MODE, key );
				
				// Input from another key or corrupted input usually fails as BadPaddingException
				// or IllegalBlockSizeException and comes back as null.
				decodedBytes = cipher.doFinal( toDecrypt ); 
			} 
			catch ( InvalidKeyException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException e ) 
			{
			}
		}
		
		return decodedBytes;
	}
	
	/**
	 * Copies the runtime byte array into a new Java array; the backing buffer is read only between
	 * acquire and release. Any failure, including a null argument, gives null.
	 */
	public static byte[] ByteArrayToBytes(FREByteArray byteArray) 
	{
		byte[] array = null;
		
		try 
		{	
			byteArray.acquire();
			
			// The long length is cast to int after acquire, sizing the array to take the whole
			// buffer.
			array = new byte[ (int) byteArray.getLength() ];
			
			ByteBuffer byteBuffer = byteArray.getBytes();
			byteBuffer.get( array );
			
			byteArray.release();
		} 
		catch (Exception e) 
		{
			array = null;
		}
		
		return array;
	}
	
	/**
	 * Builds a new runtime byte array of the same length and copies the bytes in; null input
	 * returns null without creating anything.
	 */
	public static FREObject BytesToByteArray(byte[] bytes) 
	{
		FREByteArray byteArray = null;
		FREObject responseObject = null;
		
		if ( bytes == null )
			return null;
		
		try
		{
			byteArray = FREByteArray.newByteArray();
			responseObject = byteArray;
			// The length must be set before acquire so the buffer has room. With zero length, put
			// would overflow on any non-empty input.
			byteArray.setProperty( "length", FREObject.newObject( bytes.length ) );
			
			byteArray.acquire();
		
			ByteBuffer byteBuffer = byteArray.getBytes();
			byteBuffer.put( bytes );
			byteArray.release();
		} 
		catch( Exception ex )
		{
			// On failure the exception message is returned as a string object, so callers may
			// receive a string instead of a byte array.
			responseObject = null;
			
			try
			{
				responseObject = FREObject.newObject( ex.getMessage() );
			}
			catch ( Exception e )
			{
			}
		}
		
		return responseObject;
	}
}
