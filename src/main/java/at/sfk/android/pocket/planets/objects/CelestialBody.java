/*
 * Abstract base for bodies on Kepler orbits that holds orbital elements, render settings and
 * precalculated distance limits. Each frame, calculatePosition turns a time into an ecliptic
 * position and then a simulation position, updates the orbit line and sets the spin angle.
 * calculateAlpha blends label or orbit opacity by eye distance between the precalculated near and
 * far limits, and subclasses tune it through the protected getters. Subclasses supply the per-kind
 * visibility switches and the always-visible size.
 */
package at.sfk.android.pocket.planets.objects;

import android.graphics.Bitmap;

import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.opengl.mesh.Ring;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;
import at.sfk.android.pocket.planets.science.Kepler;
import at.sfk.android.pocket.planets.toolkit.Calculator;

public abstract class CelestialBody extends SimulationObject
{
	private static final boolean logClass = false;
	private static final String LOG_CLASS = "CelestialBody::";
	private static final String LOG_CALCULATE_ALPHA = LOG_CLASS + "calculateAlpha";

	/**
	 * One-letter codes for the kinds of body; large and small moons differ only in letter case.
	 */
	public static final char TYPE_PLANET = 'p';
	public static final char TYPE_DWARF = 'd';	
	public static final char TYPE_ASTEROID = 'a';
	public static final char TYPE_STAR = 's';
	public static final char TYPE_LARGE_MOON = 'M';
	public static final char TYPE_SMALL_MOON = 'm';	
	
	/**
	 * Chooses whether alpha uses label or orbit limits and settings; any value other than label
	 * uses the orbit values.
	 */
	public static enum AlphaType
	{
		label,
		orbit
	}
	
	public abstract boolean isOrbitDrawEnabled();
	public abstract boolean isLabelDrawEnabled();
	public abstract boolean isAlwaysVisibleEnabled();
	public abstract double getAlwaysVisibleSize();
	
	/**
	 * Moon reads distanceFromEye and maxMoonOrbit through this link, so a moon needs it set.
	 */
	public CelestialBody parent = null;
	public CelestialBody[] trabants = null;

	public double maxMoonOrbit = 0.0;
	
	public double maxVisibleMoonOrbit = 0.0;
	public double maxVisibleMoonLabel = 0.0;
	
	// ORBITAL ELEMENTS //
	
	// Epoch
	public double t0 = 0.0;
	
	// Semi-major axis
	public double semiMajorAxis = 0.0;
	public double semiMajorAxisPc = 0.0;

	// Radius
	public double radius = 0.0;
	public double diameter = 0.0;

	// Eccentricity
	public double eccentricity = 0.0;
	public double eccentricityPc = 0.0;

	// Orbital period
	public double orbitalPeriod = 0.0;
	
	// Rotation period
	public double rotationPeriod = 0.0;

	// Longitude of the ascending node
	public double longitudeAscendingNode = 0.0;
	public double longitudeAscendingNodePc = 0.0;

	// Argument of perihelion
	public double argumentPerhelion = 0.0;
	public double argumentPerhelionPc = 0.0;

	// Orbit inclination
	public double inclination = 0.0;
	public double inclinationPc = 0.0;

	// Axial tilt
	public double axialLongitude = 0.0;
	public double axialLatitude = 0.0;
	
	public double axialOffset = 0.0;

	// Precalculated values
	public class Precalculations
	{
		public double visibleAt = 0.0;

		/**
		 * Multiplied by the time since the epoch in calculateRotation to give the spin angle.
		 */
		public double rotationFactor = 0.0;
		
		// Orbit AlphaBlending
		public double orbitNear = 0.0;
		public double orbitFar = 0.0;
		
		public double parentOrbitNear = 0.0;
		public double parentOrbitFar = 0.0;

		// Label AlphaBlending
		public double labelNear = 0.0;
		public double labelFar = 0.0;
		
		// Parent label AlphaBlending
		public double parentLabelNear = 0.0;
		public double parentLabelFar = 0.0;		
		
		// Eye check
		public double tanLabelWidth = 0.0;
		public double tanLabelHeight = 0.0;
	}
	
	// OTHER DATA //
	
	// North pole orientation
	public double northPoleRightAscension = 0.0;
	public double northPoleDeclination = 0.0;

	// Precalculated values
	public Precalculations precalculations = new Precalculations();
	
	// Object features
	public Orbit orbit = null;
	public Label label = null;

	// Object colors
	public int orbitColor = 0;
	public int color = 0;

	// Horizons ID
	public String horizonsId = null;

	// Object scaleFactor
	public double scaleFactor = 0.0;
	
	// Enhanced visibility
	public double enhancedVisibilityScaleFactor = 1.0;
	
	// Halo
	public Ring halo = null;

	// Atmosphere
	public double athmosphere = 0.0;
	public int athmosphereInnerColor = 0;
	public int athmosphereOuterColor = 0;
	
	// Menu background
	public Bitmap menuImage = null;

	// Ring image
	public Ring ring = null;
	public Texture ringTexture = null;	
	public String ringTextureFilename;
	public double ringInnerRadius = 0.0;
	public double ringOuterRadius = 0.0;	
	
	// Night texture
	public Texture nightTexture = null;
    public String nightTextureFilename = null;
	
    // Clouds texture
    public Texture cloudsTexture = null;
    public String cloudsTextureFilename = null;
    
    // Correction values
	public double corr_b = 0.0;
    public double corr_c = 0.0;
    public double corr_s = 0.0;
    public double corr_f = 0.0;
	
	public void calculatePosition(double time)
	{
	  // The ecliptic position is filled first and then converted into simulation coordinates by
	  // the next call.
	  Kepler.calculations(this, eclipticPosition, time);		
	  Kepler.ecliptic2SimulationValues(this.eclipticPosition, this.simulationPosition);
	  
	  if(this.orbit != null)
	  {
		  this.calculateOrbitPosition(time);  
	  }
	  
	  // A zero period would make the modulo below NaN, so for non-rotating bodies the rotation is
	  // left untouched.
	  if(this.rotationPeriod != 0.0)
	  {
		  this.calculateRotation(time);  
	  }
	}
	
	protected void calculateOrbitPosition(double time)
	{
		if(this.orbit.visible && this.isOrbitDrawEnabled())
		{
			this.orbit.update(time, this);	
		}		  
	}
	
	protected void calculateRotation(double time)
	{
		// Java's % on doubles keeps the sign of the dividend. With period 10 and t0 0, time 25
		// gives 5 and time -5 gives -5, so the angle can be negative before the epoch.
		double rotationTime = (time - this.t0) % this.rotationPeriod;
		double angle = rotationTime * this.precalculations.rotationFactor;		
		
		// The spin angle is added to axialOffset about the Y axis.
		this.rotation.setY(this.axialOffset + angle);			
	}	
	
	public boolean shouldDraw()
	{
		return this.visible;
	}
	
	public boolean shouldDrawOrbit()
	{
		// The orbit object makes its own drawing decision; a body without an orbit never draws
		// one.
		return this.orbit != null && this.orbit.shouldDraw();
	}
	
	public boolean shouldDrawLabel()
	{
		// Label.handleAlphaBlending sets the label's visible flag from the computed alpha.
		return this.label != null && this.label.visible;
	}
	
	public boolean isHaloDrawEnabled()
	{
		return Settings.halo.enabled;
	}
	
	public boolean isStar()
	{
		return false;
	}
	
	public boolean isPlanet()
	{
		return false;
	}
	
	public boolean isDwarf()
	{
		return false;
	}	
	
	public boolean isAsteroid()
	{
		return false;
	}
	
	public boolean isMoon()
	{
		return false;
	}
	
	public boolean isLargeMoon()
	{
		return false;
	}
	
	public boolean isSmallMoon()
	{
		return false;
	}
	
	public float calculateAlpha(AlphaType type)
	{
		float alpha = 0.0f;
		double near = this.getNear(type);
		double far = this.getFar(type);
		float alphaOn = this.getAlphaOn(type);
		float alphaOff = this.getAlphaOff(type);	
		
		// Closer than near gives alphaOff and beyond far gives alphaOn. A distance exactly at near
		// or far falls into the floating branch.
		if ( this.distanceFromEye < near )
		{
			alpha = this.getNearAlpha(alphaOn, alphaOff, type);
		}
		else if ( this.distanceFromEye > far )
		{
			alpha = this.getFarAlpha(alphaOn, alphaOff, type);
		}
		else
		{
			alpha = this.getFloatingAlpha(this.distanceFromEye, near, far, alphaOn, alphaOff);
		}
		
		return alpha;
	}
	
	protected double getNear(AlphaType type)
	{
		return ( AlphaType.label == type ) ? this.precalculations.labelNear : this.precalculations.orbitNear;
	}
	
	protected double getFar(AlphaType type)
	{
		return ( AlphaType.label == type ) ? this.precalculations.labelFar : this.precalculations.orbitFar;
	}
	
	protected float getAlphaOn(AlphaType type)
	{
		return ( AlphaType.label == type ) ? Settings.label.alphaOn : Settings.orbit.alphaOn;
	}
	
	protected float getAlphaOff(AlphaType type)
	{
		return ( AlphaType.label == type ) ? Settings.label.alphaOff : Settings.orbit.alphaOff;
	}
	
	protected float getNearAlpha(float alphaOn, float alphaOff, AlphaType type)
	{
		return alphaOff;
	}
	
	/**
	 * Moon overrides this so that the far case depends on the parent's distance.
	 */
	protected float getFarAlpha(float alphaOn, float alphaOff, AlphaType type)
	{
		return alphaOn;
	}	
	
	protected float getFloatingAlpha(double distance, double near, double far, float alphaOn, float alphaOff)
	{
		// alphaOff is passed as the value at near and alphaOn as the value at far, matching the
		// two outer cases of calculateAlpha.
		return (float)Calculator.floatingValue(distance, near, far, alphaOff, alphaOn);
	}	
	
	@Override
	public String toString()
	{
		// The name is followed directly by the simulation position's text, with no separator.
		StringBuilder builder = new StringBuilder();
		builder.append(this.name);
		builder.append(this.simulationPosition.toString());
		return builder.toString();
	}
}
