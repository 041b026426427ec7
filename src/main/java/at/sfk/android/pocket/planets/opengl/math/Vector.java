package at.sfk.android.pocket.planets.opengl.math;

import at.sfk.android.pocket.planets.Log;

/** 
 * Vektor im 3D-Raum.
 */
public class Vector {
    /**
     * Log tags are built per method so messages can be traced to their origin; logClass is a
     * switch for per-class logging.
     */
    private static final String LOG_CLASS     = "Vector::";
    private static final String LOG_CONSTRUCTOR = LOG_CLASS + "constructor";
    private static final String LOG_SET       = LOG_CLASS + "set";
    private static final String LOG_CALC      = LOG_CLASS + "calcCoordinates";
    private static final String LOG_ADD       = LOG_CLASS + "add";
    private static final String LOG_SUB       = LOG_CLASS + "sub";
    private static final String LOG_MULT      = LOG_CLASS + "mult";
    private static final String LOG_DIV       = LOG_CLASS + "div";
    
    private static final boolean logClass    = false;

    /**
     * X component.
     */
    private double x;

    /**
     * Y component.
     */
    private double y;

    /**
     * Z component.
     */
    private double z;

    /**
     * Horizontaler Winkel des Vektors in Grad.
     * Stellt den Winkel dar, den der Vektor auf der z-x-Ebene
     * ab der positiven X-Achse hat.
     */
    private double angleH = Double.NaN;

    /**
     * Vertikaler Winkel des Vektors in Grad.
     * Stellt den Winkel dar, den der Vektor gegenüber der z-x-Ebene
     * in Richtung der Y-Achse hat.
     */
    private double angleV = Double.NaN;
    
    /**
     * Länge des Vektors.
     */
    private double length = Double.NaN;

    
    /**
     * Konstruktor zum Erzeugen eines Null-Vektors.
     */
    public Vector() {
    }

    /**
     * Konstruktor zum Erzeugen eines Vektors.
     * @param x X component
     * @param y Y component
     * @param z Z component
     */
    public Vector(double x, double y, double z) {
        // Angles and length stay NaN here, so they are derived lazily from x/y/z on first request.
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    /**
     * Konstruktor zum Kopieren eines Vektors.
     * @param values Vector
     */
    public Vector(Vector values) {
        set(values);
    }

    /**
     * Add a value to x component.
     * @param add value
     */    
    public void addX(double add) {
        x += add;
        angleH = angleV = length = Double.NaN;
    }

    /**
     * Set x component.
     * @param value x value
     */
    public void setX(double value) {
        x = value;
        angleH = angleV = length = Double.NaN;
    }

    /**
     * Return x component.
     * @return x value
     */
    public double getX() {
        return x;
    }

    /**
     * Add a value to y component.
     * @param add value
     */    
    public void addY(double add) {
        y += add;
        angleH = angleV = length = Double.NaN;
    }

    /**
     * Set y component.
     * @param value y value
     */
    public void setY(double value) {
        y = value;
        angleH = angleV = length = Double.NaN;
    }

    /**
     * Return y component.
     * @return y value
     */
    public double getY() {
        return y;
    }

    /**
     * Add a value to z component.
     * @param add value
     */    
    public void addZ(double add) {
        z += add;
        angleH = angleV = length = Double.NaN;
    }

    /**
     * Set z component.
     * @param value z value
     */
    public void setZ(double value) {
        z = value;
        angleH = angleV = length = Double.NaN;
    }

    /**
     * Return z component.
     * @return z value
     */
    public double getZ() {
        return z;
    }

    /**
     * Setzt einen Vector auf einen anderen Wert.
     * @param values Vektor
     */
    public void set(Vector values) {
        // Copies the cached polar values as well, so the copy needs no recomputation and keeps any
        // NaN markers of the source.
        x = values.x;
        y = values.y;
        z = values.z;
        length = values.length;
        angleH = values.angleH;
        angleV = values.angleV;
    }

    /**
     * Setzt Vektor mittels Polarkoordinaten.
     * @param angleH horizontaler Winkel in Grad
     * @param angleV vertikaler Winkel in Grad
     * @param length Länge
     */
    public void setPolar(double angleH, double angleV, double length) {
        // Polar values become the source of truth; calcCoordinates overwrites x/y/z from them.
        this.length = length;
        this.angleH = angleH;
        this.angleV = angleV;
        calcCoordinates();
    }

    /**
     * Addiere einen Vektor zu diesem Vektor.
     * @param vector Vektor
     */
    public void add(Vector vector) {
        x += vector.x;
        y += vector.y;
        z += vector.z;
        // Any change of x/y/z invalidates the cached polar values; NaN marks them for lazy
        // recalculation.
        angleH = angleV = length = Double.NaN;
    }

    /**
     * Subtrahiere einen Vektor von diesem Vektor.
     * @param vector Vektor
     */
    public void sub(Vector vector) {
        x -= vector.x;
        y -= vector.y;
        z -= vector.z;
        angleH = angleV = length = Double.NaN;
    }
    
    /**
     * Multipliziert diesen Vektor mit einem Skalar und setzt
     * ihn auf den neuen Wert.
     * @param value skalare Größe
     */
    public void mult(double value) {
        x *= value;
        y *= value;
        z *= value;
        // Scaling changes the length, and a negative factor also flips the direction, so all
        // caches are reset.
        angleV = angleH = length = Double.NaN;
    }
    
    /**
     * Teilt diesen Vektor durch einen Skalar und setzt
     * ihn auf den neuen Wert.
     * @param value skalare Größe
     */
    public void div(double value) {
        // A value of zero yields infinite or NaN components, following IEEE double division.
        x /= value;
        y /= value;
        z /= value;
        angleV = angleH = length = Double.NaN;
    }

    /**
     * Negiere den Vektor.
     * Damit wird der Vektor umgedreht.
     */
    public void negate() {
        x = -x;
        y = -y;
        z = -z;
        // Length is unchanged by negation, so it stays cached. The reversed direction turns by 180
        // degrees horizontally and mirrors the vertical angle.
        angleH = angleH + 180;
        angleV = -angleV;
    }
    
    /**
     * Allen Komponenten auf null setzen.
     */
    public void clear() {
        angleV = angleH = length = Double.NaN;
        x = 0;
        y = 0;
        z = 0;
    }

    /**
     * Gibt die Länge des Vektors zurück.
     * @return Länge
     */
    public double length() {
        // NaN serves as the "not yet computed" marker; the result is cached until the next change
        // of x/y/z.
        if (Double.isNaN(length)) {
            length = Math.sqrt(x * x + y * y + z * z);
        }
        
        return length;
    }

    /**
     * Setzt die Länge des Vektors.
     * @param length Länge
     */
    public void setLength(double length) {
        // Direction must be known before the length is replaced, because calcCoordinates rebuilds
        // x/y/z from the angles and the new length.
        if (Double.isNaN(angleH) || Double.isNaN(angleV)) {
            calcAngles();
        }
        
        this.length = length;
        calcCoordinates();
    }

    /**
     * Gibt den horizontalen Winkel des Vektors zurück.
     * @return angle in degree
     */
    public double angleH() {
        if (Double.isNaN(angleH)) {
            calcAngles();
        }
        
        return angleH;
    }
    
    /**
     * Gibt den vertikalen Winkel des Vektors zurück.
     * @return angle in degree
     */
    public double angleV() {
        if (Double.isNaN(angleV)) {
            calcAngles();
        }
        
        return angleV;
    }

    /**
     * Fügt Winkel zum Vektor hinzu.
     * @param angleFront horizontaler Winkel in Grad
     * @param angleUp vertikaler Winkel in Grad
     */
    public void add(double angleFront, double angleUp) {
        //.. to have all necessary values
        if (Double.isNaN(angleH) || Double.isNaN(angleV)) {
            // length() is needed because calcCoordinates uses the cached length field directly,
            // not the getter.
            length();
            calcAngles();
        }

        // Angles are added to the current direction, e.g. angleH 350 plus 20 gives 370, which
        // sin/cos treat like 10.
        this.angleH += angleFront;
        this.angleV += angleUp;
        
        calcCoordinates();
    }

    /**
     * Setzt die Winkel des Vektors.
     * @param angleFront horizontaler Winkel in Grad
     * @param angleUp vertikaler Winkel in Grad
     */
    public void setAngles(double angleFront, double angleUp) {
        //.. to have all necessary values
        length();
        
        this.angleH = angleFront;
        this.angleV = angleUp;
        
        calcCoordinates();
    }
    
    /**
     * Bestimme ob Vektor = (0/0/0).
     * @return true = Nullvektor
     */
    public boolean isZero() {
        // Exact comparison; tiny rounding leftovers count as non-zero.
        return (x == 0 && y == 0 && z == 0);
    }
    
    /**
     * Normieren des Vektors.
     * Dabei wird der Vektor in einen Vektor der Länge 1 umgewandelt.
     */
    public void normalize() {
        // The direction stays, so the cached angles still hold; the length becomes 1.
        double length = Math.sqrt(x * x + y * y + z * z);
        // A zero vector is left unchanged instead of becoming NaN.
        if (length != 0) {
            x /= length;
            y /= length;
            z /= length;
            this.length = 1;
        }
    }
    
    /**
     * Normalvektor auf Ebene berechnen.
     * Normalvektor der Ebene durch die Punkte a, b, c ist:
     * n = (a - b) x (b - c)
     * @param v1 Ebenenpunkt 1
     * @param v2 Ebenenpunkt 2
     * @param v3 Ebenenpunkt 3
     * @param normal normierter Normalvektor, wird geändert
     */
    public static void normal(Vector v1, Vector v2, Vector v3, Vector normal) {
        //.. 1. calculate direction vectors
        double s1 = v1.x - v2.x;
        double s2 = v1.y - v2.y;
        double s3 = v1.z - v2.z;
        
        double t1 = v2.x - v3.x;
        double t2 = v2.y - v3.y;
        double t3 = v2.z - v3.z;
        
        //.. cross product
        normal.x = (s2 * t3) - (s3 * t2);
        normal.y = (s3 * t1) - (s1 * t3);
        normal.z = (s1 * t2) - (s2 * t1);
        normal.angleH = normal.angleV = normal.length = Double.NaN;
        normal.normalize();
    }
    
    /**
     * Skalarprodukt von zwei Vektoren berechnen.
     * @param v1 first 
     * @param v2 second
     * @return Skalarprodukt
     */
    public static double scalar(Vector v1, Vector v2) {
        return (v1.x * v2.x) + (v1.y * v2.y) + (v1.z * v2.z);
    }

    /**
     * Winkel zwischen zwei Vektoren in Grad berechnen.
     * cos(th) = (v1 * v2) / (|v1| * |v2|) (v1 * v2) = scalar
     * @param v1 first 
     * @param v2 second
     * @return angle in degree
     */
    public static double angle(Vector v1, Vector v2)   {
        // A zero-length vector gives 0/0 = NaN. Rounding can push the cosine slightly past 1, and
        // acos then also returns NaN.
        return Math.toDegrees( Math.acos( scalar(v1, v2) / (v1.length() * v2.length()) ) ); 
    }
    
    /**
     * Berechne Distanz zwischen zwei Punkten im 3 Dimensionalen Raum.
     * @param v1 berechnet
     * @param v2 berechnet
     * @return geometrische Distanz
     */
    public static double distance(Vector v1, Vector v2) {
        double sx = v1.x - v2.x;
        double sy = v1.y - v2.y;
        double sz = v1.z - v2.z;
        
        return Math.sqrt(sx * sx + sy * sy + sz * sz);
    }
 
    /**
     * Bestimme ob zwei Vektoren annähernd gleich gerichtet sind 
     * oder entgegengesetzt.
     * Gleich gerichtet sind sie, wenn die Differenz der Vektoren
     * kürzer ist als ihre Summe.
     * @param v1 vektor eins
     * @param v2 vektor zwei
     * @return true = same general direction / false = different general direction
     */
    public static boolean hasSameDirections(Vector v1, Vector v2) {
        double dx1 = v1.x - v2.x;
        double dy1 = v1.y - v2.y;
        double dz1 = v1.z - v2.z;
                
        double dx2 = v1.x + v2.x;
        double dy2 = v1.y + v2.y;
        double dz2 = v1.z + v2.z;
        
        double ds1 = Math.sqrt(dx1*dx1 + dy1*dy1 + dz1*dz1);
        double ds2 = Math.sqrt(dx2*dx2 + dy2*dy2 + dz2*dz2);
        
        // |a-b| < |a+b| holds exactly when the scalar product is positive, i.e. the angle is below
        // 90 degrees. Perpendicular vectors give false.
        return ds1 < ds2;
    }
    
    /**
     * Aktualisiere Komponenten-Koordinaten (X/Y/Z) anhand der Winkel.
     */
    private void calcCoordinates() {
        double ah = Math.toRadians(angleH);
        double av = Math.toRadians(angleV);

        double sin1 = Math.sin(ah);
        double cos1 = Math.cos(ah);
        double sin2 = Math.sin(av);
        double cos2 = Math.cos(av);
        
        // Only logs; the coordinates are overwritten below regardless.
        if (Double.isNaN(y) || Double.isNaN(z)) {
            Log.e(LOG_CALC + " this is invalid this=" + this);
        }
        
        //.. projection of the length onto the z-x plane
        double f = length * cos2;
        
        x = f * cos1;
        y = length * sin2;
        z = f * sin1;
    }

    /**
     * Berechne Winkel des vektors aus (x/y/z).
     */
    private void calcAngles() {
        // The ratios are capped to -1..1, since rounding can exceed them and asin or acos would
        // return NaN.
        double asin = Math.asin( Math.max(-1.0, Math.min(1.0, y / length())) );
        // Divides by the z-x projection length. For a vertical vector the cosine is nearly 0, and
        // the cap keeps the ratio in range.
        double acos = Math.acos( Math.max(-1.0, Math.min(1.0, x / (length() * Math.cos(asin)) )));
        
        angleV = Math.toDegrees(asin);
        
        // acos only covers 0..180 degrees, so negative z mirrors the angle into 180..360.
        if (z < 0) {
            angleH = 360 - Math.toDegrees(acos);
        } else {
            angleH = Math.toDegrees(acos);
        }
    }
    
    @Override
    public String toString() {
        return "[" + x + "/" + y + "/" + z + "]";
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(x);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(z);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Vector other = (Vector) obj;
        // Bit comparison makes NaN equal to NaN and treats 0.0 and -0.0 as different, consistent
        // with hashCode.
        if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x)) {
            return false;
        }
        if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y)) {
            return false;
        }
        if (Double.doubleToLongBits(z) != Double.doubleToLongBits(other.z)) {
            return false;
        }
        return true;
    }
}
