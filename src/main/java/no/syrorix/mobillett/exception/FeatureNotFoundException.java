/*
 * Checked exception with a fixed message saying no GeoJSON feature matched the point.
 */
package no.syrorix.mobillett.exception;

public class FeatureNotFoundException extends Exception
{
    public FeatureNotFoundException()
    {
        super("GeoJSONFeature matching this point was not found");
    }
}
