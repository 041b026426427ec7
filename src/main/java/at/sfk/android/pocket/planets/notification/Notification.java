/*
 * Plain mutable holder for one parsed notification and its downloaded image.
 */
package at.sfk.android.pocket.planets.notification;

import android.graphics.Bitmap;

public class Notification
{
	public int code;

	public String caption;	
	public String imageUrl;
	public String showUrl;
	public String body;
	
	public Bitmap image;
}
