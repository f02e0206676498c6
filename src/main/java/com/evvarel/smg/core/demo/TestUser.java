package com.evvarel.smg.core.demo;

import java.io.Serializable;

/**
 * TestDemo里编码和解码的用户
 */
public class TestUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
