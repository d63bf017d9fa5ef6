/*
 * Holds every value from the constructor and has no setters, so a row's texts stay as they were
 * built.
 */
package sa.miladex.taymar.model;

/**
 * One row of a list: the ad or request it shows and its texts, ready to bind.
 */
public class RecyclerItem {

    /**
     * Untyped, so a reader must check or know its class before casting it back.
     */
    private Object mObject;
    private String mArea;
    private String mLocation;
    private String mName;
    private String mPrice;
    private String mImgLocation;

    public RecyclerItem(Object object, String area, String location, String name, String price, String imgLocation) {
        mObject = object;
        mArea = area;
        mLocation = location;
        mName = name;
        mPrice = price;
        mImgLocation = imgLocation;
    }

    public Object getObject() {
        return mObject;
    }

    public String getArea() {
        return mArea;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getName() {
        return mName;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getImgLocation() {
        return mImgLocation;
    }

}
