/*
 * Lets list entries report an integer UI type; Note, for example, returns 5.
 */
package com.torbedor.iReader.idea.bean;

/** 列表项的UI类型 */
public interface IdeaUiType {


    int getUIType();

}
