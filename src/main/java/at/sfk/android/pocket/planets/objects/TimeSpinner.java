/*
 * Draws a scrollable ruler of scale marks at the right screen edge and turns the spacing of its
 * marks into an acceleration value. The constructor loads the cursor bitmap, pads it to
 * power-of-two size for a texture, and cuts its three horizontal thirds into large, medium and
 * small scale meshes. scroll() moves the vertical offset and updateScaleGap() changes the gap
 * within the timeline limits. Both keep y in range and rotate scalerIdTop through a cycle of ten,
 * which drawScales() follows to tile marks down the screen.
 */
package at.sfk.android.pocket.planets.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.opengl.mesh.Mesh;
import at.sfk.android.pocket.planets.opengl.mesh.ScaleFragment;
import at.sfk.android.pocket.planets.opengl.mesh.Texture;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.science.BezierSettings;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class TimeSpinner
{
	private float x;
	private float y = 0;
	private float alpha = 1.0f;
	private int scaleHeight;
	private int scaleGap = 0;
	private int scaleDelta = 0;
	private int scalerIdTop = 0; // order of scaler meshes, 0, 5 get their
										  // own drawing instance, rest smaller scaler
	private int orgBitmapWidth;
	private int orgBitmapHeight;
	private int bitmapWidth;
	private int bitmapHeight;
	private int acceleration = 0;
	private BezierSettings accelerationSettings;

	private Texture texture;
	private Mesh meshScaleSmall;
	private Mesh meshScaleMedium;
	private Mesh meshScaleLarge;

	public TimeSpinner(Context context, GL10 gl) throws IOException
	{
		InputStream is = context.getResources().openRawResource(R.drawable.cursor_timeslider);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		// Must run before scaleHeight and x are derived, since it sets orgBitmapWidth and
		// orgBitmapHeight.
		bitmap = createTextureCompatibleBitmap(bitmap);

		accelerationSettings = new BezierSettings(Settings.timeline.maxGap, Settings.timeline.minGap, Settings.timeline.minAccelerator, Settings.timeline.maxAccelerator, 2);

		scaleGap = Settings.timeline.maxGap;
		scaleHeight = orgBitmapHeight / 3; // each of the three scales takes a third of the picture
		scaleDelta = scaleGap + scaleHeight;
		calculateAcceleration();

		createMesh();
		createTexture(gl, bitmap);
		// Right-aligns the unpadded image against the screen width.
		x = SpaceRenderer.screenWidth - orgBitmapWidth;
	}

	private Bitmap createTextureCompatibleBitmap(Bitmap orgBitmap)
	{
		Canvas canvas = new Canvas();
		Paint paint = new Paint();

		orgBitmapWidth = orgBitmap.getWidth();
		orgBitmapHeight = orgBitmap.getHeight();

		// Pads each side to a power of two, e.g. 48x90 becomes 64x128; the original sits top-left
		// and the rest stays transparent.
		bitmapWidth = nextPowerOf2(orgBitmapWidth);
		bitmapHeight = nextPowerOf2(orgBitmapHeight);
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

		bitmap.eraseColor(0x00000000);
		canvas.drawColor(0x00000000); //transparent
		canvas.setBitmap(bitmap);
		canvas.drawBitmap(orgBitmap, 0, 0, paint);

		return bitmap;
	}

	private void createMesh()
	{
		// Band borders as fractions of the padded height; e.g. height 90 in a 128 texture gives
		// scaleHeight 30 and borders 0.234, 0.469, 0.703, so the padding is never sampled.
		float v1 = scaleHeight * 1.0f / bitmapHeight;
		float v2 = scaleHeight * 2.0f / bitmapHeight;
		float v3 = scaleHeight * 3.0f / bitmapHeight;

		// create a common mesh buffer for each scale
		meshScaleLarge = new ScaleFragment(bitmapWidth, scaleHeight, 0, v1);
		meshScaleMedium = new ScaleFragment(bitmapWidth, scaleHeight, v1, v2);
		meshScaleSmall = new ScaleFragment(bitmapWidth, scaleHeight, v2, v3);
	}

	private void createTexture(GL10 gl, Bitmap textureBitmap)
	{
		Texture.TextureFilter mipFilter = Texture.TextureFilter.Nearest;
		Texture.TextureFilter textureFilter = Texture.TextureFilter.Nearest;
		Texture.TextureWrap textureWrapS = Texture.TextureWrap.ClampToEdge;
		Texture.TextureWrap textureWrapT = Texture.TextureWrap.ClampToEdge;

		texture = new Texture(gl, textureBitmap, textureFilter, mipFilter, textureWrapS, textureWrapT);				
	}

	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}

	public float getAlpha()
	{
		return alpha;
	}

	public float getX()
	{
		return x;
	}

	public void scroll(float distance)
	{
		y += distance;

		// Keeps y within -scaleDelta..0 by moving whole steps into scalerIdTop; e.g. with
		// scaleDelta 40, y -130 becomes -10 with the id advanced by 3, and y 15 becomes -25 with
		// the id moved back by one (0 wraps to 9).
		int delta = Math.abs((int)y) / scaleDelta;
		if (y > 0 || y < -scaleDelta)
		{
			if (y > 0) delta = -(delta + 1);
			y += (scaleDelta * delta);
			scalerIdTop = (scalerIdTop + delta) % 10;
			if (scalerIdTop < 0) scalerIdTop += 10;
		}
	}

	public void updateScaleGap(float yTouch, int distanceY)
	{
		// The old spacing is needed by adjustScalePosition() to locate the touched scale.
		int oldScaleDelta = scaleDelta;

		scaleGap += distanceY;
		if (scaleGap < Settings.timeline.minGap) scaleGap = Settings.timeline.minGap;
		if (scaleGap > Settings.timeline.maxGap) scaleGap = Settings.timeline.maxGap;
		scaleDelta = scaleHeight + scaleGap;

		adjustScalePosition(yTouch, oldScaleDelta, scaleDelta);
		calculateAcceleration();
	}

	private void adjustScalePosition(float yTouch, float oldScaleDelta, float newScaleDelta)
	{
		float cy = y;
		int sid = scalerIdTop;
		// Anchors the first scale start below the touch; e.g. y -10, old spacing 40 and touch 65
		// give 2 steps to position 70, and with new spacing 50 y becomes -30 while that scale
		// stays at 70.
		int did = (((int)((yTouch - cy) / oldScaleDelta))) + 1; // delta id 
		cy += (did * oldScaleDelta);
		sid += did;

		did = (((int)(cy / newScaleDelta))) + 1;
		y = cy - (did * newScaleDelta);
		scalerIdTop = (sid - did) % 10;
		if (scalerIdTop < 0) scalerIdTop += 10;
	}

	public int getAcceleration()
	{
		return acceleration;
	}

	private void calculateAcceleration()
	{
		acceleration = (int) accelerationSettings.getValueFor(scaleGap);
	}

	public void draw(GL10 gl)
	{
		// Nothing is drawn before the texture exists or when fully faded.
		if (texture != null && alpha > 0)
		{
			gl.glPushMatrix();

			// Alpha tints the texture; resetting to opaque white keeps later drawing unaffected,
			// and the pop undoes the translations from drawScales().
			gl.glColor4f(1, 1, 1, alpha);
			drawScales(gl);
			gl.glColor4f(1, 1, 1, 1);

			gl.glPopMatrix();
		}
	}

	private void drawScales(GL10 gl)
	{
		float cy = y;
		int id = scalerIdTop;
		texture.bind(gl);

		gl.glTranslatef(x, cy, 0);
		// Tiles scales from offset y until past the bottom edge; because y stays within
		// -scaleDelta..0, the top of the screen is always covered.
		while (cy < SpaceRenderer.screenHeight)
		{
			switch (id)
			{
			case 0: meshScaleLarge.draw(gl);
						break;
			case 5: meshScaleMedium.draw(gl);
						break;
			default: meshScaleSmall.draw(gl);
			}

			gl.glTranslatef(0, scaleDelta, 0);
			cy += scaleDelta;
			id = (id + 1) % 10;
		}
		texture.unbind(gl);
	}

	private int nextPowerOf2(int n)
	{
		// Counts bit length and set bits: a single set bit means n is already a power of two and
		// is returned unchanged, e.g. 64 gives 64 and 90 (7 bits) gives 128; 0 gives 1.
		int m = n, count = 0, bits = 0;

		while (m > 0)
		{
			bits += (m&1); // count ones
			m>>=1; // shift
			count++;
		}

		if (bits == 1)
		{
			// 2 ^ n => nextPowerOf2 = 2 ^ n
			// so shift once more to compensate for additional shift
			// of test value
			count--;
		}

		return (int) Math.pow(2, count);
	}
}
