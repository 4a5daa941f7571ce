/*
 * Read-only holder of one kindergarten's details, filled from JSON by matching field names and
 * never changed afterwards, since it has getters but no setters. It is Serializable, so it can be
 * written and restored through Java serialization as a single object.
 */
package com.syvitia.android.kindgarten.kindergartenmap;

import java.io.Serializable;
import java.util.List;

/**
 * Gson target for one kindergarten of the map search. location holds longitude then latitude.
 */
public class KindergartenEntity implements Serializable {

    /**
     * A fixed version number keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String address;
    private String mobile;
    private String website;
    private String ownership;
    private String introduction;
    private String enrollment;
    private String expense;
    private String share_url;
    /**
     * Stays false when the JSON has no such key.
     */
    private boolean has_public_cameras;
    /**
     * Is null, not empty, when the key is missing; callers must check before iterating.
     */
    private List<String> images;
    /**
     * Index 0 holds the longitude and index 1 the latitude; a missing or shorter list has to be
     * checked before reading both.
     */
    private List<Double> location;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWebsite() {
        return website;
    }

    public String getOwnership() {
        return ownership;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getEnrollment() {
        return enrollment;
    }

    public String getExpense() {
        return expense;
    }

    public String getShare_url() {
        return share_url;
    }

    public boolean isHas_public_cameras() {
        return has_public_cameras;
    }

    public List<String> getImages() {
        return images;
    }

    public List<Double> getLocation() {
        return location;
    }
}
