/*
 * Builds the scene's celestial bodies at startup and attaches the objects they are drawn with. It
 * parses the body data file through a SAX handler taken from the activity, links each body to its
 * parent's trabants, and publishes the result in SolarSystem.bodies. The later create and cache
 * methods read that array, so createCelestialBodies has to run before them. Meshes and GL textures
 * go through two static caches keyed by filename, so repeated requests for one file load it only
 * once. Textures are loaded as multi-part ETC1 files when the device supports that format, and as
 * JPEG otherwise.
 */
package at.sfk.android.pocket.planets.genesis;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import at.sfk.android.pocket.planets.AbstractPocketPlanetsActivity;
import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.jni.Memory;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.objects.Label;
import at.sfk.android.pocket.planets.objects.Moon;
import at.sfk.android.pocket.planets.objects.Orbit;
import at.sfk.android.pocket.planets.opengl.mesh.Color;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.Ring;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;
import at.sfk.android.pocket.planets.opengl.mesh.Texture.CompressionFormat;
import at.sfk.android.pocket.planets.opengl.mesh.Texture.TextureFilter;
import at.sfk.android.pocket.planets.opengl.mesh.Texture.TextureWrap;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.opengl.tools.ETC1Util;
import at.sfk.android.pocket.planets.opengl.tools.MeshCache;
import at.sfk.android.pocket.planets.opengl.tools.MeshDumper;
import at.sfk.android.pocket.planets.opengl.tools.TextureCache;
import at.sfk.android.pocket.planets.opengl.tools.WavefrontLoader;
import at.sfk.android.pocket.planets.toolkit.XmlDumper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BigBang {

	private static final String LOG_CLASS = "BigBang::";
	private static final String LOG_CACHE_MESH_OBJECTS = LOG_CLASS + "cacheMeshObjects";
	private static final String LOG_CACHE_TEXTURE_OBJECTS = LOG_CLASS + "cacheTextureObjects";
	private static final String LOG_CREATE_CELESTIAL_BODIES = LOG_CLASS + "createCelestialBodies";
	private static final String LOG_CREATE_OBJECT = LOG_CLASS + "createObject";
	private static final String LOG_ORGANIZE_TRABANTS = LOG_CLASS + "organizeTrabants";

	private static final boolean logClass = false;

	/**
	 * Asset path handed to XmlDumper.getInputSource, whose result is parsed as XML in
	 * createBodies.
	 */
	private static final String FILE_CELESTIAL_BODIES = "data/celestialbodies.bin";

	// Texturen und Mesh-Objekte werden hier zwischengespeichert
	public static TextureCache textureCache = new TextureCache();
	/**
	 * Both caches are static, so every method here and any other caller share one set of loaded
	 * objects keyed by filename.
	 */
	public static MeshCache meshCache = new MeshCache();


	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private BigBang() {
	}


	/**
	 * 
	 * @param context  application context
	 * @param meshFilenames  set collecting the mesh filenames
	 * @param textureFilenames  set collecting the texture filenames
	 */
	public static void createCelestialBodies(final Context context, final Set<String> meshFilenames, final Set<String> textureFilenames)
	{
		// Any checked exception from reading or parsing is wrapped in a RuntimeException, so a bad
		// data file aborts the caller instead of leaving bodies half built.
		try {
			final List<CelestialBody> bodies = createBodies(context, meshFilenames, textureFilenames);

			// Must run before the array is published, because createOrbits walks the trabants of
			// bodies[0].
			organizeTrabants(bodies);

			// The array keeps the handler's list order, and createOrbits takes index 0 to be the
			// sun.
			SolarSystem.bodies = bodies.toArray(new CelestialBody[0]);

		}
		catch(Exception e) { throw new RuntimeException(e); }

	}


	/**
	 * fills the mesh-cache
	 * @param context  application context
	 * @param files  Set of mesh-filenames
	 */
	public static void cacheMeshObjects(final android.content.Context context, Set<String> files)
	{
		Mesh mesh;
		for(String f:files) {
			// Files already cached are skipped. A ".bin" name is read in MeshDumper's binary
			// format and any other name as Wavefront OBJ. An IOException is rethrown unchecked,
			// which stops the loop at the first unreadable file.
			if(!meshCache.isCached(f)) {
				try  {
					if(f.endsWith(".bin")) mesh = loadBinaryMesh(context, f);
					else mesh = loadWavefrontMesh(context, f);
				} catch (IOException e) { throw new RuntimeException(e); }
				meshCache.putCache(f, mesh);
				Memory.info();
			}
		}
	}


	/**
	 * 
	 * @param context  application context
	 * @param filename  filename of binary mesh
	 * @return  -
	 * @throws IOException 
	 */
	private static Mesh loadBinaryMesh(android.content.Context context, String filename) throws IOException
	{
		return MeshDumper.load(context.getAssets().open(filename));
	}


	/**
	 * 
	 * @param context  application context
	 * @param filename  filename of wavefront-obj
	 * @return  -
	 * @throws IOException 
	 */
	private static Mesh loadWavefrontMesh(android.content.Context context, String filename) throws IOException
	{
		WavefrontLoader objLoader = new WavefrontLoader();
		InputStream s = context.getAssets().open(filename);
		Mesh mesh = objLoader.load(s);
		s.close();

		return mesh;
	}



	/**
	 * fill the texture-cache
	 * @param context  application context
	 * @param gl  GL-reference
	 * @param files  Set of texture-filenames
	 */
	public static void cacheTextureObjects(final android.content.Context context, final GL10 gl, final Set<String> files)
	{
		// Each entry is a base name without extension, because createTexture appends ".000" or
		// ".jpg" itself; the first failure ends the loop with a RuntimeException.
		for(String f:files) {
			try  {
				createTexture(context, gl, f);
			} catch (IOException e) { throw new RuntimeException(e); }
			Memory.info();
		}

	}



	public static Mesh createMesh(android.content.Context context, String filename) throws IOException
	{
		// Always parses Wavefront OBJ, whatever the extension. A ".bin" mesh already cached by
		// cacheMeshObjects is returned from the cache without being reloaded.
		if(!meshCache.isCached(filename)) {
			InputStream s = context.getAssets().open(filename);
			meshCache.putCache(filename, new WavefrontLoader().load(s));
			s.close();
		}

		return meshCache.getCachedMesh(filename);
	}



	public static void createLabels(final android.content.Context context, final GL10 gl)
	{
		// The perspective angle of twenty degrees is spread over the screen height, giving degrees
		// per pixel. With screenHeight 800 this is 0.025, so a 100 px wide label spans 2.5
		// degrees, and its tangent is stored.
		final double degreesPerPixel = Settings.camera.perspectiveAngle / SpaceRenderer.screenHeight;
		for(CelestialBody b:SolarSystem.bodies)
		{
			b.label = new Label(gl, b, context);
			b.precalculations.tanLabelWidth = Math.tan(Math.toRadians(b.label.textWidth * degreesPerPixel));
			// Same for height: a 32 px high bitmap at 0.025 degrees per pixel spans 0.8 degrees,
			// giving tan ≈ 0.01396.
			b.precalculations.tanLabelHeight = Math.tan(Math.toRadians(b.label.bitmapHeight * degreesPerPixel));
		}
	}



	public static void createOrbits()
	{
		// Requires organizeTrabants to have filled the trabants of bodies[0]. Only two levels are
		// visited, the sun's trabants and theirs, and an orbit that already exists is kept.
		CelestialBody sun = SolarSystem.bodies[0];
		for(CelestialBody planet:sun.trabants)
		{
			if(planet.orbit == null) planet.orbit = new Orbit(planet);
			
			if(planet.trabants != null) {
				for(CelestialBody mond:planet.trabants) {
					if(mond.orbit == null) mond.orbit = new Orbit(mond);
				}
			}
		}
	}


	public static void createMenuImages(final android.content.Context context)
	{
		Resources res = context.getResources();
		int size;
		for(CelestialBody b:SolarSystem.bodies)
		{
			// Moons use the child list-item dimension and every other body the group dimension;
			// the pixel value is truncated to int.
			size = (int) res.getDimension(b instanceof Moon ? R.dimen.location_child_size : R.dimen.location_group_size); 
			// Bodies without an image filename keep their current menuImage.
			if(b.imageFilename != null) {
				b.menuImage = loadBitmap(context, b.imageFilename, size, size);
			}
		}		
	}


	// scales the bitmap to fit into maxWidth x maxHeight, keeping its aspect ratio
	private static Bitmap loadBitmap(final android.content.Context context, final String filename, int maxWidth, int maxHeight)
	{
		Bitmap b = null;

		try {
			final InputStream is = context.getAssets().open(filename);
			Bitmap temp = BitmapFactory.decodeStream(is);
			is.close();
			// Compares aspect ratios to decide which side limits the result. A 2000×1000 image in
			// a 100×100 box gives aTemp 2.0 > aBild 1.0, so the height becomes 100 / 2.0 = 50 and
			// the result is 100×50. A 500×1000 image gives aTemp 0.5, so the width becomes 100 ×
			// 0.5 = 50.
			final double aTemp = (double) temp.getWidth() / temp.getHeight();
			final double aBild = (double) maxWidth / maxHeight;
			if(aTemp > aBild) maxHeight = (int) (maxWidth / aTemp);
			else maxWidth = (int) (maxHeight * aTemp);
			b = Bitmap.createScaledBitmap(temp, maxWidth, maxHeight, true);
			temp.recycle();
			System.gc();
		} catch (IOException e) { /* do nothing */ }

		// Null when the asset cannot be opened, since the IOException is swallowed.
		return b;
	}


	public static void createBodyTextures(final android.content.Context context, final GL10 gl)
	{
		// createObject swallows IOException. A missing asset therefore stops the remaining steps
		// for that body only, and the loop goes on with the next body.
		for(CelestialBody b:SolarSystem.bodies) createObject(context, gl, b);
	}




	// uses the ETC1 files (.000, ...) if supported, the jpg otherwise
	public static Texture createTexture(final android.content.Context context, final GL10 gl, final String filename) throws IOException
	{
		CompressionFormat format = null;
		String fn = filename;
		// For a base name "earth" this yields "earth.000" with ETC1 and "earth.jpg" otherwise; the
		// suffixed name is also the cache key.
		if(ETC1Util.supportsETC1) {
			format = CompressionFormat.ETC1;
			fn += ".000";
		}
		else {
			format = CompressionFormat.Uncompressed;
			fn += ".jpg";
		}

		return createTexture(context, gl, fn, format, GL10.GL_RGB);
	}


	/**
	 * Same file selection as createTexture, but the data is uploaded as single-channel
	 * GL_LUMINANCE; basicCreateObject uses it for night textures.
	 */
	public static Texture createLuminanceTexture(final android.content.Context context, final GL10 gl, final String filename) throws IOException
	{
		CompressionFormat format = null;
		String fn = filename;
		if(ETC1Util.supportsETC1) {
			format = CompressionFormat.ETC1;
			fn += ".000";
		}
		else {
			format = CompressionFormat.Uncompressed;
			fn += ".jpg";
		}

		return createTexture(context, gl, fn, format, GL10.GL_LUMINANCE);
	}



	/**
	 * Takes the full filename with its extension and appends nothing, uploading as GL_RGB.
	 */
	public static Texture createTexture(final android.content.Context context, final GL10 gl, final String filename, final CompressionFormat format) throws IOException
	{
		return createTexture(context, gl, filename, format, GL10.GL_RGB);
	}


	public static Texture createTexture(final android.content.Context context, final GL10 gl, final String filename, final CompressionFormat format, final int gl_format) throws IOException
	{
		// The key is the filename alone, so the format and GL format of the first request decide
		// what later requests for that file receive.
		if(!textureCache.isCached(filename)) {
			textureCache.putCache(filename, basicCreateTexture(context, gl, filename, format, gl_format));
		}

		return textureCache.getCachedTexture(filename);
	}


	private static Texture basicCreateTexture(final android.content.Context context, final GL10 gl, final String filename, final CompressionFormat format, final int gl_format) throws IOException
	{
		final Texture texture;

		// ETC1 textures are built from all numbered part streams, other formats from one stream.
		// Both use nearest filtering and wrapping in both directions.
		if(format == CompressionFormat.ETC1) {
			final InputStream[] iss = getETC1Streams(context, filename);
			texture = new Texture(gl, iss, format, gl_format, TextureFilter.Nearest, TextureFilter.Nearest, TextureWrap.Wrap, TextureWrap.Wrap);
		}
		else {
			final InputStream is = context.getAssets().open(filename);
			texture = new Texture(gl, is, format, gl_format, TextureFilter.Nearest, TextureFilter.Nearest, TextureWrap.Wrap, TextureWrap.Wrap);
		}

		return texture;
	}


	// opens the numbered files (.000, .001, ...) until one is missing
	private static InputStream[] getETC1Streams(final android.content.Context context, String filename) throws IOException
	{
		final InputStream[] buffer = new InputStream[20];
		int idx = 0;
		final AssetManager assets = context.getAssets();
		// The prefix keeps everything up to and including the last dot, so "earth.000" becomes
		// "earth.".
		int ix = filename.lastIndexOf(".") + 1;
		final String prefix = filename.substring(0, ix);
		String fn;
		String digits;

		try {
			while(true) {
				// The index is zero-padded to three digits: 7 gives "007" from "007", and 12 gives
				// "012" from "0012". Opening stops at the first name that throws IOException. The
				// buffer holds at most 20 parts, ".000" to ".019".
				digits = "00" + idx;
				fn = prefix + digits.substring(digits.length() - 3);
				buffer[idx] = assets.open(fn);
				idx ++;
			}
		}
		catch(IOException e) { /* do nothing */ }

		// Copies the opened streams into an array of exact length; it is empty when even ".000"
		// cannot be opened.
		final InputStream[] result = new InputStream[idx];
		for(int i=0;i<idx;i++) {
			result[i] = buffer[i];
		}

		return result;
	}


	private static void createObject(final android.content.Context context, final GL10 gl, final CelestialBody b)
	{
		try {
			basicCreateObject(context, gl, b);
		}
		catch(IOException e) { /* do nothing */ }
	}


	private static void basicCreateObject(final android.content.Context context, final GL10 gl, final CelestialBody b) throws IOException
	{
		// Each asset is created only when its filename is non-null and non-empty, in this order.
		// An IOException skips every later step for this body, including ring, halo and orbit.
		if(b.meshFilename != null && b.meshFilename.length() > 0) {
			b.meshObject = createMesh(context, b.meshFilename);
		}

		if(b.textureFilename != null && b.textureFilename.length() > 0) {
			b.textureObject = createTexture(context, gl, b.textureFilename);
		}

		if(b.cloudsTextureFilename != null && b.cloudsTextureFilename.length() > 0) {
			b.cloudsTexture = createTexture(context, gl, b.cloudsTextureFilename);
		}

		if(b.nightTextureFilename != null && b.nightTextureFilename.length() > 0) {
			b.nightTexture = createLuminanceTexture(context, gl, b.nightTextureFilename);
		}

		if(b.ringTextureFilename != null && b.ringTextureFilename.length() > 0) {
			// The ring mesh is sized relative to the body radius. Its texture is always loaded
			// uncompressed under the exact filename given, without a suffix.
			b.ring = createRingMesh(b);
			b.ringTexture = createTexture(context, gl, b.ringTextureFilename, CompressionFormat.Uncompressed);
		}

		// athmosphere is used as a fraction of the diameter; zero or less means no halo.
		if(b.athmosphere > 0) {
			b.halo = createHaloMesh(b);
		}

		// Stars never get an orbit, and an orbit set earlier, for example by createOrbits, is
		// kept.
		if(b.orbit == null) {
			if(!b.isStar()) b.orbit = new Orbit(b);
		}

		Memory.info();
	}


	private static Ring createRingMesh(final CelestialBody b)
	{
		// Radii are divided by the body radius, so a ring from 92000 to 120000 around a body of
		// radius 60000 becomes about 1.53 to 2.0.
		final float innerRadius = (float) (b.ringInnerRadius / b.radius);
		final float outerRadius = (float) (b.ringOuterRadius / b.radius);

		return new Ring(innerRadius, outerRadius, Settings.ring.points, null, null, true, false, true);
	}


	private static Ring createHaloMesh(final CelestialBody b)
	{
		// The halo starts at the diameter and grows by the athmosphere fraction: diameter 2 with
		// athmosphere 0.1 gives an outer radius of 2 + 0.1 × 2 = 2.2.
		final double innerRadius = b.diameter;
		final double outerRadius = innerRadius + b.athmosphere * innerRadius;

		return new Ring((float) innerRadius, (float) outerRadius, Settings.halo.points, new Color(b.athmosphereInnerColor), new Color(b.athmosphereOuterColor), false, true, false);
	}


	private static List<CelestialBody> createBodies(final android.content.Context context, Set<String> meshFilenames, Set<String> textureFilenames) throws IOException, SAXException, ParserConfigurationException
	{ 		
		// The context must be an AbstractPocketPlanetsActivity, otherwise the cast throws
		// ClassCastException.
		CelestialXmlContentHandler handler = getContentHandler(context);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// the handler reads local names, which only a namespace-aware parser fills everywhere
		factory.setNamespaceAware(true);

		InputSource is = XmlDumper.getInputSource(context, FILE_CELESTIAL_BODIES);

		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();

		// Called before parsing so the handler can collect mesh and texture filenames into the
		// given sets while it reads.
		handler.initialize(context, meshFilenames, textureFilenames);

		reader.setContentHandler(handler);
		reader.parse(is);
		// The handler's bodies list is read only after done() has run.
		handler.done();

		return handler.bodies;
	}


	private static CelestialXmlContentHandler getContentHandler(Context context)
	{
		return ((AbstractPocketPlanetsActivity) context).getXmlContentHandler();
	}



	// assigns every body with a parent to the trabants of that parent
	private static void organizeTrabants(List<CelestialBody> bodies)
	{
		// Children are grouped by their parent object, using CelestialBody's equals and hashCode,
		// and keep their list order within each parent. Bodies that no other body names as parent
		// keep their existing trabants value.
		Map<CelestialBody, List<CelestialBody>> orga = new HashMap<CelestialBody, List<CelestialBody>>();
		List<CelestialBody> liste;
		CelestialBody b;

		for(int i=0;i<bodies.size();i++) {
			b = bodies.get(i);
			if(b.parent != null) {
				liste = orga.get(b.parent);
				if(liste == null) { 
					liste = new ArrayList<CelestialBody>();
					orga.put(b.parent, liste);
				}
				liste.add(b);
			}
		}

		CelestialBody parent;
		for(Iterator<Entry<CelestialBody,List<CelestialBody>>> e = orga.entrySet().iterator();e.hasNext();) {
			Entry<CelestialBody,List<CelestialBody>> entry = e.next();
			parent = entry.getKey();
			parent.trabants = entry.getValue().toArray(new CelestialBody[0]);
		}
	}


}
