/*
 * Data holder for a simulated object: positions in several coordinate spaces, rotation, mesh and
 * texture references, and cached screen values, with identity based on the numeric id alone.
 */
package at.sfk.android.pocket.planets.objects;

import at.sfk.android.pocket.planets.opengl.math.Vector;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;

public class SimulationObject
{
	public Vector screenPosition = new Vector(0.0, 0.0, 0.0);
	public Vector eclipticPosition = new Vector(0.0, 0.0, 0.0);
	public Vector simulationPosition = new Vector(0.0, 0.0, 0.0);
	public Vector simulationPositionWithOffset = new Vector(0.0, 0.0, 0.0);
	public Vector rotation = new Vector(0.0, 0.0, 0.0);
	public long id = -1;
	public String tag = null;
	public String name = null;
	public String meshFilename = null;
	public Mesh meshObject = null;
	public String textureFilename = null;
	public String imageFilename = null;
	public Texture textureObject = null;
	public boolean visible = false;

	// cached screen related values
	public boolean onScreen = false;
	public double distanceFromEye = 0.0;
	public double visiblePixelDiameter = 0.0;
	public double visiblePixelRadius = 0.0;


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int hash = 1;

		// Folds the 64-bit id into 32 bits by xoring its high and low halves; only id is hashed,
		// matching equals().
		hash = prime * hash + (int) (id ^ (id >>> 32));
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = true;

		if (this != obj)
		{
			if (obj == null)
			{
				result = false;
			}
			else
			{
				// Exact class comparison, so a subclass instance never equals a parent instance
				// with the same id; two objects of one class left at the default id -1 compare
				// equal.
				if (getClass() != obj.getClass())
				{
					result = false;
				}
				else 
				{
					SimulationObject other = (SimulationObject) obj;
					if (id != other.id)
						result = false;
				}
			}
		}
		return result;
	}
}
