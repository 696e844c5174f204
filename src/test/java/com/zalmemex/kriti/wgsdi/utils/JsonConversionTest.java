/*
 * Checks how records holding JSON null come out of the CSV export and the GeoJSON conversion.
 */
package com.zalmemex.kriti.wgsdi.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The CSV export and the map's GeoJSON of records that hold JSON null. */
public class JsonConversionTest {

    @Test
    public void nullValuesAreLeftOutAndTheRestConverted() {
        // The null depth column is absent from the header, and the tags array [null,"x"] is
        // written as just x.
        assertEquals("site,tags\nNorth ridge,x\n",
                new JsonCsvUtils().jsonToCsv("[{\"site\":\"North ridge\",\"depth\":null,\"tags\":[null,\"x\"]}]"));

        // A null the_geom becomes an empty geometry object, while the null depth is kept inside
        // properties.
        assertEquals(new JsonUtil().jsonStrParser("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
                        + "\"geometry\":{},\"properties\":{\"site\":\"North ridge\",\"depth\":null}}]}"),
                new JsonUtil().jsonStrParser(new Json2GeoJSONUtil().jsonToGeoJson(
                        "[{\"the_geom\":null,\"site\":\"North ridge\",\"depth\":null}]")));
    }
}
