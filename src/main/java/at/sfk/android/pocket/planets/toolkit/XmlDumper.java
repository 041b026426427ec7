package at.sfk.android.pocket.planets.toolkit;

import android.content.Context;

import at.sfk.android.pocket.planets.SolarSystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import org.xml.sax.InputSource;

public class XmlDumper {

	/*************************************************************************
	 * constants                  constants                  constants                  
	 *************************************************************************/	

	//	defines
	
	private static final int READ_BUFFER_LENGTH = 8192;

	
	
	/*************************************************************************
	 * content reading and writing 
	 *************************************************************************/	
	
	/**
	 * Opens an XML asset. Files ending in ".bin" are encoded and are 
	 * decoded into a string first.
	 * 
	 * @param fileName the asset's file name
	 * @return input source delivering the XML code
	 */	
	public static InputSource getInputSource (Context context, String fileName) throws IOException {
		InputSource result = null;	
		
		// Assets ending in .bin are read fully and turned into a string before parsing; any other
		// asset is streamed directly.
		if (fileName.endsWith(".bin")) {
			InputStream is = context.getAssets().open (fileName);
			byte[] codedBytes;
			try {
				codedBytes = readBytes (is);
			} finally {
				is.close();
			}
			final String xmlString = SolarSystem.bytes2String (codedBytes);
			result = new InputSource (new StringReader (xmlString));
		} else {
			InputStream is = context.getAssets().open (fileName);
			result = new InputSource (is);
		}
		return result;
	}
	
	
	/**
	 * Retrieves all bytes from a given input stream.
	 * 
	 * @param is the input stream which should be read
	 * @return a byte array containing all bytes of arg:is
	 * @throws IOException if it is not able to read
	 */
	private static byte[] readBytes (InputStream is) throws IOException {
		// The stream is read twice: once to count the bytes, then reset and read again into an
		// array of exactly that size. This needs a stream that supports reset back to its start.
		byte[] buffer = new byte[READ_BUFFER_LENGTH];
		byte[] result = new byte[getStreamLength (is, buffer)];
		is.reset();
		new DataInputStream (is).readFully (result);
		is.reset();		
		return result;
	}
	
	
	/**
	 * Writes a given byte array into a stream and closes it.
	 * 
	 * @param os output stream for dumping the bytes
	 * @param buffer the content which will be stored
	 * @throws IOException if writing or closing the stream fails
	 */
	private static void writeBytes (OutputStream os, byte[] buffer) throws IOException {
		os.write (buffer);
		os.close();		
	}

	
	/**
	 * Reads all bytes of a stream, counting them and discarding
	 * the buffer's content.
	 * 
	 * @param is content to be read
	 * @param buffer storing the content temporary
	 * @return the amount of bytes within the given stream
	 * @throws IOException if a read operation fails
	 */
	private static int getStreamLength (InputStream is, byte[] buffer) throws IOException {
		int readBytes;
		int result = 0;
		while (true) {
			readBytes = is.read (buffer);
			// Counts bytes until end of stream; the buffer contents are thrown away.
			if (readBytes != -1) result += readBytes;
			else break;
		}
		return result;
	}	
	
	
}
