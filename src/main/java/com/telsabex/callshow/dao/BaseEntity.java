/*
 * Plain mutable holder for an id, a name, a keyword and two free-form text fields. It has a
 * full-argument constructor and an empty one for filling in values through setters. DaoSession
 * registers LocalVideoEntityDao under this class.
 */
package com.telsabex.callshow.dao;

public class BaseEntity {
    /**
     * Boxed Long, so an entity that has not been saved can carry a null id.
     */
    private Long id;

    private String name;

    private String keyword;

    private String extraOne;

    private String extraTwo;

    /**
     * Stores each argument as given, and any of them may be null.
     */
    public BaseEntity(Long id, String name, String keyword, String extraOne, String extraTwo) {
        this.id = id;
        this.name = name;
        this.keyword = keyword;
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
    }

    public BaseEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }
}
