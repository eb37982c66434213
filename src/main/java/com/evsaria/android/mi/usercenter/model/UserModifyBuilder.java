/*
 * Collects the fields to change on a user, keyed by the id passed to the public constructor. Each
 * setter-style method stores one value and returns this, so calls chain; unset strings stay null
 * and an unset gender stays -1. The getters then read back whatever was set.
 */
package com.evsaria.android.mi.usercenter.model;

public class UserModifyBuilder {
    private long id;
    private String name;
    private String description;
    /**
     * Starts at -1, which getGender returns whenever gender(int) was never called.
     */
    private int gender = -1;
    private String headImageUri;
    private String backgroundUri;
    private String city;

    /**
     * Private, so outside code must use the constructor taking an id; id has no setter and stays
     * fixed after construction.
     */
    private UserModifyBuilder() {
    }

    public UserModifyBuilder(long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getGender() {
        return gender;
    }

    public String getHeadImageUri() {
        return headImageUri;
    }

    public String getBackgroundUri() {
        return backgroundUri;
    }

    /**
     * Returns the same builder for chaining: new UserModifyBuilder(5).name("a").city("b") leaves
     * description, headImageUri and backgroundUri null and gender at -1.
     */
    public UserModifyBuilder name(String name) {
        this.name = name;
        return this;
    }

    public UserModifyBuilder description(String description) {
        this.description = description;
        return this;
    }

    public UserModifyBuilder gender(int gender) {
        this.gender = gender;
        return this;
    }

    public UserModifyBuilder headImageUri(String headImageUri) {
        this.headImageUri = headImageUri;
        return this;
    }

    public UserModifyBuilder backgroundUri(String background) {
        this.backgroundUri = background;
        return this;
    }

    public UserModifyBuilder city(String city) {
        this.city = city;
        return this;
    }
}
