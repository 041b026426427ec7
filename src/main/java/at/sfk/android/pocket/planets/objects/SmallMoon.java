/*
 * Small-moon variant of Moon that reads its orbit, label and always-visible switches and size from
 * the small-moon entries in Settings.
 */
package at.sfk.android.pocket.planets.objects;

import at.sfk.android.pocket.planets.Settings;

public class SmallMoon extends Moon
{
	@Override
	public boolean isSmallMoon()
	{
		return true;
	}

	@Override
	public boolean isOrbitDrawEnabled()
	{
		return Settings.orbit.visible.enabled && Settings.orbit.visible.smallMoons;
	}

	@Override
	public boolean isLabelDrawEnabled()
	{
		return Settings.label.visible.enabled && Settings.label.visible.smallMoons;
	}

	@Override
	public boolean isAlwaysVisibleEnabled()
	{
		// Besides both settings flags, the inherited alwaysVisibleCriteria() must also pass.
		return Settings.alwaysVisible.override.enabled && Settings.alwaysVisible.override.smallMoons && alwaysVisibleCriteria();
	}

	@Override
	protected double getAlwaysVisibleSettings()
	{
		return Settings.alwaysVisible.size.smallMoons;
	}
}
