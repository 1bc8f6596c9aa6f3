/*
 * Empty base class with only a public no-argument constructor and no state.
 */
package com.dalneno.common.bean;

/**
 * Base of the beans parsed from server answers.
 */
public class BaseInfo {

    public BaseInfo() {
    }
}
