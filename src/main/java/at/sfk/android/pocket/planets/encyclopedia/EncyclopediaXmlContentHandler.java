package at.sfk.android.pocket.planets.encyclopedia;

import android.content.Context;

import at.sfk.android.pocket.planets.SolarSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX handler that builds a map of items keyed by tag, plus the hint texts chosen for the app
 * language. A single instance is used once per parse.
 */
public class EncyclopediaXmlContentHandler implements ContentHandler {
	
	/** Log class name */
	private static final String LOG_CLASS 							= "EncyclopediaXmlContentHandler::";
	/** Logging pattern endElement */
	private static final String LOG_END_ELEMENT						= LOG_CLASS + "endElement";
	/** Logging pattern startElement */
	private static final String LOG_START_ELEMENT					= LOG_CLASS + "startElement";

	/**
	 * Logging switch; the log constants above are not used in this class.
	 */
	private static final boolean logClass = false;
	
	/** Keyword text if a line break is needed */
	private static final String TXT_LINEBREAK						= "\\n";
	/** Text keyword which is replaced by item name */
	private static final String TXT_PLACEHOLDER_NAME				= "@NAME@";
	/** Default hint language */
	private static final String LANGUAGE_DEFAULT					= "@default";
	/** Xml item element */
	private static final String XML_ELEM_ITEM						= "item";
	/** Xml hint tag */
	private static final String XML_ELEM_HINT						= "hint";
	/** Xml hint text tag */
	private static final String XML_ELEM_TEXT						= "text";
	/** Xml item attribute */
	private static final String XML_ATTR_TAG						= "tag";
	/** Xml item attribute */
	private static final String XML_ATTR_TAGS						= "tags";
	/** Xml item attribute */
	private static final String XML_ATTR_MASS						= "mass";
	/** Xml item attribute */
	private static final String XML_ATTR_ORBITAL_PERIOD				= "orbit";
	/** Xml item attribute */
	private static final String XML_ATTR_ROTATION_PERIOD			= "rotation";
	/** Xml item attribute */
	private static final String XML_ATTR_LANGUAGE					= "language";
	
	/** Type of tag attribute */
	private static final int ATTR_TAG				= 1;
	/** Type of mass attribute */
	private static final int ATTR_MASS				= 2;
	/** Type of orbital period attribute */
	private static final int ATTR_ORBITAL_PERIOD	= 3;
	/** Type of rotation period attribute */
	private static final int ATTR_ROTATION_PERIOD	= 4;

	/** Items map of parsed encyclopedia items */
	public Map<String, Encyclopedia.Item> items = new HashMap<String, Encyclopedia.Item>();
	
	/** Current encyclopedia item */
	private Encyclopedia.Item currentItem		= null;
	/** Current item hint tags */
	private String hintTags						= null;
	/** Current hints language and it translation: key->text */
	private Map<String, String> hintLanguageAndTexts	= new HashMap<String, String>();
	/** Result map of compiled hints */
	private Map<String, List<String>> hintTagsAndTexts	= new HashMap<String, List<String>>();
	/** Buffer to store hint text */
	private StringBuffer hintTextBuffer			= null;
	/** Context which called this xml parsing */
	private Context context 					= null;

	/** Contains the current hint text language */ 
	private String hintLanguage					= null;
	/** Current application language */
	private String language						= null;
	/** Xml attribute map */
	private Map<String, Integer> itemAttributes = null;
	

	public void initialize(Context context, String language) {
		this.context	= context;
		this.language	= language;
	}
	
	/**
	 * Drops the context reference after parsing so the handler does not keep the activity alive.
	 */
	public void done() {
		context = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text is collected only inside a text element; whitespace between elements is ignored
		// because hintLanguage is null there.
		if (hintLanguage != null) {
			hintTextBuffer.append(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Hints are attached only at document end, so hints may refer to items declared later in
		// the file, or to tags with no item element at all.
		dispatchHintText2Items();
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (XML_ELEM_HINT.equals(localName)) {
			// A hint element ends after all its text children, so every language variant is known
			// when picking one. The map is cleared so texts do not leak into the next hint.
			dispatchHintText2Tag();
			hintLanguageAndTexts.clear();
		}
		if (XML_ELEM_TEXT.equals(localName)) {
			hintLanguageAndTexts.put(hintLanguage, hintTextBuffer.toString());
			hintLanguage = null;
		}
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (XML_ELEM_ITEM.equals(localName)) {
			currentItem = createItem(atts);
			// An item without a tag attribute is stored under the null key; a repeated tag
			// replaces the earlier item.
			items.put(currentItem.tag, currentItem);
		}
		if (XML_ELEM_HINT.equals(localName)) {
			hintTags = getHintTags(atts);
		}
		if (XML_ELEM_TEXT.equals(localName)) {
			hintTextBuffer = new StringBuffer();
			// A text without a language attribute is the fallback used when the app language has
			// no text.
			hintLanguage = getHintLanguage(atts);
		}
	}
	
	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	/**
	 * Creates a new encyclopedia item with all attributes as set by xml file
	 * @param attributes Attributes of the current item xml tag
	 * @return The new item
	 */
	private Encyclopedia.Item createItem(Attributes attributes) {
		Encyclopedia.Item item = new Encyclopedia.Item();
		for (int i=0, cnt=attributes.getLength(); i<cnt; i++) {
			String attribute = attributes.getLocalName(i);
			String value = attributes.getValue(i);
			setAttribute(item, attribute, value);
		}
		return item;
	}
	
	/**
	 * @param attributes Attributes of the current hint tag
	 * @return Tag list from attribute list, which references all items with the same hint
	 */
	private String getHintTags(Attributes attributes) {
		// fetch given tags from hint attributes
		String tagsList = null;
		for (int i=0, cnt=attributes.getLength(); i<cnt; i++) {
			String attribute = attributes.getLocalName(i);
			String value = attributes.getValue(i);
			if (XML_ATTR_TAGS.equals(attribute)) {
				tagsList = value;
				break;
			}
		}
		return tagsList;
	}
	
	/**
	 * @param attributes Attributes of the current text tag
	 * @return Language from attribute list
	 */
	private String getHintLanguage(Attributes attributes) {
		// fetch given tags from hint attributes
		String language = LANGUAGE_DEFAULT;
		for (int i=0, cnt=attributes.getLength(); i<cnt; i++) {
			String attribute = attributes.getLocalName(i);
			String value = attributes.getValue(i);
			if (XML_ATTR_LANGUAGE.equals(attribute)) {
				language = value;
				break;
			}
		}
		return language;
	}
	
	/**
	 * Analyzes the hint tag list and the given language.
	 */
	private void dispatchHintText2Tag() {
		// loop the all hint tags
		StringTokenizer tokTags = new StringTokenizer(hintTags, ", ");
		
		// fetch text according to application language
		String text = (hintLanguageAndTexts.containsKey(language) 
				? hintLanguageAndTexts.get(language)
					: hintLanguageAndTexts.get(LANGUAGE_DEFAULT));
		
		while (tokTags.hasMoreTokens()) {
			String tag = tokTags.nextToken();
			// Hints accumulate per tag in document order.
			List<String> pars = hintTagsAndTexts.get(tag);
			if (pars == null) {
				pars = new ArrayList<String>();
				hintTagsAndTexts.put(tag, pars);
			}
			pars.add(modifyHintText(text, tag));
		}
	}
	
	/**
	 * On a given hint text, replaces the occurrences of @NAME@ with the item name,
	 * and adds line breaks \n.
	 * 
	 * @param hintText The original hint text
	 * @param tag The tag value of the item
	 * @return The modified hint text
	 */
	private String modifyHintText(String hintText, String tag) {
		// Each tag must resolve to a string resource; the name is looked up even if the text has
		// no placeholder.
		String name = readStringResource(tag);
		// The xml holds a literal backslash-n, which is turned into a real line break.
		String text = hintText.replace(TXT_LINEBREAK, "\n");
		text = text.replace(TXT_PLACEHOLDER_NAME, name);
		return text;
	}
	
	/**
	 * Read string from resource
	 * 
	 * @param stringId The resource id
	 * @return The string value from resource
	 */
	private String readStringResource(String stringId) {
		// get the string resource id, and the text
		int resourceId = SolarSystem.getStringResourceId(stringId);
		return context.getString(resourceId);
	}

	/**
	 * Dispatches parsed hint texts to their corresponding items.
	 */
	private void dispatchHintText2Items() {
		// loop all hint items
		for (Iterator<Map.Entry<String, List<String>>> iterator = hintTagsAndTexts.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, List<String>> entry = iterator.next();
			List<String> pars = entry.getValue();
			String tag = entry.getKey();
			Encyclopedia.Item item = items.get(tag);
			// modify the item
			if (item == null) {
				// A tag with hints but no item element, such as a type key like "@planet", still
				// gets an item so Encyclopedia can find it.
				item = new Encyclopedia.Item();
				items.put(tag, item);
			}
			// Replaces any hints set earlier for this item.
			item.hints = pars.toArray(new String[pars.size()]);
		}
	}

	/**
	 * Sets values to given encyclopedia item. The values are set as strings.
	 * 
	 * @param item Item to modify
	 * @param key Name of the attribute
	 * @param value Value of the attribute. 
	 */
	private void setAttribute(Encyclopedia.Item item, String key, String value) {
		// item tag
		switch (getAttributeType(key)) {
		case ATTR_TAG:
			item.tag = getStringAttribute(value, null);
			break;
		case ATTR_MASS:
			// Numeric values are kept as strings normalized by Double.toString, e.g. "5.97E24",
			// which applyUnits lowercases to "5.97e24 kg".
			item.mass = getDoubleAttribute(value, null);
			break;
		case ATTR_ORBITAL_PERIOD:
			item.orbitalPeriod = getDoubleAttribute(value, null);
			break;
		case ATTR_ROTATION_PERIOD:
			item.rotationPeriod = getDoubleAttribute(value, null);
			break;
		}
	}
	
	/**
	 * Get the attribute value as string
	 * @param value Attributes string value
	 * @param error Value to return if any error occurs
	 * @return The string value or null of no value is set
	 */
	private String getStringAttribute(String value, String error) {
		return (value != null ? value : error);
	}
	
	/**
	 * Get the attribute value as double. The value needs to be larger than zero.
	 * @param value Attributes string value
	 * @param error Value to return if any error occurs
	 * @return The double value as string
	 */
	private String getDoubleAttribute(String value, String error) {
		String result = error;
		if (value != null && value.length() > 0) {
			try {
				double number = Double.parseDouble(value);
				// Zero, negative and non-numeric values give the error value, so the item keeps
				// its body value when merged.
				if (number > 0.0) {
					result = Double.toString(number);
				}
			} catch (NumberFormatException ex) {
				// no numeric, ignore the value
			}
		}
		return result;
	}
	
	/**
	 * Return the type of the given attribute
	 * @param key Name of the attribute
	 * @return Attribute type, or -1 for an unknown attribute
	 */
	private int getAttributeType(String key) {
		// The lookup map is built lazily on first use and reused for the rest of the parse.
		if (itemAttributes == null) {
			itemAttributes = new HashMap<String, Integer>();
			itemAttributes.put(XML_ATTR_TAG,			ATTR_TAG);
			itemAttributes.put(XML_ATTR_MASS,			ATTR_MASS);
			itemAttributes.put(XML_ATTR_ORBITAL_PERIOD,	ATTR_ORBITAL_PERIOD);
			itemAttributes.put(XML_ATTR_ROTATION_PERIOD,ATTR_ROTATION_PERIOD);
		}
		Integer attr = itemAttributes.get(key);
		return (attr != null ? attr.intValue() : -1);
	}
}
