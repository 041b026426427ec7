/*
 * Star variant of the celestial body: it reports itself as a star, takes label and always-visible
 * settings from the star entries, and never draws an orbit.
 */
package at.sfk.android.pocket.planets.objects;

import at.sfk.android.pocket.planets.Settings;

public class Star extends CelestialBody
{
	@Override
	public boolean isStar()
	{
		return true;
	}

	@Override
	public boolean isOrbitDrawEnabled()
	{
		// Fixed false, whatever the orbit settings are.
		return false;
	}

	@Override
	public boolean isLabelDrawEnabled()
	{
		return Settings.label.visible.enabled && Settings.label.visible.star;
	}

	@Override
	public boolean isAlwaysVisibleEnabled()
	{
		return Settings.alwaysVisible.override.enabled && Settings.alwaysVisible.override.star;
	}

	@Override
	public double getAlwaysVisibleSize()
	{
		return Settings.alwaysVisible.size.star;
	}

	@Override
	public void calculatePosition(double epochTime)
	{		
		// a star only rotates, its position stays fixed
		calculateRotation(epochTime);
	}
}
