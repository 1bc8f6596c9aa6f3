/*
 * Empty serializable base type that bean classes such as UiMakeConfig extend.
 */
package net.bravidor.module.assistant.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

}
