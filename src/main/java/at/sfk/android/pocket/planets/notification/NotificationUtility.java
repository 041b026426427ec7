/*
 * Fetches the notification XML over HTTPS from the URL in the notification.url system property, or
 * from the built-in URL, and parses it for the device language. The result is returned only when
 * its code differs from Settings.notificationCode. For a new code it downloads the image, stores
 * the code and saves settings, so a notification is returned once. Any failure, including finding
 * no matching note, ends in the catch and yields null.
 */
package at.sfk.android.pocket.planets.notification;

import android.content.Context;
import android.graphics.BitmapFactory;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.dialog.PreferencesDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NotificationUtility
{	
	private static final String NOTIFICATION_FILE_URL = "https://notifications.example/app/notification.xml";
	
	/**
	 * A Java system property of this name points the app at another notification server.
	 */
	public static final String NOTIFICATION_URL_PROPERTY = "notification.url";
		
	private NotificationUtility()
	{		
	}
	
	public static Notification getNotification(Context context)
	{
		try
		{
			// Bytes are decoded with the platform default charset. A null download makes the
			// String constructor throw, and the catch turns this into null.
			String xml = new String(getFileFromUrl(System.getProperty(NOTIFICATION_URL_PROPERTY, NOTIFICATION_FILE_URL)));
			Notification notification = NotificationUtility.parseNotification(context, xml);
			
			// When no note matched, parseNotification returns null and this access throws into the
			// catch.
			if(Settings.notificationCode != notification.code )
			{
				// The image is fetched before the code is stored. If the image download fails, the
				// old code stays saved and the notification is tried again next time.
				NotificationUtility.createNotificationImage(notification);
				
				Settings.notificationCode = notification.code;
				PreferencesDialog.saveSettingsToSystem(context);
				
				return notification;
			}
		}
		catch( Exception exception )
		{
			// Any failure (download or parsing) means no notification
		}
		
		return null;
	}
	
	private static void createNotificationImage(Notification notification) throws ClientProtocolException, IOException
	{
		byte[] bytes = NotificationUtility.getFileFromUrl(notification.imageUrl);
		
		if( bytes != null )
		{
			notification.image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);	
		}		
	}

	private static Notification parseNotification(Context context, String xml) throws ParserConfigurationException, SAXException, IOException
	{
		// Language code of the current locale, such as de, compared exactly with each note's
		// language attribute.
		String language = context.getResources().getConfiguration().locale.getLanguage();
		
		NotificationContentHandler handler = new NotificationContentHandler(language);
		
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// the handler reads local names, which only a namespace-aware parser fills everywhere
		saxParserFactory.setNamespaceAware(true);
		InputSource inputSource = new InputSource(new StringReader(xml));
		
		SAXParser saxParser = saxParserFactory.newSAXParser();		
		
		XMLReader reader = saxParser.getXMLReader();
		reader.setContentHandler(handler);
		// External entities are never resolved
		reader.setEntityResolver(new EntityResolver()
		{
			@Override
			public InputSource resolveEntity(String publicId, String systemId)
			{
				// Returning an empty source rather than null keeps the parser from opening the
				// system id itself.
				return new InputSource(new StringReader(""));
			}
		});
		reader.parse(inputSource);
		
		return handler.notification; 
	}

	private static byte[] getFileFromUrl(String url) throws ClientProtocolException, IOException
	{
		byte[] result = null;
		
    	HttpClient client = NotificationUtility.getHttpsClient();
			
    	HttpPost request = new HttpPost(url);		
    	HttpResponse response = client.execute(request);
    	
    	// The content length is -1 when the server sends none. Only a positive length is read;
    	// otherwise the method returns null.
    	int length = (int)response.getEntity().getContentLength();
    	
		if(length > 0)
		{
			int offset = 0;
			InputStream is = response.getEntity().getContent();		
			result = new byte[length];
			
			// read may return fewer bytes than asked, so the loop advances offset until it holds
			// all length bytes. For example, with length 1000, reads of 600 and 400 end at offset
			// 1000.
			do
			{
				int read = is.read(result, offset, (length - offset));
				// A stream that ends early is closed before the IOException is thrown.
				if (read < 0)
				{
					is.close();
					throw new IOException("Unexpected end of stream");
				}
				offset += read;
			}
			while (offset < length);
			
			is.close();
		}
		
		return result;
	}	

	private static HttpClient getHttpsClient()
	{
		HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		
		DefaultHttpClient client = new DefaultHttpClient();

	    SchemeRegistry registry = new SchemeRegistry();
	    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
	    
	    // This sets the verifier for every HttpsURLConnection in the process, not just for this
	    // client.
	    HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	    socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
	    
	    // Only https is registered, so the connection manager has no scheme for a plain http URL.
	    registry.register(
	    		new Scheme("https", socketFactory, 443));
	    
	    SingleClientConnManager manager = new SingleClientConnManager(client.getParams(), registry);
	    
	    // The first client only supplies default parameters, which the returned client shares with
	    // a single-connection manager.
	    DefaultHttpClient httpClient = new DefaultHttpClient(manager, client.getParams());

		return httpClient;
	}	
}
