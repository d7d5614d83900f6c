import java.awt.geom.Point2D;

/**
 * A point with double coordinates: a layer's x and y scale, or a latitude and longitude.
 */
class DoublePoint extends Point2D.Double {
    /**
     * As CConic.translate returns it, x is the longitude and y the latitude.
     */
    public DoublePoint(double x, double y) {
        super(x, y);
    }
}
