/*
 * Test helper, shared by the genesis, dialog and notification tests, that turns an XML string into
 * the app's body array and also exposes the mesh and texture names the handler gathered.
 */
package at.sfk.android.pocket.planets.genesis;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;

/**
 * Builds the bodies as loading does, from a test's own XML instead of the encoded asset: the
 * app's CelestialXmlContentHandler parses it and BigBang links each body to its parent.
 */
public class TestBodies {

	/**
	 * Eight nested bodies: the sun holding mercury, earth with its moon, mars with two moons, and
	 * ceres. Radii are in kilometres, and only earth and its moon name a mesh.
	 */
	public static final String SOLAR_SYSTEM = "<body type='s' name='sun' radius='696000'>"
			+ "<body type='p' name='mercury' radius='2439.7' semiMajorAxis='57909227' orbitalPeriod='87.97' image='img/mercury.jpg'/>"
			+ "<body type='p' name='earth' radius='6371.01' semiMajorAxis='149598261' orbitalPeriod='365.256' mesh='mesh/planet.obj' texture='textures/earth' cloudsTexture='textures/clouds'>"
			+ "<body type='M' name='earth_moon' radius='1737.1' semiMajorAxis='384399' orbitalPeriod='27.32' mesh='mesh/planet.obj'/>"
			+ "</body>"
			+ "<body type='p' name='mars' radius='3389.5' semiMajorAxis='227939200' orbitalPeriod='686.97'>"
			+ "<body type='m' name='mars_phobos' radius='11.27' semiMajorAxis='9376' orbitalPeriod='0.319'/>"
			+ "<body type='m' name='mars_deimos' radius='6.2' semiMajorAxis='23463' orbitalPeriod='1.263'/>"
			+ "</body>"
			+ "<body type='d' name='ceres' radius='473' semiMajorAxis='413690250' orbitalPeriod='1680'/>"
			+ "</body>";

	/**
	 * Static and cleared at the start of every build, so these sets hold only the names from the
	 * latest build.
	 */
	public static final Set<String> meshFilenames = new HashSet<String>();
	public static final Set<String> textureFilenames = new HashSet<String>();

	public static CelestialBody[] build(String xml) throws Exception {
		CelestialXmlContentHandler handler = new CelestialXmlContentHandler();
		meshFilenames.clear();
		textureFilenames.clear();
		// The handler gets the application context, from which the body names come out of string
		// resources, and the two sets to fill.
		handler.initialize(RuntimeEnvironment.getApplication(), meshFilenames, textureFilenames);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		// done is called after the whole document is parsed and before the trabants are organized.
		handler.done();

		// organizeTrabants is private and static in BigBang, so it is found by its List parameter
		// and invoked with a null receiver; it fills the parent and trabant links.
		Method organize = BigBang.class.getDeclaredMethod("organizeTrabants", List.class);
		organize.setAccessible(true);
		organize.invoke(null, handler.bodies);
		// The array is stored in the static SolarSystem.bodies as well as returned, so app code
		// that reads that field sees the same bodies.
		SolarSystem.bodies = handler.bodies.toArray(new CelestialBody[0]);
		return SolarSystem.bodies;
	}
}
