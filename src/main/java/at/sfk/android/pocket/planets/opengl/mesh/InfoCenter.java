/*
 * Draws a text overlay on top of the 3D scene: a timestamp, the focused body's name with an
 * eye-body suffix, and its distance in AU, km and miles. It is a static-only holder. create must
 * run once with a Context and GL before timerTick, draw2D or the touch helpers, because they all
 * use the fields it builds. Each frame, timerTick advances the alpha fades and draw2D renders the
 * fields. A field's text is rebuilt only when the date, the reference bodies or the distance has
 * changed since the last frame. All text is assembled in one shared StringBuffer, which each
 * builder clears before use.
 */
package at.sfk.android.pocket.planets.opengl.mesh;

import android.content.Context;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.Settings;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.opengl.camera.Camera;
import at.sfk.android.pocket.planets.opengl.renderer.SpaceRenderer;
import at.sfk.android.pocket.planets.science.Kepler;
import at.sfk.android.pocket.planets.toolkit.Calculator;
import at.sfk.android.pocket.planets.toolkit.TimelineController;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.microedition.khronos.opengles.GL10;

public class InfoCenter {
    /**
     * This scratch buffer is shared by every text builder. Each builder resets it with
     * setLength(0) before appending.
     */
    private static StringBuffer buffer        = new StringBuffer();
    private static DateFormat   dFormat;
    private static DateFormat   tFormat;
    private static Text         timestampField;
    private static Text         focusObjectField;
    private static Text         eyeObjectField;
    private static Text         distanceField;
    private static Text         distanceAuField;
    private static Text         distanceKmField;
    private static Text         distanceMilesField;
    private static float        heightFocusGap;
    private static float        heightFocusField;
    private static float        heightDistanceFields;
    private static float        yStart;
    private static String       textDistance;
    private static String       textAU;
    private static String       textKm;
    private static String       textMiles;
    /**
     * Starting at 0 makes the first updateTimestamp almost surely see a different encoding, so the
     * field is re-rendered once.
     */
    private static long         oldEncodedStarDate = 0;
    private static long         eyeObjectId;
    private static long         focusObjectId;
    private static boolean      eyeRelative;
    /**
     * Cached eye-to-surface distance in km, compared exactly each frame to detect change.
     */
    private static double       distance;
    
    /**
     * Time accumulated since the last fading reset, in the units of the elapsed values passed to
     * timerTick.
     */
    private static long         fadingTimestamp = 0;
    private static long         fadingInfo = 0;
    
    /**
     * Kilometres per international mile. For example, 160934.4 km / 1.609344 = 100000 miles.
     */
    private static final double MILE = 1.609344; 
    
    private InfoCenter() {
        //.. never instantiate
    }

    /**
     * Order matters here. The date and time formats must exist before createTimestampField calls
     * getTimestampInfo. initializeTexts must run before createInfoFields, which sets the distance
     * label text.
     */
    public static void create(Context context, GL10 gl) {
        dFormat = android.text.format.DateFormat.getDateFormat(context);
        tFormat = android.text.format.DateFormat.getTimeFormat(context);

        initializeTexts(context);
        createInfoFields(context, gl);
        createTimestampField(context, gl);
    }

    private static void initializeTexts(Context context) {
        textDistance = context.getString(R.string.txt_info_distance); 
        // The leading space separates the unit from the number it follows.
        textAU       = " " + context.getString(R.string.txt_info_distance_au); 
        textKm       = " " + context.getString(R.string.txt_info_distance_km);
        textMiles    = " " + context.getString(R.string.txt_info_distance_miles);
    }

    private static void createInfoFields(Context context, GL10 gl) {
        // The focus and AU fields are given text here because their textHeight values are read a
        // few lines below to lay out the rows.
        focusObjectField = createTextField(context, gl, context.getString(R.string.info_focus_font), context.getResources().getDimension(R.dimen.info_focus_size), context.getString(R.string.text_probe));
        eyeObjectField   = createTextField(context, gl, context.getString(R.string.info_focus_font), context.getResources().getDimension(R.dimen.info_eye_size),   context.getString(R.string.text_probe));
        distanceAuField  = createTextField(context, gl, context.getString(R.string.info_font),       context.getResources().getDimension(R.dimen.info_size),       context.getString(R.string.text_probe));
        distanceKmField  = createTextField(context, gl, context.getString(R.string.info_font),       context.getResources().getDimension(R.dimen.info_size),       null);
        distanceMilesField = createTextField(context, gl, context.getString(R.string.info_font),     context.getResources().getDimension(R.dimen.info_size),       null);
        distanceField    = createTextField(context, gl, context.getString(R.string.info_font),       context.getResources().getDimension(R.dimen.info_size),       null);

        distanceField.setText(gl, textDistance);
        
        // Any computed distance other than exactly -1 will differ from this, so the first frame
        // that shows distances fills the fields.
        distance = -1;
        heightFocusGap        = context.getResources().getDimension(R.dimen.info_focus_gap);
        heightFocusField      = focusObjectField.textHeight;
        heightDistanceFields  = distanceAuField.textHeight + context.getResources().getDimension(R.dimen.info_gap);
        // The first distance row starts below the focus row, the gap and one distance row. For
        // example, heights 20, 10 and 15 give yStart = 45.
        yStart                = heightFocusField + heightFocusGap + heightDistanceFields;
        
        eyeRelative = false;
        eyeObjectId = -1;
        focusObjectId = -1;
        

        // A field's y is the far edge of its text, as isTimestampHit also assumes. Setting y to
        // the text's own height places the focus line in the first row.
        focusObjectField.setPos(0, heightFocusField);
    }

    private static void createTimestampField(Context context, GL10 gl) {
        timestampField = createTextField(context, gl, context.getString(R.string.info_timestamp_font), context.getResources().getDimension(R.dimen.info_timestamp_size), getTimestampInfo());
        // Centred horizontally. With a screen width of 800 and a text width of 200, x = 300.
        timestampField.setPos(SpaceRenderer.screenWidth / 2.0f - timestampField.textWidth / 2.0f, SpaceRenderer.screenHeight - timestampField.textHeight);
    }
    
    private static Text createTextField(Context context, GL10 gl, String font, float size, String text) {
        // The dimension is truncated to whole pixels for the font size.
        Text field = new Text(gl, context.getAssets(), font, (int) size);
        field.setColor(context.getResources().getColor(R.color.info_color));
        
        if (text != null) {
            field.setText(gl, text);
        }
        
        return field;
    }
    
    public static void timerTick(long elapsed) {
        fadingTimestamp(elapsed);
        fadingInfo(elapsed);
    }
    
    /**
     * Setting alpha to 1 and the counter to 0 restarts the fade curve from its beginning.
     */
    public static void resetTimestampFading() {
        timestampField.alpha = 1;
        fadingTimestamp = 0;
    }
    
    /**
     * The bounds are strict, so a touch exactly on an edge misses. The text spans x to x +
     * textWidth and y - textHeight to y.
     */
    public static boolean isTimestampHit(float x, float y) {
        boolean hit = true; 
        hit &= (x > timestampField.x);
        hit &= (x < timestampField.x + timestampField.textWidth);
        hit &= (y < timestampField.y);
        hit &= (y > timestampField.y - timestampField.textHeight);
        
        return hit;
    }
    
    /**
     * Creating a new GregorianCalendar sets the date to the current time. The next updateTimestamp
     * sees a new encoding and redraws the field.
     */
    public static void onTimestampTouchTip() {
        //.. reset date/time to now
        TimelineController.starDate = new GregorianCalendar();
    }
    
    private static void resetInfoFading() {
        distanceField.alpha = distanceAuField.alpha = distanceKmField.alpha = distanceMilesField.alpha = 1;
        fadingInfo = 0;
    }
    
    private static void fadingTimestamp(long elapsed) {
        // The target alpha is the configured fade-out level, or 0 when the timestamp is switched
        // off, so it fades away completely.
        float min = Settings.info.fading.fadeOut;
        
        if (!Settings.info.timestamp) {
            min = 0;
        }
        
        // Time accumulates only until alpha reaches the target exactly, after which the fade stops
        // advancing.
        if (timestampField.alpha != min) {
            fadingTimestamp += elapsed;
            
            timestampField.alpha = Calculator.fadingValue(fadingTimestamp, Settings.info.fading.fadeOutBegin, Settings.info.fading.fadeOutEnd, Settings.info.fading.fadeIn, min);
        }
    }
    
    private static void fadingInfo(long elapsed) {
        if (Settings.info.focus_element) {
            if (focusObjectField.alpha != Settings.info.fading.fadeOut) {
                fadingInfo += elapsed;
                
                float alpha  = Calculator.fadingValue(fadingInfo, Settings.info.fading.fadeOutBegin, Settings.info.fading.fadeOutEnd, Settings.info.fading.fadeIn, Settings.info.fading.fadeOut);

                // The same computed alpha is applied to the label and to all three distance
                // fields, so they fade together.
                distanceField.alpha = distanceAuField.alpha = distanceKmField.alpha = distanceMilesField.alpha = alpha;
            }
        }
    }
    
    private static void updateTimestamp(GL10 gl) {
        //.. encode the shown date fields into one number to detect a change
        long encodedStarDate = TimelineController.starDate.get(Calendar.MINUTE);
        encodedStarDate +=     TimelineController.starDate.get(Calendar.HOUR_OF_DAY) * 60L;
        encodedStarDate +=     TimelineController.starDate.get(Calendar.DAY_OF_MONTH) * 60L * 24;
        encodedStarDate +=     TimelineController.starDate.get(Calendar.MONTH) * 60L * 24 * 32;
        encodedStarDate +=     TimelineController.starDate.get(Calendar.YEAR) * 60L * 24 * 32 * 12;
        
        if (encodedStarDate != oldEncodedStarDate) {
            oldEncodedStarDate = encodedStarDate;
            timestampField.setText(gl, getTimestampInfo());
        }
    }
    
    private static String getTimestampInfo() {
        Date date = TimelineController.starDate.getTime();
        buffer.setLength(0);
        
        buffer.append(dFormat.format(date));
        buffer.append(" ");
        buffer.append(tFormat.format(date));

        return buffer.toString();
    }
    
    /**
     * The timestamp is drawn every frame even when its alpha has faded to 0.
     */
    public static void draw2D(GL10 gl) {
        updateTimestamp(gl);
        timestampField.draw(gl);

        if (Settings.info.focus_element) {

            // Both calls are required on every frame, since each one also stores the current id; the
            // non-short-circuiting | runs the second store too.
            if (hasFocusObjectChanged() | hasEyeObjectChanged()) {
                updateFocusObject(gl);
                updateEyeObject(gl);
                resetInfoFading();
            }

            focusObjectField.draw(gl);
            // The eye suffix is placed right after the focus name on the same row. It is
            // repositioned each frame because the width of the focus name can change.
            eyeObjectField.setPos(focusObjectField.textWidth, heightFocusField);
            eyeObjectField.draw(gl);

            // Rows stack downward from yStart. y advances only past rows that are shown, so
            // disabled units leave no gaps. For example, with AU off, the label is at yStart, km
            // at yStart + h and miles at yStart + 2h.
            if (Settings.info.focus_element_distance_AU || Settings.info.focus_element_distance_km || Settings.info.focus_element_distance_miles) {
                float y = yStart;
                // This call also stores the new distance, so it must run once per frame before
                // updateDistance reads the field.
                boolean dChanged = hasDistanceChanged();
                
                if (dChanged) {
                    updateDistance(gl);
                }
                
                distanceField.setPos(0, y);
                distanceField.draw(gl);
                y += heightDistanceFields;

                if (Settings.info.focus_element_distance_AU) {
                    distanceAuField.setPos(0, y);
                    distanceAuField.draw(gl);
                    y += heightDistanceFields;
                }
                
                if (Settings.info.focus_element_distance_km) {
                    distanceKmField.setPos(0, y);
                    distanceKmField.draw(gl);
                    y += heightDistanceFields;
                }
                
                if (Settings.info.focus_element_distance_miles) {
                    distanceMilesField.setPos(0, y);
                    distanceMilesField.draw(gl);
                }
            }
        }
    }

    private static boolean hasFocusObjectChanged() {
        boolean changed = false;
        
        // The comparison happens before the store, so a change is reported only once. The -1 set
        // in createInfoFields makes the first frame report a change unless the id is -1.
        if (focusObjectId != Camera.positions.centerReferenceBody.id) {
            changed = true;
        }
        
        focusObjectId = Camera.positions.centerReferenceBody.id;
        return changed;
    }

    private static boolean hasEyeObjectChanged() {
        boolean changed = false;
        
        if (eyeObjectId != Camera.positions.eyeReferenceBody.id) {
            changed = true;
        }

        eyeObjectId = Camera.positions.eyeReferenceBody.id;
        
        //.. eye object relative or xyz value? a changed value will change the string
        if (eyeRelative != Camera.eyeRelative) {
            eyeRelative = Camera.eyeRelative;
            changed = true;
        }
        
        return changed;
    }

    private static boolean hasDistanceChanged() {
        boolean changed = false;
        // Converts from units of Earth radius to km.
        double  dist = Camera.getEyeCenterObjectSurfaceDistance() * Kepler.SIZE_FACTOR;

        if (distance != dist) {
            changed = true;
            distance = dist;
        }
        
        return changed;
    }

    private static void updateFocusObject(GL10 gl) {
        buffer.setLength(0);
        buffer.append(Camera.positions.centerReferenceBody.name);
        focusObjectField.setText(gl, buffer.toString());
    }

    private static void updateEyeObject(GL10 gl) {
        buffer.setLength(0);
        // The leading space separates the suffix from the focus name. When relative and eye equals
        // focus, the text is just " ". Otherwise it becomes " (name)" or " (x/y/z)".
        buffer.append(' ');
        
        if (eyeRelative) {
            if (focusObjectId != eyeObjectId) {
                buffer.append('(');
                buffer.append(Camera.positions.eyeReferenceBody.name);
                buffer.append(')');
            }
        } else {
            buffer.append("(x/y/z)");
        }
        
        eyeObjectField.setText(gl, buffer.toString());
    }
    
    private static void updateDistance(GL10 gl) {
        buffer.setLength(0);
        // The distance is converted from km by dividing by Kepler.AU.
        buffer.append(SolarSystem.double2String(distance / Kepler.AU, 3));
        buffer.append(textAU);
        
        distanceAuField.setText(gl, buffer.toString());
        
        buffer.setLength(0);
        // The long cast truncates toward zero, so 1234.9 km shows as 1234.
        buffer.append(SolarSystem.long2String((long) distance));
        buffer.append(textKm);
        
        // Only a change in the whole-km text resets the fade. A change in the AU or miles text
        // alone does not bring the info back to full opacity.
        if (distanceKmField.setText(gl, buffer.toString())) { 
            //.. text changed, show the info fully again
            resetInfoFading();
        }
        
        double realValue = distance / MILE;
        
        buffer.setLength(0);
        buffer.append(SolarSystem.long2String((long) realValue));
        buffer.append(textMiles);
        
        distanceMilesField.setText(gl, buffer.toString());
    }
}
