/*
 * Planet variant of the celestial body: it reports itself as a planet and takes its orbit, label
 * and always-visible switches and size from the planet entries in Settings.
 */
package at.sfk.android.pocket.planets.objects;

import at.sfk.android.pocket.planets.Settings;

/**
 * Class planet represents astronomical planets.
 */
public class Planet extends CelestialBody
{
	@Override
	public boolean isPlanet()
	{
		return true;
	}

	@Override
	public boolean isOrbitDrawEnabled()
	{
		// Each switch needs both the global enabled flag and the planet flag.
		return Settings.orbit.visible.enabled && Settings.orbit.visible.planets;
	}

	@Override
	public boolean isLabelDrawEnabled()
	{
		return Settings.label.visible.enabled && Settings.label.visible.planets;
	}

	@Override
	public boolean isAlwaysVisibleEnabled()
	{
		return Settings.alwaysVisible.override.enabled && Settings.alwaysVisible.override.planets;
	}

	@Override
	public double getAlwaysVisibleSize()
	{		
		return Settings.alwaysVisible.size.planets;
	}	
}
