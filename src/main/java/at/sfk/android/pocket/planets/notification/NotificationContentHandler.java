/*
 * SAX handler that collects the text of each child element of a note into a map keyed by local
 * name, then turns that map into a Notification when the note ends. A note whose language
 * attribute equals the system language always replaces the current result. A note without a
 * language is used only if nothing has been chosen yet. So a matching-language note beats a
 * fallback, and among several matching notes the last one wins.
 */
package at.sfk.android.pocket.planets.notification;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class NotificationContentHandler implements ContentHandler
{
	private final static String ELE_NOTE = "note";
	private static final String ELE_CODE = "code";
	private static final String ELE_HEADER = "header";
	private static final String ELE_IMAGE = "image";
	private static final String ELE_SHOW = "show";
	private static final String ELE_BODY = "body";
	private static final String ATT_LANGUAGE = "language";

	/**
	 * Holds the child texts and the language of the note being parsed.
	 */
	private Map<String, String> values;
	private StringBuffer buffer;	
	private String systemLanguage = null;
	
	public Notification notification = null;
	
	public NotificationContentHandler(String systemLanguage)
	{
		this.values = new HashMap<String, String>();
		this.buffer = new StringBuffer();
		this.systemLanguage = systemLanguage;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		this.buffer.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException
	{
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException
	{
	}

	@Override
	public void setDocumentLocator(Locator locator)
	{
	}

	@Override
	public void skippedEntity(String name) throws SAXException
	{
	}

	@Override
	public void startDocument() throws SAXException
	{
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		String language = atts.getValue(ATT_LANGUAGE);		
		
		// The buffer restarts at every start tag, so it holds only the text after the latest one.
		this.buffer.setLength(0);		
		
		if ( ELE_NOTE.equalsIgnoreCase( localName ) )
        {
			// Clearing happens before the language put below, so a language attribute on the note
			// element itself survives while a previous note's values do not carry over.
			values.clear();
        }
        if ( language != null )
        {
        	values.put(ATT_LANGUAGE, language);
        }
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if ( ELE_NOTE.equalsIgnoreCase( localName ) )
        {
			String language = values.get(ATT_LANGUAGE);
			
			if ( ( language == null && notification == null )
					 || systemLanguage.equals(language) )
			{
				this.notification = new Notification();
				
				// parseInt throws NumberFormatException when the code element is missing or not
				// numeric, and this ends the parse.
				notification.code = Integer.parseInt(values.get(ELE_CODE));
				notification.caption = values.get(ELE_HEADER);
				notification.imageUrl = values.get(ELE_IMAGE);
				notification.showUrl = values.get(ELE_SHOW);				
				notification.body = values.get(ELE_BODY);
				
				if ( notification.body != null )
				{
					// Turns the two-character sequence backslash n into a real line break, so a
					// body written as Hello\nWorld in the XML shows on two lines.
					notification.body = notification.body.replace("\\n", "\n");
				}
			}
        }
        else
        {
        	values.put(localName, this.buffer.toString());
        }
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
	}
}
