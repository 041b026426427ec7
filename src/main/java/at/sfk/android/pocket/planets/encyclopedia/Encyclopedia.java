package at.sfk.android.pocket.planets.encyclopedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.sfk.android.pocket.planets.AbstractPocketPlanetsActivity;
import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.Asteroid;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.objects.Dwarf;
import at.sfk.android.pocket.planets.objects.LargeMoon;
import at.sfk.android.pocket.planets.objects.Moon;
import at.sfk.android.pocket.planets.objects.Planet;
import at.sfk.android.pocket.planets.objects.SmallMoon;
import at.sfk.android.pocket.planets.objects.Star;
import at.sfk.android.pocket.planets.science.Kepler;
import at.sfk.android.pocket.planets.toolkit.XmlDumper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * Read encyclopedia data from xml file
 */
public class Encyclopedia {
	
	/** Log class name */
	private static final String LOG_CLASS				= "Encyclopedia::";
	/** Logging pattern createXmlItems */
	private static final String LOG_CREATE_XML_ITEMS	= LOG_CLASS + "createXmlItems";

	/** Filename to load encyclopedia xml data */
	private static final String FILE_ENCYCLOPEDIA = "data/encyclopedia.bin";
	
	/** Object type indicator */
	private static final String TYPE_STAR		= "@star";
	/** Object type indicator */
	private static final String TYPE_PLANET		= "@planet";
	/** Object type indicator */
	private static final String TYPE_ASTEROID	= "@asteroid";
	/** Object type indicator */
	private static final String TYPE_DWARF		= "@dwarf";
	/** Object type indicator */
	private static final String TYPE_MOON		= "@moon";
	/** Object type indicator */
	private static final String TYPE_LARGE_MOON	= "@large_moon";
	/** Object type indicator */
	private static final String TYPE_SMALL_MOON	= "@small_moon";
	
	/** Object type id for internal type mapping */
	private static final int TYPEI_STAR			= 1;
	/** Object type id for internal type mapping */
	private static final int TYPEI_PLANET		= 2;
	/** Object type id for internal type mapping */
	private static final int TYPEI_ASTEROID		= 3;
	/** Object type id for internal type mapping */
	private static final int TYPEI_DWARF		= 4;
	/** Object type id for internal type mapping */
	private static final int TYPEI_MOON			= 5;
	/** Object type id for internal type mapping */
	private static final int TYPEI_LARGE_MOON	= 6;
	/** Object type id for internal type mapping */
	private static final int TYPEI_SMALL_MOON	= 7;
	
	/** Text for moons */
	private static String textMoon = null;
	/** Text for synchronous rotation */
	private static String textSynchron = null;
	/** Text for unknown value */
	private static String textUnknown = null;
	/** Text for day*/
	private static String textDays = null;
	
	/** Encyclopedia items field */
	private static Item[] items = null;
	
	/**
	 * Static-only holder; all state lives in the static items array filled by initialize.
	 */
	private Encyclopedia() {
	}

	/**
	 * Initialize encyclopedia items
	 * 
	 * @param context The application or activity context
	 */
	public static void initialize(Context context) {
		// initialize texts
		initializeTexts(context);
		
		// initialize encyclopedia items
		initializeFromBodies();
		// Must run after initializeFromBodies, because merging looks up items by tag and by the
		// same index as SolarSystem.bodies. Tags in the xml with no matching body make searchItem
		// return null and the merge throws.
		initializeFromXml(context);
		
		// apply units
		applyUnits();
		
		// sort items by name
		sortItems();

		// and finalize
		finalize(context);
	}

	/**
	 * Initialize text resources to internal members.
	 * 
	 * @param context Application context
	 */
	private static void initializeTexts(Context context) {
		// initialize the text resources
		textDays = context.getString(R.string.txt_ency_days);
		// These texts are read once here and baked into item strings by applyUnits and body2name,
		// so a later locale change is not reflected until initialize runs again.
		textMoon = context.getString(R.string.txt_ency_moon);
		textSynchron = context.getString(R.string.txt_ency_synchron);
		textUnknown = context.getString(R.string.txt_ency_unknown);
	}
	
	/**
	 * Initialize item data from solar system bodies
	 */
	private static void initializeFromBodies() {
		// Items are created in the same order as SolarSystem.bodies; mergeItemsWithGlobal relies
		// on items[i] matching bodies[i], so this index pairing must hold until sortItems runs.
		items = new Item[SolarSystem.bodies.length];
		int i = 0;
		for (CelestialBody body : SolarSystem.bodies) {
			Item item	= new Item();
			item.tag	= body.tag;
			item.name	= body2name(body);
			// Radius is stored in Earth radii; the Earth radius in km converts it, e.g. 0.5 becomes
			// 3185.505 before rounding to 2 places.
			item.radius = SolarSystem.double2String(body.radius * Kepler.SIZE_FACTOR, 2);
			item.semiMajorAxis = SolarSystem.double2String(body.semiMajorAxis, 3);
			item.eccentricity = SolarSystem.double2String(body.eccentricity, 3);
			item.inclination = SolarSystem.double2String(body.inclination, 3);
			item.orbitalPeriod = SolarSystem.double2String(body.orbitalPeriod, 3);
			// A rotation period of exactly 0.0 means unknown and stays null, so applyUnits shows
			// the unknown text unless the xml supplies a value.
			item.rotationPeriod = body.rotationPeriod == 0.0 ? null : SolarSystem.double2String(body.rotationPeriod, 3);
			item.imageFilename = body.imageFilename;
			items[i++] = item;
		}
	}
	
	/**
	 * Initialize encyclopedia items from xml file
	 * 
	 * @param context Activity context
	 */
	private static void initializeFromXml(Context context) {
		// get encyclopedia items
		Map<String, Item> encyclopediaItems = createXmlItems(context);
		
		// parse and store the global items
		Map<String,Item> xmlGlobalItems = new HashMap<String, Item>();
		// The type keys are removed so the following loop only sees per-body items. A type missing
		// from the xml puts a null value, which mergeItemsWithGlobal accepts.
		xmlGlobalItems.put(TYPE_STAR,		encyclopediaItems.remove(TYPE_STAR));
		xmlGlobalItems.put(TYPE_PLANET,		encyclopediaItems.remove(TYPE_PLANET));
		xmlGlobalItems.put(TYPE_ASTEROID,	encyclopediaItems.remove(TYPE_ASTEROID));
		xmlGlobalItems.put(TYPE_DWARF,		encyclopediaItems.remove(TYPE_DWARF));
		xmlGlobalItems.put(TYPE_MOON,		encyclopediaItems.remove(TYPE_MOON));
		xmlGlobalItems.put(TYPE_LARGE_MOON,	encyclopediaItems.remove(TYPE_LARGE_MOON));
		xmlGlobalItems.put(TYPE_SMALL_MOON,	encyclopediaItems.remove(TYPE_SMALL_MOON));
		
		// combine encyclopedia items with xml items
		for (Iterator<Map.Entry<String, Item>> i = encyclopediaItems.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Item> entry = i.next();
			Item xmlItem = entry.getValue();
			// Returns null for a tag that matches no body, which makes the merge throw.
			Item item = searchItem(entry.getKey());
			mergeItemWithXml(item, xmlItem);
		}
		
		// combine items with global items
		mergeItemsWithGlobal(TYPEI_STAR,		xmlGlobalItems.remove(TYPE_STAR));
		// Runs after the per-body merge, so type-wide hints are appended after hints for a single
		// body. A body matching several types gets hints from each type.
		mergeItemsWithGlobal(TYPEI_PLANET,		xmlGlobalItems.remove(TYPE_PLANET));
		mergeItemsWithGlobal(TYPEI_ASTEROID,	xmlGlobalItems.remove(TYPE_ASTEROID));
		mergeItemsWithGlobal(TYPEI_DWARF,		xmlGlobalItems.remove(TYPE_DWARF));
		mergeItemsWithGlobal(TYPEI_MOON,		xmlGlobalItems.remove(TYPE_MOON));
		mergeItemsWithGlobal(TYPEI_LARGE_MOON,	xmlGlobalItems.remove(TYPE_LARGE_MOON));
		mergeItemsWithGlobal(TYPEI_SMALL_MOON,	xmlGlobalItems.remove(TYPE_SMALL_MOON));
	}
	
	/**
	 * Apply units and text to data.
	 */
	private static void applyUnits() {
		// apply units and text to data
		for (Item item : items) {
			// radius
			item.radius = (item.radius == null ? textUnknown : item.radius + " km");
			
			// mass
			item.mass = (item.mass == null ? textUnknown : (item.mass.toLowerCase() + " kg"));
			
			// rotation and orbital priod
			if (item.rotationPeriod == null) {
				// Only strings the xml or bodies gave as null become the unknown text. The
				// semi-major axis and inclination get units unconditionally.
				item.rotationPeriod = textUnknown;
			} else {
				// Synchronous rotation is detected by string equality of the unit-less values.
				// This works only because applyUnits runs before orbitalPeriod gets its unit on
				// the next line, and both strings must be formatted alike.
				item.rotationPeriod = (item.rotationPeriod.equals(item.orbitalPeriod) ? 
						textSynchron : item.rotationPeriod + ' ' + textDays); 
			}
			item.orbitalPeriod  = (item.orbitalPeriod == null ? textUnknown : item.orbitalPeriod + ' ' + textDays);

			// semi major axis
			item.semiMajorAxis		= item.semiMajorAxis + " km";
			
			// inclination
			item.inclination	= item.inclination + " \u00b0";
		}
	}
	
	/**
	 * Search item for a given name
	 * 
	 * @param tag Item tag to search for
	 * @return Item or null, if not item found
	 */
	private static Item searchItem(String tag) {
		// Linear scan; the first item with an equal tag wins.
		Item searchItem = null;
		for (Item item : items) {
			if (tag.equals(item.tag)) {
				searchItem = item;
				break;
			}
		}
		return searchItem;
	}
	
	/**
	 * Merge item with xml item content, item.tag is kept
	 * 
	 * @param item Item to merge with xml data
	 * @param xmlItem Xml item attributes to merge to item
	 */
	private static void mergeItemWithXml(Item item, Item xmlItem) {
		// Xml values override body values only when present; a null xml field keeps the body
		// value. tag, name and geometry are never touched.
		item.mass			= (xmlItem.mass == null ? item.mass : xmlItem.mass);
		item.hints			= (xmlItem.hints == null ? item.hints : xmlItem.hints);
		item.orbitalPeriod	= (xmlItem.orbitalPeriod == null ? item.orbitalPeriod : xmlItem.orbitalPeriod);
		item.rotationPeriod	= (xmlItem.rotationPeriod == null ? item.rotationPeriod : xmlItem.rotationPeriod);
	}
	

	/**
	 * Merge all items with global type, with hint texts of global item
	 * 
	 * @param globalType Item with this type is merged with global xml hint text
	 * @param globalItem Global xml item to merge with items of given type. Can be null.
	 */
	private static void mergeItemsWithGlobal(int globalType, Item globalItem) {
		// A null global item means the xml had no entry for that type; nothing is merged.
		if (globalItem != null) {
			for (int i=0; i<SolarSystem.bodies.length; i++) {
				CelestialBody body = SolarSystem.bodies[i];
				boolean isGlobalMatch	=
					(globalType == TYPEI_STAR		&& body instanceof Star)			||
					(globalType == TYPEI_PLANET		&& body instanceof Planet)			||
					(globalType == TYPEI_ASTEROID	&& body instanceof Asteroid)		||
					(globalType == TYPEI_DWARF		&& body instanceof Dwarf)			||
					(globalType == TYPEI_MOON		&& body instanceof Moon)			||
					(globalType == TYPEI_LARGE_MOON	&& body instanceof LargeMoon)		||
					(globalType == TYPEI_SMALL_MOON	&& body instanceof SmallMoon);
			
				if (isGlobalMatch) {
					// Indexing by body position is valid only before sortItems reorders items.
					Item item = items[i];
					mergeItemWithGlobalHint(item, globalItem);
				}
			}
		}
	}
	
	/**
	 * Merge item hints from xml items to encyclopedia items.
	 * 
	 * @param item Item to modifies
	 * @param globalItem Global item which has the hints to merge
	 */
	private static void mergeItemWithGlobalHint(Item item, Item globalItem) {
		// Keeps existing hints first and appends the global ones. A global item without hints
		// would make Arrays.asList throw here.
		List<String> hints = (item.hints == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(item.hints)));
		hints.addAll(Arrays.asList(globalItem.hints));
		item.hints = hints.toArray(new String[hints.size()]);
	}

	/**
	 * Create encyclopedia items from xml. 
	 * 
	 * @param context The activity context, to be able to get the texts from resources
	 * @return Map of items with item.tag as key
	 */
	private static Map<String, Item> createXmlItems(Context context) {
		// parsing xml by SAXParser
		EncyclopediaXmlContentHandler cHandler = new EncyclopediaXmlContentHandler();
		// Any parse or IO failure is rethrown unchecked and aborts initialize.
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		// the handler reads local names, which only a namespace-aware parser fills everywhere
		saxParserFactory.setNamespaceAware(true);

		// determine application language
		String language = context.getResources().getConfiguration().locale.getLanguage();
		
		// initialize handler and parse data
		cHandler.initialize(context, language);
		try {
			SAXParser		saxParser	= saxParserFactory.newSAXParser();
			XMLReader		xmlReader	= saxParser.getXMLReader();
			xmlReader.setContentHandler(cHandler);
			xmlReader.parse(XmlDumper.getInputSource(context, FILE_ENCYCLOPEDIA));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		
		// done, release the content handler
		cHandler.done();
		
		// returns the parsed encyclopedia items
		return cHandler.items;
	}

	
	/**
	 * Sort encyclopedia items by name. The order isn't the same as the bodies sorting order.
	 */
	private static void sortItems() {
		// us java sort functionality to sort items
		Comparator<Item> compare  = new Comparator<Item>() {
			@Override
			public int compare(Item i1, Item i2) {
				// Ordering is by display name, case-sensitive String order; a null name throws.
				return i1.name.compareTo(i2.name);
			}
		};
		// From here on item positions no longer match SolarSystem.bodies; menu ids and itemNr
		// refer to this sorted order.
		Arrays.sort(items, compare);
	}
	

	/**
	 * Finalize encyclopedia application data. For example adds application specific hints.
	 * 
	 * @param context The activity context
	 */
	private static void finalize(Context context) {
		// The context must be an AbstractPocketPlanetsActivity or the cast throws.
		AbstractPocketPlanetsActivity activity = (AbstractPocketPlanetsActivity)context;
		activity.getEncyclopediaFinalizer().finalize(context, items);
	}
	
	
	/**
	 * @return The number of encyclopedia items
	 */
	public static int getNrOfItems() {
		// Throws if called before initialize.
		return items.length;
	}

	/**
	 * @param itemNr Encyclopedia item position
	 * @return Number of hints of given encyclopedia item
	 */
	public static int getNrOfHints(int itemNr) {
		Item item = items[itemNr];
		return (item.hints != null ? item.hints.length : 0);
	}
	
	/**
	 * Creates a new Encyclopedia Details view.
	 * 
	 * @param context The activity context
	 * @param itemNr Encyclopedia item position
	 * @return View to be shown in hints dialog
	 */
	public static View getDetailsView(Context context, int itemNr) {
		LayoutInflater inflater	= LayoutInflater.from(context);
		View view				= inflater.inflate(R.layout.dlg_encyclopedia_details, null);
		// itemNr is the sorted position, i.e. the menu id minus one.
		Item item				= items[itemNr];

		// set details
		setTextViewContent(view, R.id.tv_encyclopedia_details_name,		item.name);
		setTextViewContent(view, R.id.tv_encyclopedia_details_radius,	item.radius);
		setTextViewContent(view, R.id.tv_encyclopedia_details_mass,		item.mass);
		setTextViewContent(view, R.id.tv_encyclopedia_details_orbit,	item.orbitalPeriod);
		setTextViewContent(view, R.id.tv_encyclopedia_details_rotation, item.rotationPeriod);
		setImageViewContent(context, view, R.id.iv_encyclopedia_details_image, item.imageFilename);

		return view;
	}
	
	/**
	 * Creates a new Encyclopedia Hint view.
	 * @param context The activity context
	 * @param itemNr Encyclopedia item position
	 * @param hintNr Hint number within encyclopedia item
	 * @return View to be show in hints dialog
	 */
	public static View getHintView(Context context, int itemNr, int hintNr) {
		LayoutInflater inflater	= LayoutInflater.from(context);
		View view				= inflater.inflate(R.layout.dlg_encyclopedia_hint, null);
		
		// search tv and set text
		TextView tv = (TextView)view.findViewById(R.id.tv_encyclopedia_hint);
		// hintNr must be below getNrOfHints(itemNr); an item without hints throws.
		tv.setText(items[itemNr].hints[hintNr]);
		
		return view;
	}


	/**
	 * Adds the encyclopedia item names to the given menu
	 * @param contextMenu The context menu to add items to
	 */
	public static boolean addEncyclopediaOptionMenus(MenuItem contextMenu) {
		if (items != null) {
			SubMenu menu = contextMenu.getSubMenu();
			for (int i=0; i<items.length; i++) {
				// Menu ids are the sorted position plus one, so id 0 is never used by encyclopedia
				// entries.
				menu.add(Menu.NONE, i+1, Menu.NONE, items[i].name);
			}
		}
		// False tells the caller that initialize has not run yet and nothing was added.
		return items != null;
	}
	
	/**
	 * Adds encyclopedia context menues for the given bodies
	 * @param menu Menu to add menu items
	 * @param neighborsNotNull List of contained bodies
	 */
	public static void addEncyclopediaContextMenus(ContextMenu menu, CelestialBody[] neighborsNotNull) {
		// for each encyclopedia entry
		int encyclopediaNr = 0;
		for (Item item : items) {
			// search body
			if (containsContextMenu(neighborsNotNull, item)) {
				// Uses the same position-plus-one id scheme as the option menu.
				menu.add(Menu.NONE, encyclopediaNr+1, Menu.NONE, item.name);
			}
			encyclopediaNr++; 
		}
	}
	
	/**
	 * Determines if the given item matches to one of the bodies 
	 * @param neighborsNotNull List with not null CelestialBody items
	 * @param searchItem The item to search for
	 * @return True, if the searchItem body is contained in the given neighbors list 
	 */
	private static boolean containsContextMenu(CelestialBody[] neighborsNotNull, Item searchItem) {
		// loop all neighbor not null items
		boolean contained = false;
		int i = 0;
		// The array must contain a null after the last body; a full array without a null
		// terminator runs past its end and throws.
		while ((neighborsNotNull[i] != null) && !contained) {
			contained = neighborsNotNull[i].tag.equals(searchItem.tag);
			i++;
		}
		return contained;
	}
	
	/**
	 * Sets the text content of given view.  
	 * @param view The details view which contains the checkbox
	 * @param viewId The id of the text view
	 * @param value The text content
	 */
	private static void setTextViewContent(View view, int viewId, String value) {
		TextView tv = (TextView)view.findViewById(viewId);
		if (tv != null) {
			tv.setText(value);
		}
	}

	/**
	 * Sets the image content to given view.  
	 * @param context Context to be able to read image content
	 * @param view The details view which contains the checkbox
	 * @param viewId The id of the image view
	 * @param imageFilename The filename of the image file
	 */
	private static void setImageViewContent(Context context, View view, int viewId, String imageFilename) {
		ImageView iv = (ImageView)view.findViewById(viewId);
		Bitmap img = null;
		try {
			// A missing or unreadable image file yields a null bitmap, which clears the view.
			if (imageFilename != null) {
				InputStream is = context.getAssets().open(imageFilename);
				img = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (IOException e) {
		}
		// Assumes the layout contains the image view; unlike the text views there is no null
		// check.
		iv.setImageBitmap(img);
	}


	/**
	 * Gives a unique name string. In case of a moon, adds the parent planet.
	 * 
	 * @param body CelestialObject to get the name
	 * @return The unique name
	 */
	private static String body2name(CelestialBody body) {
		StringBuffer name = new StringBuffer();
		name.append(body.name);
		// Only parents with id above 1 get a suffix, e.g. "Io (Jupiter moon)" with the localized
		// moon text.
		if (body.parent != null && body.parent.id > 1L) {
			name.append(" (");
			name.append(body.parent.name);
			name.append(' ');
			name.append(textMoon);
			name.append(')');
		}
		return name.toString();
	}
	


	/**
	 * Represents an encyclopedia data item
	 */
	public static class Item {
		/** Unique tag name of this item */
		public String		tag = null;
		/** Item display name */
		public String		name = null;
		/** Item radius in km*/
		public String		radius = null;
		/** Items semi major axis in km */
		public String		semiMajorAxis = null;
		/** Eccentricity */
		public String		eccentricity = null;
		/** Inclination in degree */
		public String		inclination = null;
		/** Items mass in kg */
		public String		mass = null;
		/** Orbital period in days */
		public String		orbitalPeriod = null;
		/** Rotation period in days */
		public String		rotationPeriod = null;
		/** Image filename */
		public String		imageFilename = null;
		/** Optional hint, can be null. */
		public String[]		hints = null;
	}
}
