/*
 * Describes one preset parameter by its value type, default, range, name, persist flag and
 * symbolic id, and compares and hashes over all seven fields. The field defaults give a double
 * parameter named "Bass" from 0.0 to 1.0, and JSONParser's reader overwrites them from JSON.
 */
package com.branera.amplifi.device.data;

/**
 * This class defines preset parameter JSON data
 */
public class Param {
    /**
     * Integer, Double or Boolean according to valueType, or null when the type code is not 0, 1 or
     * 2.
     */
    public Object defaultVal = null;
    public double max = 1.0;
    public double min = 0.0;
    public String name = "Bass";
    public int persist = 0;
    public String symbolicID = "Bass";
    public int valueType = JSONParser.DOUBLE_TYPE_PARAM;      //0=integer, 1=double, 2=boolean

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Param param = (Param) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // doubleToLongBits values hashCode uses.
        if (Double.compare(param.max, max) != 0)
            return false;
        if (Double.compare(param.min, min) != 0)
            return false;
        if (persist != param.persist)
            return false;
        if (valueType != param.valueType)
            return false;
        // The boxed types must match too, so an Integer 1 and a Double 1.0 are not equal.
        if (defaultVal != null ? !defaultVal.equals(param.defaultVal) : param.defaultVal != null)
            return false;
        if (name != null ? !name.equals(param.name) : param.name != null)
            return false;

        if (symbolicID != null ? !symbolicID.equals(param.symbolicID) : param.symbolicID != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = defaultVal != null ? defaultVal.hashCode() : 0;
        temp = Double.doubleToLongBits(max);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(min);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + persist;
        result = 31 * result + (symbolicID != null ? symbolicID.hashCode() : 0);
        result = 31 * result + valueType;
        return result;
    }
}
