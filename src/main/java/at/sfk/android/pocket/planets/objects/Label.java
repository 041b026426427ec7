/*
 * Text subclass that draws a body's name as a textured quad in the body's orbit color, centred
 * just above the body's disc on screen. handleAlphaBlending sets the visible flag and alpha from
 * the body's label alpha, and CelestialBody.shouldDrawLabel reads that flag.
 */
package at.sfk.android.pocket.planets.objects;

import android.content.Context;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.opengl.mesh.Quad;
import at.sfk.android.pocket.planets.opengl.mesh.Text;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;

import javax.microedition.khronos.opengles.GL10;

public class Label extends Text
{
	private static final boolean logClass = false;
	private static final String LOG_CLASS = "Label::";
	private static final String LOG_DRAW = LOG_CLASS + "draw";
	private static final String LOG_HANDLE_ALPHA_BLENDING = LOG_CLASS + "handleAlphaBlending";

	public boolean visible = false;	
	/**
	 * Static, so each new label overwrites it with the same dimension resource.
	 */
	public static float gap = 0.0f;
	
	private float lastAlphaBlending = 0.0f;

	public Label(GL10 gl, CelestialBody object, Context context)
	{
		this.createFont(context.getAssets(), context.getString(R.string.label_font));
		this.createPaintObject((int)context.getResources().getDimension(R.dimen.label_size));

		Label.gap = context.getResources().getDimension(R.dimen.label_gap);
		
		// Forces full opacity on the orbit color.
		this.setColor(0xFF000000 | object.orbitColor);
		this.setText(gl, object.name);
		// The mesh is built last because it uses the bitmap size that setText produces.
		this.createNormalizedMesh();
	}

	@Override
	protected void createNormalizedMesh()
	{
		this.mesh = new Quad(bitmapWidth, bitmapHeight, true);
	}	
	
	@Override
	protected void drawTextToBitmap(GL10 gl)
	{
		super.drawTextToBitmap(gl);
		super.freeResources();
	}
	
	public void draw(GL10 gl, CelestialBody object)
	{
		if ( object.screenPosition.getZ() < 1 )
		{
			int x = ((int)object.screenPosition.getX() - this.textWidth / 2);				
			// Flips to a bottom-up origin and lifts the label above the disc. With screenHeight
			// 800, screen y 400, radius 20 and textHeight 30, y is 451 and the bottom edge is 421,
			// one pixel above the disc top at 420.
			int y = SpaceRenderer.screenHeight - ( (int)object.screenPosition.getY() - (int)object.visiblePixelRadius - (this.textHeight + 1) );
			
			int borderRight = x + this.textWidth;			
			int borderBottom = y - this.textHeight;				
			
			// The label draws if either edge lies strictly inside the screen. At x -10 with width
			// 50 it still draws, because the right edge is at 40.
			boolean withinX = ( x > 0 && x < SpaceRenderer.screenWidth ) || ( borderRight > 0 && borderRight < SpaceRenderer.screenWidth);
			boolean withinY = ( y > 0 && y < SpaceRenderer.screenHeight ) || ( borderBottom > 0 && borderBottom < SpaceRenderer.screenHeight);		
			
			if ( withinX && withinY )
			{
				gl.glPushMatrix();
				gl.glColor4f(1.0f, 1.0f, 1.0f, this.alpha);				
				gl.glTranslatef(x, y, 0.0f);				
				this.texture.bind(gl);
				this.mesh.draw(gl);
				this.texture.unbind(gl);
				// Restores opaque white so later draws are not tinted by this label's alpha.
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);					
				gl.glPopMatrix();					
			}
		}
	}
	
	public void handleAlphaBlending(CelestialBody object)
	{
		float alpha = object.calculateAlpha(CelestialBody.AlphaType.label);
		// At alpha zero only visible drops; this.alpha keeps its last nonzero value.
		this.visible = alpha != 0;
		
		if ( alpha != this.lastAlphaBlending )
		{
			if ( this.visible )
			{
				this.alpha = alpha;
			}
			
			this.lastAlphaBlending = alpha;
		}
	}
}
