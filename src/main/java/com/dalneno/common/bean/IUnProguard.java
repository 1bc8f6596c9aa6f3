package com.dalneno.common.bean;

/**
 * Marks a class whose names must survive obfuscation (beans filled by name). No members.
 */
public interface IUnProguard {
}
