/*
 * Large-moon variant of Moon whose orbit, label and always-visible switches come from the
 * largeMoons fields of Settings. Always-visible also needs the parent within the moon override
 * range, and the size setting feeds Moon.getAlwaysVisibleSize.
 */
package at.sfk.android.pocket.planets.objects;

import at.sfk.android.pocket.planets.Settings;

public class LargeMoon extends Moon
{
	@Override
	public boolean isLargeMoon()
	{
		return true;
	}
	
	@Override
	public boolean isOrbitDrawEnabled()
	{
		return Settings.orbit.visible.enabled && Settings.orbit.visible.largeMoons;
	}
	
	@Override
	public boolean isLabelDrawEnabled()
	{
		return Settings.label.visible.enabled && Settings.label.visible.largeMoons;
	}
	
	@Override
	public boolean isAlwaysVisibleEnabled()
	{
		return Settings.alwaysVisible.override.enabled && Settings.alwaysVisible.override.largeMoons && super.alwaysVisibleCriteria();
	}
	
	@Override
	protected double getAlwaysVisibleSettings()
	{
		return Settings.alwaysVisible.size.largeMoons;
	}
}
