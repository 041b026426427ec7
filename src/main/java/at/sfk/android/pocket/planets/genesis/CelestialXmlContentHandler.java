/*
 * Builds a flat list of CelestialBody objects from a SAX parse in which every XML element
 * describes one body, whatever its tag name, and element nesting gives the parent it belongs to.
 * startElement creates the body from its attributes, with the type attribute choosing the
 * subclass. It links the body to the enclosing element's body through a stack and appends it to
 * the public bodies list. endElement pops the body, applies unit conversions and adds its mesh and
 * texture filenames to caller-supplied sets. initialize must run before parsing, because name
 * lookup uses the Context and the caches use the sets; done releases the Context afterwards.
 */
package at.sfk.android.pocket.planets.genesis;

import android.content.Context;

import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.Asteroid;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.objects.Dwarf;
import at.sfk.android.pocket.planets.objects.LargeMoon;
import at.sfk.android.pocket.planets.objects.Planet;
import at.sfk.android.pocket.planets.objects.SmallMoon;
import at.sfk.android.pocket.planets.objects.Star;
import at.sfk.android.pocket.planets.science.Kepler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class CelestialXmlContentHandler implements ContentHandler {
    private static final boolean logClass = false;
    private static final String LOG_CLASS = "CelestialXmlContentHandler::";
    private static final String LOG_START_ELEMENT = LOG_CLASS + "startElement";
    private static final String LOG_END_ELEMENT = LOG_CLASS + "endElement";
    /**
     * Filled in start-tag order, which is pre-order, so a parent always comes before its children;
     * callers read this after the parse.
     */
    public List<CelestialBody> bodies = new ArrayList<CelestialBody>();
    /**
     * Bodies of the currently open elements; the last entry belongs to the innermost open element
     * and becomes the parent of the next body started.
     */
    private List<CelestialBody> stack = new ArrayList<CelestialBody>();
    private Context context;
    /**
     * Built lazily on the first getAttributeType call and reused for every later attribute lookup.
     */
    private Map<String, Integer> bodyAttributes = null;
    /**
     * Owned by the caller and stored by reference; this handler only adds to it, so a Set
     * collapses repeated filenames across bodies.
     */
    private Set<String> meshFilenames = null;
    private Set<String> textureFilenames = null;
    /**
     * Incremented once per created body and never reset, so a second parse with the same handler
     * continues the numbering instead of restarting at 1.
     */
    private long bodyId = 1;



    /**
     * Must be called before parsing: getStringResource dereferences context, and the cache helpers
     * add to these sets, so a null set fails on the first non-empty filename.
     */
    public void initialize(final Context context, final Set<String> meshFilenames, final Set<String> textureFilenames) {
        this.context = context;
        this.meshFilenames = meshFilenames;
        this.textureFilenames = textureFilenames;
    }

    /**
     * Only the Context is cleared; bodies, the stack and the filename sets keep their contents,
     * and resolving a name after this would fail on the null context.
     */
    public void done() {
        this.context = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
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
        // createBody returns null when the element has no recognised type, and the parent
        // assignment or endElement would then throw a NullPointerException, so every element needs
        // a valid type attribute.
        CelestialBody body = createBody(atts);
        if (!stack.isEmpty()) {
            // The nearest enclosing element's body is the parent; the outermost element finds the
            // stack empty and keeps its default parent.
            body.parent = stack.get(stack.size() - 1);
        }
        // Pushed before any child is started, so children parsed before this element's end tag
        // pick it up as their parent.
        stack.add(body);
        bodies.add(body);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) {
        // SAX reports end tags in reverse order of their start tags, so the top of the stack is
        // always the body of the element being closed.
        final CelestialBody body = stack.remove(stack.size() - 1);
        // Conversion happens at the end tag, after all children are finished; this is safe because
        // each body's conversion reads only its own fields.
        postElementInitialisation(body);

        /* fill caches */
        putMeshCache(body.meshFilename);
        // ringTextureFilename and imageFilename are not added to either set; only these three
        // texture fields and the mesh reach the caches.
        putTextureCache(body.textureFilename);
        putTextureCache(body.cloudsTextureFilename);
        putTextureCache(body.nightTextureFilename);
    }

    private void putMeshCache(final String meshFilename) {
        // Null or empty filenames are skipped, so bodies without a mesh add nothing.
        if (null != meshFilename && meshFilename.length() > 0) {
            this.meshFilenames.add(meshFilename);
        }
    }

    private void putTextureCache(final String textureFilename) {
        if (null != textureFilename && textureFilename.length() > 0) {
            this.textureFilenames.add(textureFilename);
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
    }

    /**
     * Makes two passes over the attributes: the first only chooses the subclass, and the second
     * copies every recognised attribute into fields. setAttribute has no case for the type code,
     * so type is not applied twice. The id is assigned last, so the first element gets id 1 and
     * its first child id 2.
     */
    private CelestialBody createBody(Attributes attributes) {
        final CelestialBody result = createSpecificBody(attributes);
        for (int i = 0; i < attributes.getLength(); i++) {
            final String name = attributes.getLocalName(i);
            final String value = attributes.getValue(i);
            setAttribute(result, name, value);
        }
        result.id = bodyId++;
        return result;
    }

    private CelestialBody createSpecificBody(final Attributes attributes) {
        CelestialBody result = null;
        // If the type attribute appears more than once, the last matching code wins; a code
        // matching no case leaves result as it was, which is null when nothing matched before.
        for (int i = 0; i < attributes.getLength(); i++) {
            final String name = attributes.getLocalName(i);
            final int attrType = getAttributeType(name);
            switch (attrType) {
                case ATTR_TYPE:
                    final String typeCode = attributes.getValue(i);
                    // SAX attribute values are non-null, so the "?" default is not reached; an
                    // empty value becomes character 0, which matches no case, and a longer value
                    // is classified by its first character only.
                    final char type = getStringAttribute(typeCode, "?").length() == 0 ? 0 : getStringAttribute(typeCode, null).charAt(0);
                    switch (type) {
                        case CelestialBody.TYPE_STAR:
                            result = new Star();
                            break;
                        case CelestialBody.TYPE_PLANET:
                            result = new Planet();
                            break;
                        case CelestialBody.TYPE_DWARF:
                            result = new Dwarf();
                            break;
                        case CelestialBody.TYPE_LARGE_MOON:
                            result = new LargeMoon();
                            break;
                        case CelestialBody.TYPE_SMALL_MOON:
                            result = new SmallMoon();
                            break;
                        case CelestialBody.TYPE_ASTEROID:
                            result = new Asteroid();
                            break;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Names missing from the map give -1, which matches no case, so unknown attributes are ignored
     * without error.
     */
    private void setAttribute(final CelestialBody body, final String name, final String value) {
        final int attrType = getAttributeType(name);
        switch (attrType) {
            case ATTR_NAME:
                // tag keeps the raw attribute text, while name holds the localized string that the
                // same text resolves to.
                body.tag = getStringAttribute(value, null);
                body.name = getStringResource(value, null);
                break;
            case ATTR_MESH:
                body.meshFilename = getStringAttribute(value, null);
                break;
            case ATTR_TEXTURE:
                body.textureFilename = getStringAttribute(value, null);
                break;
            case ATTR_IMAGE:
                body.imageFilename = getStringAttribute(value, null);
                break;
            case ATTR_T0:
                // Every numeric field falls back to 0 when its text is empty or cannot be parsed.
                body.t0 = getDoubleAttribute(value, 0);
                break;
            case ATTR_SEMIMAJORAXIS:
                body.semiMajorAxis = getDoubleAttribute(value, 0);
                break;
            case ATTR_RADIUS:
                body.radius = getDoubleAttribute(value, 0);
                break;
            case ATTR_ECCENTRICITY:
                body.eccentricity = getDoubleAttribute(value, 0);
                break;
            case ATTR_ORBITALPERIOD:
                body.orbitalPeriod = getDoubleAttribute(value, 0);
                break;
            case ATTR_ROTATIONPERIOD:
                body.rotationPeriod = getDoubleAttribute(value, 0);
                break;
            case ATTR_LONGASCNODE:
                body.longitudeAscendingNode = getDoubleAttribute(value, 0);
                break;
            case ATTR_ARGPERHELION:
                body.argumentPerhelion = getDoubleAttribute(value, 0);
                break;
            case ATTR_INCLINATION:
                body.inclination = getDoubleAttribute(value, 0);
                break;
            case ATTR_AXIALLONGITUDE:
                body.axialLongitude = getDoubleAttribute(value, 0);
                break;
            case ATTR_AXIALLATITUDE:
                body.axialLatitude = getDoubleAttribute(value, 0);
                break;
            case ATTR_AXIALOFFSET:
                body.axialOffset = getDoubleAttribute(value, 0);
                break;
            case ATTR_NORTHPOLERIGHTASC:
                body.northPoleRightAscension = getDoubleAttribute(value, 0);
                break;
            case ATTR_NORTHPOLEDEC:
                body.northPoleDeclination = getDoubleAttribute(value, 0);
                break;
            case ATTR_HORIZONSID:
                body.horizonsId = getStringAttribute(value, null);
                break;
            case ATTR_ORBITCOLOR:
                // Colors are hexadecimal text and go through getHexAttribute, not decimal parsing.
                body.orbitColor = getHexAttribute(value, 0);
                break;
            case ATTR_COLOR:
                body.color = getHexAttribute(value, 0);
                break;
            case ATTR_ATHMOSPHERE:
                body.athmosphere = getDoubleAttribute(value, 0);
                break;
            case ATTR_ATHMOSPHERE_INNER_COLOR:
                body.athmosphereInnerColor = getHexAttribute(value, 0);
                break;
            case ATTR_ATHMOSPHERE_OUTER_COLOR:
                body.athmosphereOuterColor = getHexAttribute(value, 0);
                break;
            case ATTR_RING_TEXTURE:
                body.ringTextureFilename = getStringAttribute(value, null);
                break;
            case ATTR_RING_INNER_RADIUS:
                body.ringInnerRadius = getDoubleAttribute(value, 0);
                break;
            case ATTR_RING_OUTER_RADIUS:
                body.ringOuterRadius = getDoubleAttribute(value, 0);
                break;
            case ATTR_CLOUDS_TEXTURE:
                body.cloudsTextureFilename = getStringAttribute(value, null);
                break;
            case ATTR_NIGHT_TEXTURE:
                body.nightTextureFilename = getStringAttribute(value, null);
                break;
            case ATTR_SEMIMAJORAXIS_PC:
                body.semiMajorAxisPc = getDoubleAttribute(value, 0);
                break;
            case ATTR_ECCENTRICITY_PC:
                body.eccentricityPc = getDoubleAttribute(value, 0);
                break;
            case ATTR_LONGASCNODE_PC:
                body.longitudeAscendingNodePc = getDoubleAttribute(value, 0);
                break;
            case ATTR_ARGPERHELION_PC:
                body.argumentPerhelionPc = getDoubleAttribute(value, 0);
                break;
            case ATTR_INCLINATION_PC:
                body.inclinationPc = getDoubleAttribute(value, 0);
                break;
            case ATTR_CORRECTION_B:
                body.corr_b = getDoubleAttribute(value, 0);
                break;
            case ATTR_CORRECTION_C:
                body.corr_c = getDoubleAttribute(value, 0);
                break;
            case ATTR_CORRECTION_S:
                body.corr_s = getDoubleAttribute(value, 0);
                break;
            case ATTR_CORRECTION_F:
                body.corr_f = getDoubleAttribute(value, 0);
                break;
        }
    }

    /**
     * Maps the attribute text to a resource id through SolarSystem and returns the localized
     * string from the Context; a null value skips the lookup and returns the default.
     */
    private String getStringResource(final String value, final String defaultValue) {
        String attribute = getStringAttribute(value, defaultValue);
        if (null != attribute) {
            final int stringResourceId = SolarSystem.getStringResourceId(attribute);
            attribute = this.context.getString(stringResourceId);
        }
        return attribute;
    }

    private String getStringAttribute(final String value, final String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * An empty or non-numeric value returns the default and the parse exception is swallowed:
     * "1.5" gives 1.5, "abc" gives 0.
     */
    private double getDoubleAttribute(final String value, final double defaultValue) {
        double result = defaultValue;
        if (value != null) {
            try {
                if (value.length() > 0) {
                    result = Double.parseDouble(value);
                }
            } catch (NumberFormatException nfe) {
            }
        }
        return result;
    }

    /**
     * Parsing as long and casting to int keeps the low 32 bits, so eight-digit values above
     * 7FFFFFFF become negative ints. For example, "FF336699" parses to 4281558681 and ends up as
     * -13408615; an empty string throws inside the try and returns the default.
     */
    private int getHexAttribute(final String value, final int defaultValue) {
        int result = defaultValue;
        if (value != null) {
            try {
                result = (int) Long.parseLong(value, 16);
            } catch (NumberFormatException nfe) {
            }
        }
        return result;
    }

    /**
     * Called exactly once per body from endElement and overridable by subclasses; running it a
     * second time would divide the radii again.
     */
    protected void postElementInitialisation(final CelestialBody body) {
        /* radius is in earth radius */
        body.radius /= Kepler.SIZE_FACTOR;
        // Ring radii are scaled by the same factor as the body radius, so their ratio to the body
        // radius is unchanged.
        body.ringInnerRadius /= Kepler.SIZE_FACTOR;
        body.ringOuterRadius /= Kepler.SIZE_FACTOR;

        /* body always contains a radius and diameter */
        body.diameter = 2 * body.radius;
        // scaleFactor equals the converted diameter, so a body with no radius attribute ends up
        // with diameter and scaleFactor 0.
        body.scaleFactor = body.diameter;

        /* axial tilt */
        body.rotation.setX(body.axialLongitude);
        body.rotation.setZ(body.axialLatitude);
    }

    /**
     * Returns the integer code for an attribute name, building the name table on first use. For
     * example, "radius" gives 7, while an unknown or null name gives -1, which no code uses.
     */
    private int getAttributeType(final String localName) {
        if (null == this.bodyAttributes) {
            this.bodyAttributes = new HashMap<String, Integer>();
            this.bodyAttributes.put("name", ATTR_NAME);
            this.bodyAttributes.put("mesh", ATTR_MESH);
            this.bodyAttributes.put("texture", ATTR_TEXTURE);
            this.bodyAttributes.put("image", ATTR_IMAGE);
            this.bodyAttributes.put("t0", ATTR_T0);
            this.bodyAttributes.put("semiMajorAxis", ATTR_SEMIMAJORAXIS);
            this.bodyAttributes.put("radius", ATTR_RADIUS);
            this.bodyAttributes.put("eccentricity", ATTR_ECCENTRICITY);
            this.bodyAttributes.put("orbitalPeriod", ATTR_ORBITALPERIOD);
            this.bodyAttributes.put("rotationPeriod", ATTR_ROTATIONPERIOD);
            this.bodyAttributes.put("longitudeAscendingNode", ATTR_LONGASCNODE);
            this.bodyAttributes.put("argumentPerhelion", ATTR_ARGPERHELION);
            this.bodyAttributes.put("inclination", ATTR_INCLINATION);
            this.bodyAttributes.put("northPoleRightAscension", ATTR_NORTHPOLERIGHTASC);
            this.bodyAttributes.put("northPoleDeclination", ATTR_NORTHPOLEDEC);
            this.bodyAttributes.put("orbitColor", ATTR_ORBITCOLOR);
            this.bodyAttributes.put("type", ATTR_TYPE);
            this.bodyAttributes.put("horizons_id", ATTR_HORIZONSID);
            this.bodyAttributes.put("athmosphere", ATTR_ATHMOSPHERE);
            this.bodyAttributes.put("athmosInnerColor", ATTR_ATHMOSPHERE_INNER_COLOR);
            this.bodyAttributes.put("athmosOuterColor", ATTR_ATHMOSPHERE_OUTER_COLOR);
            this.bodyAttributes.put("ringTexture", ATTR_RING_TEXTURE);
            this.bodyAttributes.put("ringInnerRadius", ATTR_RING_INNER_RADIUS);
            this.bodyAttributes.put("ringOuterRadius", ATTR_RING_OUTER_RADIUS);
            this.bodyAttributes.put("cloudsTexture", ATTR_CLOUDS_TEXTURE);
            this.bodyAttributes.put("nightTexture", ATTR_NIGHT_TEXTURE);
            // The XML name differs from the "Pc" pattern used by the other per-century attributes;
            // files must spell it exactly this way for the value to be read.
            this.bodyAttributes.put("semiMajorAxisDiversionPerCentury", ATTR_SEMIMAJORAXIS_PC);
            this.bodyAttributes.put("eccentricityPc", ATTR_ECCENTRICITY_PC);
            this.bodyAttributes.put("longitudeAscendingNodePc", ATTR_LONGASCNODE_PC);
            this.bodyAttributes.put("argumentPerhelionPc", ATTR_ARGPERHELION_PC);
            this.bodyAttributes.put("inclinationPc", ATTR_INCLINATION_PC);
            this.bodyAttributes.put("correction_b", ATTR_CORRECTION_B);
            this.bodyAttributes.put("correction_c", ATTR_CORRECTION_C);
            this.bodyAttributes.put("correction_s", ATTR_CORRECTION_S);
            this.bodyAttributes.put("correction_f", ATTR_CORRECTION_F);
            this.bodyAttributes.put("color", ATTR_COLOR);
            this.bodyAttributes.put("axialLongitude", ATTR_AXIALLONGITUDE);
            this.bodyAttributes.put("axialLatitude", ATTR_AXIALLATITUDE);
            this.bodyAttributes.put("axialOffset", ATTR_AXIALOFFSET);

        }

        final Integer attrCode = bodyAttributes.get(localName);
        // Unboxing is guarded, since a missing key yields null and would otherwise throw on
        // conversion to int.
        return null == attrCode ? -1 : attrCode;
    }

    /**
     * These codes only need to be distinct and non-negative, because they serve both as map values
     * and as switch labels, and -1 means unknown.
     */
    private static final int ATTR_NAME = 1;
    private static final int ATTR_MESH = 2;
    private static final int ATTR_TEXTURE = 3;
    private static final int ATTR_IMAGE = 4;
    private static final int ATTR_T0 = 5;
    private static final int ATTR_SEMIMAJORAXIS = 6;
    private static final int ATTR_RADIUS = 7;
    private static final int ATTR_ECCENTRICITY = 8;
    private static final int ATTR_ORBITALPERIOD = 9;
    private static final int ATTR_ROTATIONPERIOD = 10;
    private static final int ATTR_LONGASCNODE = 11;
    private static final int ATTR_ARGPERHELION = 12;
    private static final int ATTR_INCLINATION = 13;
    private static final int ATTR_AXIALLONGITUDE = 14;
    private static final int ATTR_AXIALLATITUDE = 15;
    private static final int ATTR_AXIALOFFSET = 16;
    private static final int ATTR_NORTHPOLERIGHTASC = 17;
    private static final int ATTR_NORTHPOLEDEC = 18;
    private static final int ATTR_HORIZONSID = 19;
    private static final int ATTR_ORBITCOLOR = 20;
    private static final int ATTR_COLOR = 21;
    private static final int ATTR_TYPE = 22;
    private static final int ATTR_ATHMOSPHERE = 23;
    private static final int ATTR_ATHMOSPHERE_INNER_COLOR = 24;
    private static final int ATTR_ATHMOSPHERE_OUTER_COLOR = 25;
    private static final int ATTR_RING_TEXTURE = 26;
    private static final int ATTR_RING_INNER_RADIUS = 27;
    private static final int ATTR_RING_OUTER_RADIUS = 28;
    private static final int ATTR_CLOUDS_TEXTURE = 29;
    private static final int ATTR_NIGHT_TEXTURE = 30;

    private static final int ATTR_SEMIMAJORAXIS_PC = 31;
    private static final int ATTR_ECCENTRICITY_PC = 32;
    private static final int ATTR_LONGASCNODE_PC = 33;
    private static final int ATTR_ARGPERHELION_PC = 34;
    private static final int ATTR_INCLINATION_PC = 35;

    private static final int ATTR_CORRECTION_B = 36;
    private static final int ATTR_CORRECTION_C = 37;
    private static final int ATTR_CORRECTION_S = 38;
    private static final int ATTR_CORRECTION_F = 39;
}
