/*
 * Robolectric tests for building celestial bodies from XML and for the byte reader that XmlDumper
 * uses. The first test builds the shared test solar system and checks ids, tags, classes, parent
 * and trabant links, names from resources, unit scaling and the gathered mesh and texture names.
 * The second feeds unreadable attribute values, and the third reads through a stream that hands
 * out at most 100 bytes per call.
 */
package at.sfk.android.pocket.planets.genesis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.objects.Dwarf;
import at.sfk.android.pocket.planets.objects.LargeMoon;
import at.sfk.android.pocket.planets.objects.Planet;
import at.sfk.android.pocket.planets.objects.SmallMoon;
import at.sfk.android.pocket.planets.objects.Star;
import at.sfk.android.pocket.planets.toolkit.XmlDumper;

@RunWith(RobolectricTestRunner.class)
public class CelestialXmlContentHandlerTest {

	@Test
	public void bodiesTheirKindsAndParents() throws Exception {
		CelestialBody[] bodies = TestBodies.build(TestBodies.SOLAR_SYSTEM);

		String[] tags = new String[bodies.length];
		for (int i = 0; i < bodies.length; i++) {
			tags[i] = bodies[i].tag;
			// Ids are 1-based in document order, with each parent before its children.
			assertEquals(i + 1, bodies[i].id);
		}
		assertArrayEquals(new String[] { "sun", "mercury", "earth", "earth_moon", "mars", "mars_phobos", "mars_deimos", "ceres" }, tags);
		// The type attribute decides the class: s Star, p Planet, M LargeMoon, m SmallMoon, d
		// Dwarf.
		Class<?>[] kinds = { Star.class, Planet.class, Planet.class, LargeMoon.class, Planet.class, SmallMoon.class, SmallMoon.class, Dwarf.class };
		for (int i = 0; i < bodies.length; i++) {
			// The tag is the failure message, so a mismatch names the body.
			assertSame(tags[i], kinds[i], bodies[i].getClass());
		}

		CelestialBody sun = bodies[0], earth = bodies[2], mars = bodies[4];
		assertNull(sun.parent);
		assertArrayEquals(new CelestialBody[] { bodies[1], earth, mars, bodies[7] }, sun.trabants);
		assertArrayEquals(new CelestialBody[] { bodies[3] }, earth.trabants);
		assertArrayEquals(new CelestialBody[] { bodies[5], bodies[6] }, mars.trabants);
		assertSame(mars, bodies[6].parent);
		// A body without children has null trabants, not an empty array.
		assertNull(bodies[1].trabants);

		// names from the string resources, radii in earth radii
		assertEquals("Moon", bodies[3].name);
		assertEquals("Phobos", bodies[5].name);
		// Earth's radius attribute of 6371.01 becomes 1.0, so radii are scaled to earth radii; the
		// diameter is twice the radius.
		assertEquals(1.0, earth.radius, 1e-9);
		assertEquals(2.0, earth.diameter, 1e-9);
		// The orbital period is kept exactly as written.
		assertEquals(365.256, earth.orbitalPeriod, 0);
		assertEquals("img/mercury.jpg", bodies[1].imageFilename);

		// Earth and its moon both name mesh/planet.obj, but the set holds it only once.
		assertEquals(new HashSet<String>(Arrays.asList("mesh/planet.obj")), TestBodies.meshFilenames);
		assertEquals(new HashSet<String>(Arrays.asList("textures/earth", "textures/clouds")), TestBodies.textureFilenames);
	}

	@Test
	public void unknownOrBadValuesFallBack() throws Exception {
		// radius 'x' and orbitColor 'zz' are not numbers, and the unknown attribute is ignored;
		// the body is still built.
		CelestialBody[] bodies = TestBodies.build("<body type='p' name='venus' radius='x' color='FF0000FF' orbitColor='zz' unknown='1'/>");
		assertEquals(1, bodies.length);
		assertEquals(0.0, bodies[0].radius, 0);
		// The eight hex digits fill all 32 bits, so the colour is a negative int.
		assertEquals(0xFF0000FF, bodies[0].color);
		assertEquals(0, bodies[0].orbitColor);
		assertTrue(bodies[0] instanceof Planet);
	}

	@Test
	public void anEncodedAssetIsReadWholeFromAStreamThatHandsOutAFewBytesARead() throws Exception {
		// The (byte) cast makes the values wrap every 256, so the content is not constant.
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// With reads capped at 100 bytes, a single read gets only the start; readBytes must loop
		// about 200 times to return all 20000.
		InputStream stingy = new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 100));
			}
		};
		// readBytes is private and static, so it is reached by reflection and invoked with a null
		// receiver.
		Method readBytes = XmlDumper.class.getDeclaredMethod("readBytes", InputStream.class);
		readBytes.setAccessible(true);
		assertArrayEquals(data, (byte[]) readBytes.invoke(null, stingy));
	}
}
