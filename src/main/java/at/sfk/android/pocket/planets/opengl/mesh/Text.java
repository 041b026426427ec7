package at.sfk.android.pocket.planets.opengl.mesh;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

public class Text {

	protected Typeface font;
	protected Paint paint;

	protected String text = "";
	protected Rect boundaries = new Rect();
	protected Bitmap bitmap = null;
	protected Canvas canvas = new Canvas();

	public Mesh mesh;
	public Texture texture;

	public float alpha = 1.0f;
	public float x = 0;
	public float y = 0;

	public int textWidth = 0;
	public int textHeight = 0;
	public int textAscend = 0;

	public int bitmapWidth = 0;
	public int bitmapHeight = 0;

	/** protected-constructor **/
	protected Text() {

	}

	/** constructor **/
	public Text(GL10 gl, AssetManager assetManager, String font, int fontSize) {
		this.createFont(assetManager, font);
		this.createPaintObject(fontSize);
		this.createNormalizedMesh();
	}

	/**
	 * create font to use for rendering
	 * 
	 * @param assetManager
	 *            asset-manager to load font from
	 */
	protected void createFont(AssetManager assetManager, String font) {
		this.font = Typeface.createFromAsset(assetManager, font);
	}

	/**
	 * create paint object used to write text to bitmap
	 * 
	 * @param fontSize
	 *            font-size to use
	 */
	protected void createPaintObject(int fontSize) {
		paint = new Paint();
		paint.setTypeface(font);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	protected void createNormalizedMesh() {
		// The mesh is a unit quad. draw() scales it to the bitmap size in pixels.
		mesh = new Quad(1, 1, true);
	}

	public boolean setText(GL10 gl, String text) {
		boolean textupdated = false;

		// update text only if text has changed
		if (!this.text.equals(text)) {
			this.text = text;
			drawTextToBitmap(gl);
			textupdated = true;
		}

		return textupdated;
	}

	/**
	 * set position where to render text
	 * 
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 */
	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * set text color
	 * 
	 * @param color
	 *            text color
	 */
	public void setColor(int color) {
		paint.setColor(color);
	}

	/** draw text to bitmap to be used as a texture **/
	protected void drawTextToBitmap(GL10 gl) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// metrics.top is negative, so this is the full line height, and text is drawn with its
		// baseline at this y. Example: top -20, bottom 5 gives 25, and with descent 4, textHeight
		// is 29.
		int baseline = metrics.bottom - metrics.top;

		// get boundaries of resulting bitmap
		paint.getTextBounds(text, 0, text.length(), boundaries);
		textWidth = boundaries.width();
		textAscend = boundaries.height();
		textHeight = baseline + metrics.descent;
		boundaries.set(0, 0, textWidth, textHeight);

		// according to bounds create power of two texture
		calculateTextureCompatibleBoundaries(boundaries);

		// update bitmap
		if (bitmap == null || bitmapHeight < boundaries.height()
				|| bitmapWidth < boundaries.width()) {
			bitmap = Bitmap.createBitmap(boundaries.width(),
					boundaries.height(), Bitmap.Config.ARGB_4444);
			canvas.setBitmap(bitmap);
		}
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		// draw text to bitmap
		bitmap.eraseColor(0);
		canvas.drawText(text, 0, baseline, paint);

		// create or update texture
		if (texture == null)
			texture = new Texture(gl, bitmap, Texture.TextureFilter.Nearest,
					Texture.TextureFilter.Nearest, Texture.TextureWrap.ClampToEdge,
					Texture.TextureWrap.ClampToEdge);
		else
			texture.updateTexture(gl, bitmap);
	}

	/** free all unused resources **/
	protected void freeResources() {
		// After this, setText with new text cannot redraw, because paint and canvas are gone. The
		// GL texture is kept, so draw() still works.
		this.bitmap.recycle();
		this.bitmap = null;
		this.canvas = null;
		this.paint = null;
	}

	/** draw text **/
	public void draw(GL10 gl) {
		// Empty text, no texture yet, or alpha 0 draws nothing.
		if (text.length() > 0 && texture != null && alpha > 0) {
			gl.glPushMatrix();

			// list of transformations used to transform all vertices (in
			// reversed order)

			// set some color (for alpha blending)
			gl.glColor4f(1, 1, 1, alpha);

			// translation and scaling for correct texture size usage
			gl.glTranslatef(x, y + (bitmapHeight - textHeight), 0);
			gl.glScalef(bitmapWidth, bitmapHeight, 1);

			// draw mesh
			this.texture.bind(gl); // enable texture
			this.mesh.draw(gl); // draw mesh
			this.texture.unbind(gl); // disable

			// set default color
			gl.glColor4f(1, 1, 1, 1);

			gl.glPopMatrix();
		}
	}

	/** calculate next power-of-two-compatible texture boundaries **/
	private void calculateTextureCompatibleBoundaries(Rect boundaries) {
		int width = boundaries.width();
		int height = boundaries.height();

		width = getNextPowerOf2(width);
		height = getNextPowerOf2(height);
		boundaries.set(0, 0, width, height);

	}

	/** calculate next power of 2 **/
	private int getNextPowerOf2(int i) {
		// Counts bits: counter is the bit length, and bitSum is 1 only for exact powers, which
		// keep their value. Examples: 5 (101) gives 8, 4 (100) gives 4, and 0 or negative gives 1.
		int bitSum = 0;
		int counter = 0;
		while (i > 0) {
			bitSum += i & 1;
			i = i >> 1;
			counter++;
		}
		if (bitSum == 1)
			counter--;
		return (int) Math.pow(2, counter);
	}
}
