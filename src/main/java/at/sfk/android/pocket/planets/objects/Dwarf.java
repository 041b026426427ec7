/*
 * Dwarf kind of CelestialBody that reports itself as a dwarf. It reads its orbit, label and
 * always-visible switches and its size from the dwarfs fields of Settings, and each switch also
 * needs its group's enabled flag.
 */
package at.sfk.android.pocket.planets.objects;

import at.sfk.android.pocket.planets.Settings;

public class Dwarf extends CelestialBody
{
	@Override
	public boolean isDwarf()
	{
		return true;
	}
	
	@Override
	public boolean isOrbitDrawEnabled()
	{
		return Settings.orbit.visible.enabled && Settings.orbit.visible.dwarfs;
	}
	
	@Override
	public boolean isLabelDrawEnabled()
	{
		return Settings.label.visible.enabled && Settings.label.visible.dwarfs;
	}
	
	@Override
	public boolean isAlwaysVisibleEnabled()
	{
		return Settings.alwaysVisible.override.enabled && Settings.alwaysVisible.override.dwarfs;
	}
	
	@Override
	public double getAlwaysVisibleSize()
	{
		return Settings.alwaysVisible.size.dwarfs;
	}
}
