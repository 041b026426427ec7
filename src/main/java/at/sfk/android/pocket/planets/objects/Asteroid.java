/*
 * Asteroid kind of CelestialBody that reports itself as an asteroid. It reads its orbit, label and
 * always-visible switches and its size from the asteroid fields of Settings, and each switch also
 * needs its group's enabled flag.
 */
package at.sfk.android.pocket.planets.objects;

import at.sfk.android.pocket.planets.Settings;

public class Asteroid extends CelestialBody
{
	@Override
	public boolean isAsteroid()
	{
		return true;
	}
	
	@Override
	public boolean isOrbitDrawEnabled()
	{
		return Settings.orbit.visible.enabled && Settings.orbit.visible.asteroids;
	}
	
	@Override
	public boolean isLabelDrawEnabled()
	{
		return Settings.label.visible.enabled && Settings.label.visible.asteroids;
	}
	
	@Override
	public boolean isAlwaysVisibleEnabled()
	{
		return Settings.alwaysVisible.override.enabled && Settings.alwaysVisible.override.asteroids;
	}
	
	@Override
	public double getAlwaysVisibleSize()
	{
		return Settings.alwaysVisible.size.asteroids;
	}
}
