/*
 * Abstract moon whose always-visible size and far-range alpha depend on how far the parent is from
 * the eye, measured against the parent's maxMoonOrbit. The parent must therefore be set, and
 * subclasses supply the size setting.
 */
package at.sfk.android.pocket.planets.objects;

import at.sfk.android.pocket.planets.Settings;

public abstract class Moon extends CelestialBody
{
	@Override
	public boolean isMoon()
	{
		return true;
	}
	
	protected boolean alwaysVisibleCriteria()
	{
		return this.parent.distanceFromEye <= this.parent.maxMoonOrbit * Settings.alwaysVisible.overrideMoons.overrideBegin;
	}
	
	@Override
	public double getAlwaysVisibleSize()
	{
		double alwaysVisibleSize = 0.0;
		
		final double parentMin = this.parent.maxMoonOrbit * Settings.alwaysVisible.overrideMoons.overrideEnd;
		final double parentMax = this.parent.maxMoonOrbit * Settings.alwaysVisible.overrideMoons.overrideBegin;
		
		// Beyond the begin limit the size is 1.0 rather than the setting.
		if ( this.parent.distanceFromEye > parentMax )
		{
		  alwaysVisibleSize = 1.0;
		}
		else
		{
			alwaysVisibleSize = this.getAlwaysVisibleSettings();
			
			// Shrink linearly between the near and far parent distance
			if ( this.parent.distanceFromEye > parentMin )
			{
				// With maxMoonOrbit 100, overrideEnd 2 and overrideBegin 10 the limits are 200 and
				// 1000. At a parent distance of 600 the factor is 400/800 = 0.5, so a setting of 4
				// gives 2.
				alwaysVisibleSize *= (parentMax - this.parent.distanceFromEye) / (parentMax - parentMin);
			}
		}
		
		return alwaysVisibleSize;
	}	
	
	@Override
	protected float getFarAlpha(float alphaOn, float alphaOff, AlphaType type)
	{
		float result = 0.0f;
		
		double parentNear = this.getParentNear(type);
		double parentFar = this.getParentFar(type);
		
		if(this.parent.distanceFromEye > parentFar) 
		{
			result = alphaOff;
		}
		else if(this.parent.distanceFromEye < parentNear)
		{
			result = alphaOn;
		}
		else
		{
			float value = this.getFloatingAlpha(this.parent.distanceFromEye, parentNear, parentFar, alphaOn, alphaOff);
			// With alphaOn 1, alphaOff 0 and a floating value of 0.3, this gives 0.7.
			result = alphaOn - (alphaOff + value);
		}
		
		return result;
	}
	
	protected double getParentNear(AlphaType type)
	{
		return ( AlphaType.label == type ) ? this.precalculations.parentLabelNear : this.precalculations.parentOrbitNear;
	}	
	
	protected double getParentFar(AlphaType type)
	{
		return ( AlphaType.label == type ) ? this.precalculations.parentLabelFar : this.precalculations.parentOrbitFar;
	}	
	
	protected abstract double getAlwaysVisibleSettings();
}
