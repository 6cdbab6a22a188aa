/*
 * Empty abstract base type for model classes; it declares no members.
 */
package com.dj.chamei.model;

public abstract class BaseModel {
}
