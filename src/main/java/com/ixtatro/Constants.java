/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixtatro;

public class Constants {

}
